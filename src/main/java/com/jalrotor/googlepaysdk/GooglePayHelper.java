/*
 * Connects the Google Play Billing client for one-time in-app products to the AbstractPayImpl and
 * EventListener interface, reporting every result as an integer status through the listener. The
 * constructor builds the client with a purchase-update listener and starts connecting. A purchase
 * checks the connection, loads and caches the product's SkuDetails, checks for an owned purchase
 * of the same item, and then launches the billing flow with the developer payload Base64-encoded
 * and split across the account and profile identifier fields. Completed purchases come back
 * through callBackWithPurchaseData, which rebuilds the payload and caches the Purchase by order
 * id, so consumePurchase can later consume it by its token. A product query made while
 * disconnected is stored and run again once setup finishes.
 */
package com.jalrotor.googlepaysdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.jalrotor.sdkbase.AbstractPayImpl;
import com.jalrotor.sdkbase.EventListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayHelper extends AbstractPayImpl {
    private static final String TAG = "GooglePayHelper";
    /**
     * Becomes true only when setup finishes with OK and false again on disconnect; purchase and
     * querySkuDetails both check it. It is a boxed Boolean, so it must be assigned in the
     * constructor before any read unboxes it.
     */
    private Boolean isBillingClientConnected;
    /**
     * Comma-separated product ids waiting for a connection; only the latest request is kept, and
     * it is cleared when setup replays it.
     */
    private String skuList;
    private BillingClient billingClient;
    /**
     * Product id to SkuDetails, filled by querySkuDetails and purchase; launchPurchaseFlow reads
     * its details from here.
     */
    private Map<String, SkuDetails> skuMap;
    /**
     * Order id to the Purchase already reported to the listener, kept until consumePurchase uses
     * its token.
     */
    private Map<String, Purchase> purchaseDatas;

    public GooglePayHelper(final Activity activity, final EventListener listener) {
        super(activity, listener);
        isBillingClientConnected = false;
        skuMap = new HashMap<>();
        purchaseDatas = new HashMap<>();
        // Receives the outcome of every launchBillingFlow call made by launchPurchaseFlow.
        billingClient = BillingClient.newBuilder(activity).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                Log.d(TAG, "onPurchasesUpdated result = " + billingResult.getResponseCode() + ", msg = " + billingResult.getDebugMessage());
                // With an OK code each purchase in the list is reported separately, so one update
                // can produce several listener calls.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (Purchase purchase : purchases) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            // Completed purchases are cached and reported with status 0 and the
                            // rebuilt payload.
                            callBackWithPurchaseData(purchase, false);
                        } else if(purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                            listener.onPurchase(sdkType(), 8, "", "", "", "", null, 0);
                        } else {
                            listener.onPurchase(sdkType(), 4, "", "", "", "", null, 0);
                        }
                    }
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    // A user cancel reports the same status 4 as a purchase in an unknown state.
                    listener.onPurchase(sdkType(), 4, "", "", "", "", null, 0);
                } else {
                    // Any other response code, or OK with a null list, reports status 1.
                    listener.onPurchase(sdkType(), 1, "", "", "", "", null, 0);
                }
            }
        }).enablePendingPurchases().build();
        // Passing true means a failed first setup shows no dialog; only reconnects started from
        // purchase pass false.
        startBillingConnection(true);
    }

    /**
     * Caches the purchase, rebuilds the developer payload and reports it with the package name and
     * purchase time; replenishment true sends it through onUndeliveredOrder, false through
     * onPurchase.
     */
    private void callBackWithPurchaseData(Purchase purchase, boolean replenishment) {
        if (purchaseDatas.containsKey(purchase.getOrderId())) {
            purchaseDatas.remove(purchase.getOrderId());
        }
        // An order id seen before is replaced, so the latest Purchase object is the one
        // consumePurchase will use.
        purchaseDatas.put(purchase.getOrderId(), purchase);
        JSONObject data = new JSONObject();
        try {
            data.put("package_name", purchase.getPackageName());
            data.put("start_time", purchase.getPurchaseTime());
            Log.d(TAG, "originJson = " + purchase.getOriginalJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Rebuild the payload that launchPurchaseFlow split across the two obfuscated ids
        String accountId = purchase.getAccountIdentifiers().getObfuscatedAccountId();
        String profileId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
        String developerPayload = "";
        if (!TextUtils.isEmpty(accountId)) {
            // substring(1) strips the random letter that launchPurchaseFlow put in front of each
            // half.
            accountId = accountId.substring(1);
        }
        if (!TextUtils.isEmpty(profileId)) {
            profileId = profileId.substring(1);
        }
        // For example "QYW" and "KJj\n" become "YW" and "Jj\n", which join back to "YWJj\n", the
        // full Base64 text of "abc".
        developerPayload = accountId + profileId;
        if (!TextUtils.isEmpty(developerPayload)) {
            // The DEFAULT decoder skips the newline that the DEFAULT encoder appended, so the
            // joined halves decode as they were.
            byte[] data1 = Base64.decode(developerPayload, Base64.DEFAULT);
            try {
                developerPayload = new String(data1, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                developerPayload = "";
            }
        } else {
            // With no payload the listener gets an empty string, never a decoded value.
            developerPayload = "";
        }
        // Only the first product id of the purchase is reported.
        String purchaseItemID = purchase.getProducts().get(0);
        if (replenishment) {
            listener.onUndeliveredOrder(sdkType(), 0, purchaseItemID, purchase.getOrderId(), developerPayload, purchase.getPurchaseToken(), data, 0);
        } else {
            listener.onPurchase(sdkType(), 0, purchaseItemID, purchase.getOrderId(), developerPayload, purchase.getPurchaseToken(), data, 0);
        }
    }

    /**
     * isInited decides whether a failed setup shows an alert; while connected the call does
     * nothing.
     */
    private void startBillingConnection(final boolean isInited) {
        if (!isBillingClientConnected) { //防止多次调用
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(final BillingResult billingResult) {
                    Log.d(TAG, "connection result = " + billingResult.getResponseCode() +  ", msg = " + billingResult.getDebugMessage());
                    isBillingClientConnected = (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK);
                    if (!isBillingClientConnected && !isInited) {
                        // The alert is built on the UI thread through runOnUiThread and only shows
                        // the library's debug message; it has no other effect.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                        activity, android.R.style.Theme_Material_Dialog_Alert
                                );
                                builder.setCancelable(true)
                                        .setTitle(R.string.sdk_not_inited_title)
                                        .setMessage(billingResult.getDebugMessage())
                                        .setPositiveButton(R.string.confirm_txt, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        });
                                builder.create().show();
                            }
                        });
                    }
                    // The pending list is copied and cleared before the call. If setup failed,
                    // querySkuDetails stores it again, so it waits for the next successful setup
                    // instead of being lost.
                    if (!TextUtils.isEmpty(skuList)) {
                        String tmp = skuList;
                        skuList = null;
                        querySkuDetails(tmp);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // Resetting the flag makes the next purchase call start a new connection.
                    isBillingClientConnected = false;
                }
            });
        }
    }

    @Override
    public boolean isSupportSDKType(int sdkType) {
        // Matches only the single id returned by sdkType, 1001.
        return sdkType == sdkType();
    }

    @Override
    public void purchase(final String itemId, final String developerPayload, final JSONObject data) {
        // The purchase is not queued: status 9 is reported at once while reconnection starts, so
        // the caller has to call purchase again later.
        if (!isBillingClientConnected) {
            startBillingConnection(false);
            listener.onPurchase(sdkType(), 9, "", "", "", "", null, 0);
            return;
        }
        // Cached details skip the network query.
        if (skuMap.containsKey(itemId)) {
            queryAndLaunchPurchaseFlow(itemId, developerPayload, data);
        } else {
            List<String> skuList = new ArrayList<> ();
            skuList.add(itemId);
            SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
            skuDetailsParamsBuilder.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
            billingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            if (skuDetailsList != null) {
                                for (SkuDetails skuDetails : skuDetailsList) {
                                    // Details are stored under the requested itemId rather than
                                    // getSku, so a later lookup by the same id finds them.
                                    skuMap.put(itemId, skuDetails);
                                }
                            }
                            if (skuMap.containsKey(itemId)) {
                                queryAndLaunchPurchaseFlow(itemId, developerPayload, data);
                            } else {
                                // Status 1 is reported when the query returns no details for this
                                // item.
                                listener.onPurchase(sdkType(), 1, "", "", "", "", null, 0);
                            }
                        }
                    });
        }
    }

    @Override
    public void querySkuDetails(String skuList) {
        if (isBillingClientConnected) {
            // Ids are split on commas without trimming, so they must be passed without spaces
            // around the commas.
            List<String> skuProductList = Arrays.asList(skuList.split(","));
            SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
            skuDetailsParamsBuilder.setSkusList(skuProductList).setType(BillingClient.SkuType.INAPP);
            billingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    // A null list means the listener is never called; an empty list reports status
                    // 0 with an empty array.
                    if (skuDetailsList != null) {
                        JSONArray products = new JSONArray();
                        for (SkuDetails skuDetails : skuDetailsList) {
                            String productId = skuDetails.getSku();
                            String price = skuDetails.getPrice();
                            String description = skuDetails.getDescription();
                            String title = skuDetails.getTitle();
                            long priceAmountMicros = skuDetails.getPriceAmountMicros();
                            //需要缓存
                            skuMap.put(productId, skuDetails);
                            JSONObject productItem = new JSONObject();
                            try {
                                productItem.put("product_id", productId);
                                productItem.put("price", price);
                                productItem.put("description", description);
                                productItem.put("title", title);
                                productItem.put("price_amount_micros", priceAmountMicros);
                                // An item whose JSON fails to build is left out of the array but
                                // stays cached in skuMap.
                                products.put(productItem);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        listener.onQuerySkuDetails(sdkType(), 0, products, 0);
                    }
                }
            });
        } else {
            // A later call while disconnected overwrites any earlier pending list.
            this.skuList = skuList;
        }
    }

    /**
     * An in-app item that is owned and not yet consumed cannot be bought again, so any owned
     * purchase of itemId is offered back to the user before a new flow starts.
     */
    private void queryAndLaunchPurchaseFlow(final String itemId, final String developerPayload, final JSONObject data) {
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                // A failed query or no owned purchases goes straight to a new billing flow.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null || purchases.size() <= 0) {
                    launchPurchaseFlow(itemId, developerPayload, data);
                    return;
                }
                //check has order not cosume
                for (final Purchase purchase : purchases) {
                    for (String sku : purchase.getSkus()) {
                        if (sku.equals(itemId)) {
                            //弹框提示
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(
                                            activity, android.R.style.Theme_Material_Dialog_Alert
                                    );
                                    // The dialog cannot be dismissed without confirming;
                                    // confirming reports the owned purchase the same way
                                    // onPurchasesUpdated would, and no new flow is launched.
                                    builder.setMessage(R.string.restore_order_tip).setCancelable(false).setPositiveButton(R.string.confirm_txt, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                                callBackWithPurchaseData(purchase, false);
                                            } else if(purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                                                listener.onPurchase(sdkType(), 8, "", "", "", "", null, 0);
                                            } else {
                                                listener.onPurchase(sdkType(), 4, "", "", "", "", null, 0);
                                            }
                                        }
                                    });
                                    builder.create().show();
                                }
                            });
                            // Returning after the first match shows one dialog even when several
                            // purchases contain the item.
                            return;
                        }
                    }
                }
                // No owned purchase contains itemId, so a new purchase starts.
                launchPurchaseFlow(itemId, developerPayload, data);
            }
        });
    }

    private char getRandomPrefix() {
        // A new Random each call; the letter is picked uniformly from the 26 uppercase letters.
        Random rand = new Random();
        String lexicon = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        int randomIntex = rand.nextInt(lexicon.length());
        char randomChar = lexicon.charAt(randomIntex);
        return randomChar;
    }

    /**
     * Both callers confirm skuMap holds itemId before calling, so the SkuDetails passed to the
     * builder is the cached entry.
     */
    private void launchPurchaseFlow(String itemId, String developerPayload, JSONObject data) {
        SkuDetails skuDetails = skuMap.get(itemId);
        // The Base64 payload is split in two halves, each behind a random letter
        String accountId = "";
        String profileId = "";
        if (!TextUtils.isEmpty(developerPayload)) {
            try {
                String base64Payload = Base64.encodeToString(developerPayload.getBytes("UTF-8"), Base64.DEFAULT);
                // length()/2 rounds down, so for odd lengths the second half is one character
                // longer: "YWJj\n" (5 characters) splits into "YW" and "Jj\n".
                accountId = getRandomPrefix() + base64Payload.substring(0, base64Payload.length()/2);
                profileId = getRandomPrefix() + base64Payload.substring(base64Payload.length()/2);
            }catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // Without a payload both identifier fields are empty strings, and callBackWithPurchaseData
        // later yields an empty payload.
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails)
                .setObfuscatedAccountId(accountId)
                .setObfuscatedProfileId(profileId)
                .build();
        // The result code is only logged; the purchase outcome arrives later in
        // onPurchasesUpdated.
        BillingResult result = billingClient.launchBillingFlow(activity, billingFlowParams);
        Log.d(TAG, "launchPurchaseFlow result = " + result.getResponseCode());
    }

    @Override
    public void consumePurchase(String orderId) {
        // Only orders reported by this instance can be consumed; an unknown order id is ignored
        // silently.
        if (purchaseDatas.containsKey(orderId)) {
            Purchase purchase = purchaseDatas.get(orderId);
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    Log.d(TAG, "consumePurchase result = " + billingResult.getResponseCode());
                }
            };
            billingClient.consumeAsync(consumeParams, listener);
            // The entry is removed as soon as the consume request is sent, without waiting for the
            // result, which is only logged.
            purchaseDatas.remove(orderId);
        }
    }

    @Override
    public void checkUnDeliveredOrders() {
        // Re-reports every owned PURCHASED item through onUndeliveredOrder, so the caller can
        // deliver anything not yet consumed.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (Purchase purchase : purchases) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            callBackWithPurchaseData(purchase, true);
                        }
                    }
                }
                // This closing call with status 7 and empty fields follows the per-order reports
                // and is sent even when the query fails.
                listener.onUndeliveredOrder(1001, 7, "", "", "", "", null, 0);
            }
        });
    }

    @Override
    public int sdkType() {
        // A fixed id stamped on every listener callback and matched by isSupportSDKType.
        return 1001;
    }
}
