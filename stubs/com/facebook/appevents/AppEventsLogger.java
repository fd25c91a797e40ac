// Stand-in for the Facebook SDK's AppEventsLogger (no Facebook server here): keeps and logs the push registration id.
package com.facebook.appevents;

import android.util.Log;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    static String sPushNotificationsRegistrationId;

    public static void setPushNotificationsRegistrationId(String registrationId) {
        Log.i(TAG, "setPushNotificationsRegistrationId " + registrationId);
        sPushNotificationsRegistrationId = registrationId;
    }
}
