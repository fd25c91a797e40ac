// Stand-in for the Helpshift SDK (no support server or UI here): install keeps the config; every other call is
// logged with its arguments and refused before install; the logged-in user, breadcrumbs, language and the last
// screen shown are kept.
package com.helpshift;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Helpshift {
    private static final String TAG = "Helpshift";

    static String sPlatformId;
    static String sDomain;
    static Map<String, Object> sConfig;
    static Map<String, String> sUser;
    static final List<String> sBreadCrumbs = new ArrayList<>();
    static String sLanguage;
    static String sLastShown;
    static Map<String, Object> sLastShownConfig;

    public static void install(Application application, String platformId, String domain, Map<String, Object> config)
            throws UnsupportedOSVersionException {
        Log.i(TAG, "install " + platformId + " " + domain + " " + config);
        sPlatformId = platformId;
        sDomain = domain;
        sConfig = new HashMap<>(config);
    }

    private static boolean refused(String call) {
        if (sConfig == null) {
            Log.w(TAG, call + " refused: not installed");
            return true;
        }
        Log.i(TAG, call);
        return false;
    }

    private static void show(String screen, Map<String, Object> config) {
        if (!refused(screen + " " + config)) {
            sLastShown = screen;
            sLastShownConfig = config;
        }
    }

    public static void showConversation(Activity activity, Map<String, Object> config) {
        show("showConversation", config);
    }

    public static void showFAQs(Activity activity, Map<String, Object> config) {
        show("showFAQs", config);
    }

    public static void showFAQSection(Activity activity, String sectionPublishId, Map<String, Object> config) {
        show("showFAQSection " + sectionPublishId, config);
    }

    public static void showSingleFAQ(Activity activity, String publishId, Map<String, Object> config) {
        show("showSingleFAQ " + publishId, config);
    }

    public static void login(Map<String, String> userData) {
        if (!refused("login " + userData)) {
            sUser = new HashMap<>(userData);
        }
    }

    public static void logout() {
        if (!refused("logout")) {
            sUser = null;
        }
    }

    public static void leaveBreadCrumb(String breadCrumb) {
        if (!refused("leaveBreadCrumb " + breadCrumb)) {
            sBreadCrumbs.add(breadCrumb);
        }
    }

    public static void clearBreadCrumbs() {
        if (!refused("clearBreadCrumbs")) {
            sBreadCrumbs.clear();
        }
    }

    public static void handlePush(Map<String, String> data) {
        refused("handlePush " + data);
    }

    public static void setLanguage(String language) {
        if (!refused("setLanguage " + language)) {
            sLanguage = language;
        }
    }
}
