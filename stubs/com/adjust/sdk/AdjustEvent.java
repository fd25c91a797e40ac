// Stand-in for the Adjust SDK's AdjustEvent: holds the event token, callback parameters, revenue and order id.
package com.adjust.sdk;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustEvent {
    private static final String TAG = "AdjustEvent";

    final String eventToken;
    final Map<String, String> callbackParameters = new LinkedHashMap<>();
    Double revenue;
    String currency;
    String orderId;

    public AdjustEvent(String eventToken) {
        Log.i(TAG, "AdjustEvent " + eventToken);
        this.eventToken = eventToken;
    }

    /**
     * Null or empty keys and values are stored here, where the Adjust SDK rejects them with a
     * logged error.
     */
    public void addCallbackParameter(String key, String value) {
        Log.i(TAG, "addCallbackParameter " + key + "=" + value);
        callbackParameters.put(key, value);
    }

    public void setRevenue(double revenue, String currency) {
        Log.i(TAG, "setRevenue " + revenue + " " + currency);
        this.revenue = revenue;
        this.currency = currency;
    }

    public void setOrderId(String orderId) {
        Log.i(TAG, "setOrderId " + orderId);
        this.orderId = orderId;
    }

    @Override
    public String toString() {
        return "AdjustEvent{" + eventToken + ", " + callbackParameters + ", revenue=" + revenue + " " + currency
                + ", orderId=" + orderId + "}";
    }
}
