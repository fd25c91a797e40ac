/*
 * Static entry points over the Firebase SDKs. They return the token held by FCMRegistrar, manage
 * topic subscriptions, and log Analytics events whose parameters come from a JSON string. They
 * also fetch Remote Config and may then log a will_pay event, read Remote Config values and set
 * consent. Context comes from Cocos2dxHelper.getActivity, and logEvent and fetchRemoteConfig
 * return early when it is null. The JSON-to-Bundle conversion is written out twice, in logEvent
 * and in the fetch callback, so a change to which value types are kept must be made in both.
 */
package org.cocos2dx.fcm;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.EnumMap;
import java.util.Iterator;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class FireBaseManager {
    final static String TAG = "FireBaseManager";
    public static String register()
    {
        // Returns whatever FCMRegistrar holds, which is its empty default when no token has
        // arrived and none was saved.
        return FCMRegistrar.getInstance().getToken();
    }

    public static void removeRegistrationId()
    {
        FCMRegistrar.getInstance().removeRegistrationId();
    }

    public static void subscribeToTopic(final String topic) {
        // The returned Task is not observed, so this returns before the subscription completes.
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }

    public static void unsubscribeFromTopic(final String topic) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
    }

    public static void logEvent(String eventName, String otherInfo) {
        Log.i("FirebaseLogEvent", "eventName=" + eventName + " otherInfo=" + otherInfo);
        Activity activity = Cocos2dxHelper.getActivity();
        if (activity == null)
            return;

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity.getApplicationContext());
        Bundle bundle = new Bundle();
        // An empty or missing otherInfo gives an event with no parameters.
        if (!TextUtils.isEmpty(otherInfo)) {
            try {
                JSONObject jsObj = new JSONObject(otherInfo);
                Iterator<String> iterator = jsObj.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object val = jsObj.get(key);
                    // Only strings, ints and doubles are kept, with ints widened to long;
                    // booleans, nested objects, arrays and JSON null are dropped. For
                    // {"level":5,"price":1.99,"vip":true} the bundle holds level=5L and
                    // price=1.99.
                    if (val instanceof String)
                        bundle.putString(key, (String) val);
                    else if (val instanceof Integer)
                        bundle.putLong(key, (Integer) val);
                    else if (val instanceof Double)
                        bundle.putDouble(key, (Double) val);
                }
                // getString also converts a numeric user_id to text, so {"user_id":123} sets the
                // user id "123".
                if (jsObj.has("user_id")) {
                    mFirebaseAnalytics.setUserId(jsObj.getString("user_id"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    public static void fetchRemoteConfig(final String jsonData)
    {
        final Activity activity = Cocos2dxHelper.getActivity();
        if (activity == null)
            return;

        // Default settings, so fetches use the SDK's default minimum fetch interval and timeout.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();
        FirebaseRemoteConfig.getInstance().setConfigSettingsAsync(configSettings);
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
                .addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            boolean updated = task.getResult();
                            Log.d(TAG, "Config params updated: " + updated);
                        } else {
                            Log.d(TAG, "Fetch failed.");
                        }

                        // This runs whether or not the fetch succeeded, so a failed fetch still
                        // reads the last activated or default value; the event is logged only for
                        // the exact text "true".
                        String remoteConfig_will_pay = FirebaseRemoteConfig.getInstance().getString("will_pay");
                        if (remoteConfig_will_pay.equals("true")) {
                            Log.d(TAG, "log will_pay.");
                            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(Cocos2dxHelper.getActivity().getApplicationContext());
                            Bundle bundle = new Bundle();
                            if (!TextUtils.isEmpty(jsonData)) {
                                try {
                                    JSONObject jsObj = new JSONObject(jsonData);
                                    Iterator<String> iterator = jsObj.keys();
                                    while (iterator.hasNext()) {
                                        String key = iterator.next();
                                        Object val = jsObj.get(key);
                                        if (val instanceof String)
                                            bundle.putString(key, (String) val);
                                        else if (val instanceof Integer)
                                            bundle.putLong(key, (Integer) val);
                                        else if (val instanceof Double)
                                            bundle.putDouble(key, (Double) val);
                                    }
                                    if (jsObj.has("user_id")) {
                                        mFirebaseAnalytics.setUserId(jsObj.getString("user_id"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            mFirebaseAnalytics.logEvent("will_pay", bundle);
                        }
                    }
                });
    }

    public static String getRCValueStringForKey(String key) {
        return FirebaseRemoteConfig.getInstance().getString(key);
    }

    public static double getRCValueNumberForKey(String key) {
        // Remote Config returns 0 for a missing key or for a value that is not a number.
        return FirebaseRemoteConfig.getInstance().getDouble(key);
    }

    /**
     * Keys mapped to true are sent as GRANTED and keys mapped to false as DENIED. A missing key is
     * left out of the map, so this call does not change that type's consent status.
     */
    public static void setConsent(Map<String, Boolean> cMap) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(Cocos2dxHelper.getActivity().getApplicationContext());
        // The EnumMap holds one status per consent type; for {"AD_STORAGE":false,"OTHER":true} it
        // gets only AD_STORAGE=DENIED, because keys other than the four below are never read.
        Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> map = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
        if (cMap.get("ANALYTICS_STORAGE") != null) {
            map.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, cMap.get("ANALYTICS_STORAGE")
                    ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
        }
        if (cMap.get("AD_STORAGE") != null) {
            map.put(FirebaseAnalytics.ConsentType.AD_STORAGE, cMap.get("AD_STORAGE")
                    ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
        }
        if (cMap.get("AD_USER_DATA") != null) {
            map.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, cMap.get("AD_USER_DATA")
                    ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
        }
        if (cMap.get("AD_PERSONALIZATION") != null) {
            map.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, cMap.get("AD_PERSONALIZATION")
                    ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
        }
        Log.d(TAG, "mFirebaseAnalytics.setConsent(consentMap), map=" + map.toString());
        mFirebaseAnalytics.setConsent(map);
    }

}
