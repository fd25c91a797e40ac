// Stand-in for Firebase Remote Config (no server here): fetchAndActivate completes with nothing new; values are
// those held in the map below, "" and 0 for an unknown key.
package com.google.firebase.remoteconfig;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final String TAG = "FirebaseRemoteConfig";

    static FirebaseRemoteConfig instance;

    final Map<String, String> values = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        Log.i(TAG, "setConfigSettingsAsync");
        return Tasks.forResult(null);
    }

    // No server to fetch from: nothing new is activated.
    public Task<Boolean> fetchAndActivate() {
        Log.i(TAG, "fetchAndActivate, holding " + values.size() + " values");
        return Tasks.forResult(false);
    }

    public String getString(String key) {
        String value = values.getOrDefault(key, "");
        Log.i(TAG, "getString " + key + "=" + value);
        return value;
    }

    public double getDouble(String key) {
        String value = values.get(key);
        Log.i(TAG, "getDouble " + key + "=" + value);
        if (value == null) {
            return 0;
        }
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
