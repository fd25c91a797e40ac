// Stand-in for cocos2d-x plugin-x's AdsWrapper (no Lua plugin layer here): logs each ads result.
package org.cocos2dx.plugin;

import android.util.Log;

public class AdsWrapper {
    private static final String TAG = "AdsWrapper";

    public static void onAdsResult(InterfaceAds adapter, int code, String msg, String data) {
        Log.i(TAG, "onAdsResult " + adapter.getClass().getSimpleName() + " code=" + code + " msg=" + msg + " data=" + data);
    }
}
