// Stand-in for the Adjust SDK's AdjustThirdPartySharing: holds the enabled flag and granular options per partner.
package com.adjust.sdk;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustThirdPartySharing {
    private static final String TAG = "AdjustThirdPartySharing";

    final Boolean isEnabled;
    final Map<String, Map<String, String>> granularOptions = new LinkedHashMap<>();

    public AdjustThirdPartySharing(Boolean isEnabled) {
        Log.i(TAG, "AdjustThirdPartySharing " + isEnabled);
        this.isEnabled = isEnabled;
    }

    public void addGranularOption(String partnerName, String key, String value) {
        Log.i(TAG, "addGranularOption " + partnerName + " " + key + "=" + value);
        granularOptions.computeIfAbsent(partnerName, k -> new LinkedHashMap<>()).put(key, value);
    }

    @Override
    public String toString() {
        return "AdjustThirdPartySharing{" + isEnabled + ", " + granularOptions + "}";
    }
}
