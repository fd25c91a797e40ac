// Stand-in for Google Play Billing's BillingClientStateListener: hears the connection set up and dropped.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
