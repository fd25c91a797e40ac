/*
 * Holds one process-wide FirebaseAnalytics instance and the last Activity passed to onCreate, and
 * other plugin classes read them through the static getters. getAnalytics returns null until
 * onCreate has run, so callers must check for null.
 */
package org.cocos2dx.plugin;

import android.app.Activity;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseWrapper {

    /**
     * TAG
     */
    protected static String TAG = "FirebaseWrapper";

    /**
     * _FirebaseAnalytics
     */
    private static FirebaseAnalytics _FirebaseAnalytics = null;

    /**
     * mActivity
     */
    private static Activity mActivity = null;

    /**
     * onCreate
     *
     * @param activity Activity
     */
    public static void onCreate(Activity activity) {
        mActivity = activity;
        // Later onCreate calls only replace the stored Activity; the analytics instance, built
        // from the application context, and its collection flag are set up only once.
        if (null == _FirebaseAnalytics) {
            _FirebaseAnalytics = FirebaseAnalytics.getInstance(activity.getApplicationContext());
            _FirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        }
    }

    /**
     * getAnalytics
     *
     * @return FirebaseAnalytics
     */
    public static FirebaseAnalytics getAnalytics() {
        return _FirebaseAnalytics;
    }

    /**
     * getActivity
     *
     * @return Activity
     */
    public static Activity getActivity() {
        return mActivity;
    }

}
