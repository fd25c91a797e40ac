// Stand-in for Play Games v2's PlayGames: hands out the clients; the signed-in player is kept here, process-wide.
package com.google.android.gms.games;

import android.app.Activity;

public final class PlayGames {
    // The player signed in by GamesSignInClient.signIn(), or null.
    static Player signedInPlayer;

    private PlayGames() {
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient();
    }
}
