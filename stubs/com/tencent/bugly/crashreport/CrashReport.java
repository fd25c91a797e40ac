// Stand-in for Bugly's CrashReport (no crash server here): keeps the user id, scene tag, user and extra data;
// its uncaught-exception handler asks the strategy's callback for the report's extras, keeps them as the last
// report and hands the crash on to the handler installed before.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;

public class CrashReport {
    private static final String TAG = "CrashReport";

    static String sAppId;
    static String sUserId;
    static int sUserSceneTag;
    static final Map<String, String> sUserData = new LinkedHashMap<>();
    static final Map<String, String> sSdkExtraData = new LinkedHashMap<>();
    static Throwable sLastCrash;
    static Map<String, String> sLastReportExtras;
    static byte[] sLastReportExtraData;

    public static void initCrashReport(Context context, String appId, boolean debug, final UserStrategy strategy) {
        Log.i(TAG, "initCrashReport " + appId + " debug=" + debug);
        sAppId = appId;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Java crashes are only kept in the static fields here and handed on. Bugly itself uploads
        // its reports to its crash server and can also catch native crashes and ANRs, none of
        // which reach this handler.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            try {
                report(strategy.mCrashHandleCallback, e);
            } finally {
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                }
            }
        });
    }

    private static void report(CrashHandleCallback callback, Throwable e) {
        StringWriter stack = new StringWriter();
        e.printStackTrace(new PrintWriter(stack));
        String errorType = e.getClass().getName();
        Log.i(TAG, "crash " + errorType + ": " + e.getMessage());
        sLastCrash = e;
        sLastReportExtras = callback.onCrashHandleStart(0, errorType, e.getMessage(), stack.toString());
        sLastReportExtraData = callback.onCrashHandleStart2GetExtraDatas(0, errorType, e.getMessage(), stack.toString());
    }

    /**
     * The user id, scene tag, user data and extra data are only stored and logged. Bugly attaches
     * them to the crash reports it uploads.
     */
    public static void setUserId(String userId) {
        Log.i(TAG, "setUserId " + userId);
        sUserId = userId;
    }

    public static void setUserSceneTag(Context context, int tagId) {
        Log.i(TAG, "setUserSceneTag " + tagId);
        sUserSceneTag = tagId;
    }

    public static void putUserData(Context context, String key, String value) {
        Log.i(TAG, "putUserData " + key + "=" + value);
        sUserData.put(key, value);
    }

    public static void setSdkExtraData(Context context, String key, String value) {
        Log.i(TAG, "setSdkExtraData " + key + "=" + value);
        sSdkExtraData.put(key, value);
    }

    public static class CrashHandleCallback {
        public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage,
                String errorStack) {
            return null;
        }

        public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage,
                String errorStack) {
            return null;
        }
    }

    public static class UserStrategy {
        private CrashHandleCallback mCrashHandleCallback;

        public UserStrategy(Context context) {
        }

        public void setCrashHandleCallback(CrashHandleCallback callback) {
            mCrashHandleCallback = callback;
        }
    }
}
