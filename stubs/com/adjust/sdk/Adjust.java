// Stand-in for the Adjust SDK's Adjust (no attribution server here): logs each call and keeps what was tracked;
// the attribution is the one held (none unless a test sets it).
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
    static AdjustAttribution sAttribution;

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

    public static void setPushToken(String token, Context context) {
        Log.i(TAG, "setPushToken " + token);
        sPushToken = token;
    }

    public static AdjustAttribution getAttribution() {
        Log.i(TAG, "getAttribution " + sAttribution);
        return sAttribution;
    }
}
