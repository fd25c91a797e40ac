// Stand-in for Firebase Remote Config (no server here): the server's values are those of the setting
// remoteconfig.values ("key=value,...", none when absent), which fetchAndActivate activates; values are those held
// in the map below, "" and 0 for an unknown key.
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
    private final Map<String, String> serverValues = new HashMap<>();

    private FirebaseRemoteConfig() {
        for (String entry : System.getProperty("remoteconfig.values", "").split(",")) {
            String[] keyAndValue = entry.split("=", 2);
            if (keyAndValue.length == 2) {
                serverValues.put(keyAndValue[0].trim(), keyAndValue[1].trim());
            }
        }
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

    // Activates the server's values: true when that changed any held value.
    public Task<Boolean> fetchAndActivate() {
        Map<String, String> before = new HashMap<>(values);
        values.putAll(serverValues);
        Log.i(TAG, "fetchAndActivate, holding " + values.size() + " values");
        return Tasks.forResult(!values.equals(before));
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
