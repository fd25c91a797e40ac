// Stand-in for the Adjust SDK's AdjustAdRevenue: holds the ad revenue's source, amount, network, unit and placement.
package com.adjust.sdk;

import android.util.Log;

public class AdjustAdRevenue {
    private static final String TAG = "AdjustAdRevenue";

    final String source;
    Double revenue;
    String currency;
    String adRevenueNetwork;
    String adRevenueUnit;
    String adRevenuePlacement;

    public AdjustAdRevenue(String source) {
        Log.i(TAG, "AdjustAdRevenue " + source);
        this.source = source;
    }

    public void setRevenue(Double revenue, String currency) {
        Log.i(TAG, "setRevenue " + revenue + " " + currency);
        this.revenue = revenue;
        this.currency = currency;
    }

    public void setAdRevenueNetwork(String adRevenueNetwork) {
        Log.i(TAG, "setAdRevenueNetwork " + adRevenueNetwork);
        this.adRevenueNetwork = adRevenueNetwork;
    }

    public void setAdRevenueUnit(String adRevenueUnit) {
        Log.i(TAG, "setAdRevenueUnit " + adRevenueUnit);
        this.adRevenueUnit = adRevenueUnit;
    }

    public void setAdRevenuePlacement(String adRevenuePlacement) {
        Log.i(TAG, "setAdRevenuePlacement " + adRevenuePlacement);
        this.adRevenuePlacement = adRevenuePlacement;
    }

    @Override
    public String toString() {
        return "AdjustAdRevenue{" + source + ", revenue=" + revenue + " " + currency + ", network=" + adRevenueNetwork
                + ", unit=" + adRevenueUnit + ", placement=" + adRevenuePlacement + "}";
    }
}
