// Stand-in for the cocos2d-x engine's Cocos2dxHelper (no native engine or GL thread here): holds the activity
// and its visibility; work for the GL thread runs on the main looper.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

/**
 * Holds the activity and its visibility in static fields; in this stub runOnGLThread posts work to
 * the main looper, unlike cocos2d-x, which queues it on the GL renderer thread.
 */
public class Cocos2dxHelper {
    private static final String TAG = "Cocos2dxHelper";

    static Activity sActivity;
    static boolean sActivityVisible;
    static int sGLRunnableCountPerFrame;

    public static void init(Activity activity) {
        Log.i(TAG, "init " + activity);
        sActivity = activity;
    }

    static void setActivityVisible(boolean visible) {
        Log.i(TAG, "setActivityVisible " + visible);
        sActivityVisible = visible;
    }

    public static Activity getActivity() {
        return sActivity;
    }

    public static boolean isActivityVisible() {
        return sActivityVisible;
    }

    public static void runOnGLThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void showToast(final String message) {
        Log.i(TAG, "showToast " + message);
        sActivity.runOnUiThread(() -> Toast.makeText(sActivity, message, Toast.LENGTH_SHORT).show());
    }

    public static void setGLRunnableCountPerFrame(int count) {
        Log.i(TAG, "setGLRunnableCountPerFrame " + count);
        sGLRunnableCountPerFrame = count;
    }

    public static void stopWatchANR() {
        Log.i(TAG, "stopWatchANR: no native watchdog here");
    }

    public static boolean getIsLibLoadSuccess() {
        return false;
    }

    public static long getCurrentTickInNanoSeconds() {
        return System.nanoTime();
    }
}
