/*
 * Implements the plugin analytics interface by forwarding events and error reports to the shared
 * FirebaseAnalytics instance held by FirebaseWrapper. Each forwarded call is posted to the main
 * thread through PluginWrapper, and the instance is read there, so FirebaseWrapper.onCreate must
 * have run first; otherwise the call is only logged at debug level and dropped. Only logError and
 * the one-argument logEvent send anything; the other interface methods send nothing.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PluginFirebaseAnalytics
 */
public class PluginFirebaseAnalytics implements InterfaceAnalytics {

    /**
     * TAG
     */
    protected static String TAG = "FirebaseAnalytics";

    /**
     * PluginFirebaseAnalytics
     *
     * @param context Context
     */
    public PluginFirebaseAnalytics(Context context) {
    }

    /**
     * initAnalytics
     *
     * @param cfg JSONObject
     */
    public void initAnalytics(final JSONObject cfg) {
        Log.i(TAG, "initAnalytics");

        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @Override
    public void setDebugMode(boolean debug) {
    }

    @Override
    public String getSDKVersion() {
        return "11.8.0";
    }

    @Override
    public String getPluginVersion() {
        return "11.8.0";
    }

    /**
     * logError
     *
     * @param errorId      String
     * @param errorMessage String
     */
    @Override
    public void logError(String errorId, String errorMessage) {
        // The error is stored as a user property named by errorId, with errorMessage as its value,
        // so a later report with the same id replaces the earlier message.
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (null != FirebaseWrapper.getAnalytics()) {
                    FirebaseWrapper.getAnalytics().setUserProperty(errorId, errorMessage);
                } else {
                    Log.d(TAG, "FirebaseWrapper.getAnalytics is null");
                }
            }
        });
    }

    @Override
    public void startSession(String appKey) {

    }

    @Override
    public void stopSession() {

    }

    @Override
    public void setSessionContinueMillis(int pMillis) {

    }

    @Override
    public void setCaptureUncaughtException(boolean captureUncaughtException) {

    }

    @Override
    public void logEvent(String key, Hashtable<String, String> params) {
    }

    @Override
    public void logEvent(String key) {
        try {
            // The argument is a JSON string with the event name under "key" and a flat object of
            // parameters under "v". Each value is read with getString, so
            // {"key":"level_up","v":{"level":5}} logs level_up with level="5". Parsing runs on the
            // caller's thread, and malformed input prints a stack trace and posts nothing.
            JSONObject keyvalue = new JSONObject(key);

            String k = keyvalue.getString("key");
            JSONObject p = keyvalue.getJSONObject("v");

            Iterator<String> keys = p.keys();

            final Bundle p1 = new Bundle();

            while(keys.hasNext()) {
                String key1 = keys.next();
                String value1 = p.getString(key1);
                p1.putString(key1, value1);
            }

            PluginWrapper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (null != FirebaseWrapper.getAnalytics()) {
                        FirebaseWrapper.getAnalytics().logEvent( k, p1);
                    } else {
                        Log.d(TAG, "FirebaseWrapper.getAnalytics is null");
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logTimedEventBegin(String eventId) {

    }

    @Override
    public void logTimedEventEnd(String eventId) {

    }

}
