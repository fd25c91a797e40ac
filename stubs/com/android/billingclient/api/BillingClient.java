// Stand-in for Google Play Billing's BillingClient (no store here): answers unpaid. It knows the products kept
// below: those of the setting billing.products ("sku=price,..."), and any a test adds; it holds the purchases kept
// below (none unless a test adds them); a billing flow is answered by flowAnswer (the user cancels).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

public class BillingClient {
    private static final String TAG = "BillingClient";

    // The store: products by sku and the purchases it holds (owned, not yet consumed).
    static final Map<String, SkuDetails> products = new LinkedHashMap<>();
    static final List<Purchase> purchases = new ArrayList<>();
    // The listener of the last connected client.
    static BillingClientStateListener stateListener;
    // What a billing flow ends in: the purchase made, or null when the user cancels (the default).
    static Function<BillingFlowParams, Purchase> flowAnswer = params -> null;

    static {
        for (String product : System.getProperty("billing.products", "").split(",")) {
            String[] skuAndPrice = product.split("=");
            if (skuAndPrice.length == 2) {
                String sku = skuAndPrice[0].trim();
                double price = Double.parseDouble(skuAndPrice[1].trim());
                String title = sku.replace('_', ' ');
                products.put(sku, new SkuDetails(sku, title, "Buys " + title,
                        String.format(Locale.US, "$%.2f", price), Math.round(price * 1_000_000)));
            }
        }
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    // Drops the connection: the connected client's listener hears onBillingServiceDisconnected.
    static void disconnect() {
        Log.i(TAG, "disconnect");
        BillingClientStateListener listener = stateListener;
        stateListener = null;
        if (listener != null) {
            listener.onBillingServiceDisconnected();
        }
    }

    /**
     * Always reports setup OK on the main looper with no service behind it; Play Billing can
     * report other codes.
     */
    public void startConnection(final BillingClientStateListener listener) {
        Log.i(TAG, "startConnection");
        stateListener = listener;
        post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    /**
     * The type is only logged; skus not held in products are left out of the answer.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        Log.i(TAG, "querySkuDetailsAsync " + params.type + " " + params.skus);
        final List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skus) {
            if (products.containsKey(sku)) {
                found.add(products.get(sku));
            }
        }
        post(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found));
    }

    /**
     * skuType is only logged, so every held purchase is returned whatever its type.
     */
    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener listener) {
        Log.i(TAG, "queryPurchasesAsync " + skuType + ", held " + purchases.size());
        final List<Purchase> held = new ArrayList<>(purchases);
        post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), held));
    }

    /**
     * Always returns OK and shows no store screen; the outcome flowAnswer picks reaches the
     * listener later on the main looper.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Log.i(TAG, "launchBillingFlow " + params.skuDetails.getSku());
        final Purchase purchase = flowAnswer.apply(params);
        if (purchase == null) {
            post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                    new BillingResult(BillingResponseCode.USER_CANCELED, "canceled by the user"), null));
        } else {
            purchases.add(purchase);
            final List<Purchase> made = new ArrayList<>();
            made.add(purchase);
            post(() -> purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), made));
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        final String token = params.purchaseToken;
        Log.i(TAG, "consumeAsync " + token);
        final boolean removed = purchases.removeIf(p -> p.getPurchaseToken().equals(token));
        final BillingResult result = removed
                ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "no purchase holds this token");
        post(() -> listener.onConsumeResponse(result, token));
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Never throws here, unlike Play Billing, which rejects a builder with no listener or
         * without enablePendingPurchases.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }
}
