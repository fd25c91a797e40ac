// Stand-in for Play Games v2's GamesSignInClient: not authenticated until signIn(), which signs in one local
// player made from the machine's user name.
package com.google.android.gms.games;

import android.os.Build;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class GamesSignInClient {
    private static final String TAG = "GamesSignInClient";

    GamesSignInClient() {
    }

    public Task<AuthenticationResult> isAuthenticated() {
        Log.i(TAG, "isAuthenticated " + (PlayGames.signedInPlayer != null));
        return Tasks.forResult(new AuthenticationResult(PlayGames.signedInPlayer != null));
    }

    public Task<AuthenticationResult> signIn() {
        String name = System.getProperty("user.name");
        String id = Long.toString(name.hashCode() & 0xffffffffL);
        PlayGames.signedInPlayer = new Player(id, name, "Player on " + Build.MODEL);
        Log.i(TAG, "signIn " + id + " " + name);
        return Tasks.forResult(new AuthenticationResult(true));
    }

    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        Log.i(TAG, "requestServerSideAccess " + serverClientId + " forceRefreshToken=" + forceRefreshToken);
        if (PlayGames.signedInPlayer == null) {
            return Tasks.forException(new IllegalStateException("no player is signed in"));
        }
        return Tasks.forResult(UUID.randomUUID().toString());
    }
}
