// Stand-in for Google Play Billing's Purchase: an order of products with its token and state; the original
// JSON is made from those fields.
package com.android.billingclient.api;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Purchase {
    private final String orderId;
    private final String packageName;
    private final List<String> products;
    private final long purchaseTime;
    private final String purchaseToken;
    private final int purchaseState;
    private final AccountIdentifiers accountIdentifiers;

    /**
     * Takes the fields one by one, where Play Billing's public constructor takes the original JSON
     * string and its signature.
     */
    public Purchase(String orderId, String packageName, List<String> products, long purchaseTime,
                    String purchaseToken, int purchaseState, String obfuscatedAccountId, String obfuscatedProfileId) {
        this.orderId = orderId;
        this.packageName = packageName;
        this.products = products;
        this.purchaseTime = purchaseTime;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
        this.accountIdentifiers = new AccountIdentifiers(obfuscatedAccountId, obfuscatedProfileId);
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public List<String> getProducts() {
        return products;
    }

    public List<String> getSkus() {
        return products;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return accountIdentifiers;
    }

    public String getOriginalJson() {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("orderId", orderId);
        json.put("packageName", packageName);
        json.put("productIds", products);
        json.put("purchaseTime", purchaseTime);
        json.put("purchaseState", purchaseState);
        json.put("purchaseToken", purchaseToken);
        json.put("obfuscatedAccountId", accountIdentifiers.getObfuscatedAccountId());
        json.put("obfuscatedProfileId", accountIdentifiers.getObfuscatedProfileId());
        return new JSONObject(json).toString();
    }

    public interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }
}
