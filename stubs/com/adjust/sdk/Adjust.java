// Stand-in for the Adjust SDK's Adjust (no attribution server here): logs each call and keeps what was tracked;
// the attribution is the one held: that of the setting adjust.attribution ("network=...,campaign=...,adgroup=...,
// creative=..."), or one a test sets; none when neither gives one.
package com.adjust.sdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Adjust {
    private static final String TAG = "Adjust";

    static final List<AdjustEvent> sEvents = new ArrayList<>();
    static final List<AdjustAdRevenue> sAdRevenues = new ArrayList<>();
    static final List<AdjustThirdPartySharing> sThirdPartySharings = new ArrayList<>();
    static String sPushToken;
    static AdjustAttribution sAttribution = attributionSetting();

    private static AdjustAttribution attributionSetting() {
        String setting = System.getProperty("adjust.attribution");
        if (setting == null) {
            return null;
        }
        AdjustAttribution attribution = new AdjustAttribution();
        for (String entry : setting.split(",")) {
            String[] keyAndValue = entry.split("=", 2);
            String value = keyAndValue.length == 2 ? keyAndValue[1].trim() : null;
            switch (keyAndValue[0].trim()) {
                case "network": attribution.network = value; break;
                case "campaign": attribution.campaign = value; break;
                case "adgroup": attribution.adgroup = value; break;
                case "creative": attribution.creative = value; break;
                default: break;
            }
        }
        return attribution;
    }

    public static void trackEvent(AdjustEvent event) {
        Log.i(TAG, "trackEvent " + event);
        sEvents.add(event);
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        Log.i(TAG, "trackAdRevenue " + adRevenue);
        sAdRevenues.add(adRevenue);
    }

    public static void trackThirdPartySharing(AdjustThirdPartySharing thirdPartySharing) {
        Log.i(TAG, "trackThirdPartySharing " + thirdPartySharing);
        sThirdPartySharings.add(thirdPartySharing);
    }

    /**
     * The context is ignored and the token is only stored and logged, where the Adjust SDK sends
     * it on to its servers.
     */
    public static void setPushToken(String token, Context context) {
        Log.i(TAG, "setPushToken " + token);
        sPushToken = token;
    }

    public static AdjustAttribution getAttribution() {
        Log.i(TAG, "getAttribution " + sAttribution);
        return sAttribution;
    }
}
