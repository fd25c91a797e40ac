// Stand-in for Play Games v2's PlayersClient: answers the signed-in player, a failed task when there is none.
package com.google.android.gms.games;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    private static final String TAG = "PlayersClient";

    PlayersClient() {
    }

    public Task<Player> getCurrentPlayer() {
        Player player = PlayGames.signedInPlayer;
        Log.i(TAG, "getCurrentPlayer " + (player == null ? "none" : player.getPlayerId()));
        if (player == null) {
            return Tasks.forException(new IllegalStateException("no player is signed in"));
        }
        return Tasks.forResult(player);
    }
}
