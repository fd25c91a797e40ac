// Stand-in for cocos2d-x plugin-x's PluginWrapper: runs plugin work on the main looper and hands activity
// results to the registered plugin listeners.
package org.cocos2dx.plugin;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PluginWrapper {
    private static final String TAG = "PluginWrapper";

    static final List<PluginListener> sListeners = new ArrayList<>();

    public static void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void addListener(PluginListener listener) {
        Log.i(TAG, "addListener " + listener);
        sListeners.add(listener);
    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode + " " + data);
        boolean handled = false;
        for (PluginListener listener : new ArrayList<>(sListeners)) {
            handled |= listener.onActivityResult(requestCode, resultCode, data);
        }
        return handled;
    }
}
