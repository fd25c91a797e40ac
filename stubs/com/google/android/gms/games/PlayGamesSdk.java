// Stand-in for Play Games v2's PlayGamesSdk: initialize only records that the SDK was set up.
package com.google.android.gms.games;

import android.content.Context;
import android.util.Log;

public final class PlayGamesSdk {
    private static final String TAG = "PlayGamesSdk";

    static boolean initialized;

    private PlayGamesSdk() {
    }

    public static void initialize(Context context) {
        Log.i(TAG, "initialize " + context.getPackageName());
        initialized = true;
    }
}
