// Stand-in for Firebase Performance's FirebasePerfUrlConnection: nothing is measured; the connection is returned unchanged.
package com.google.firebase.perf.network;

import android.util.Log;

public class FirebasePerfUrlConnection {
    private static final String TAG = "FirebasePerfUrlConnection";

    public static Object instrument(Object connection) {
        Log.i(TAG, "instrument " + connection);
        return connection;
    }
}
