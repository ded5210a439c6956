/*
 * Stand-in for Google Play Billing's Purchase: the fields read from the purchase's JSON and its
 * signature.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Purchase {

    public interface PurchaseState {
        int PURCHASED = 1;
    }

    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.json = new JSONObject(originalJson);
    }

    private String string(String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getOrderId() {
        return string("orderId");
    }

    public String getPurchaseToken() {
        return string("purchaseToken");
    }

    /**
     * Play Billing reports a raw state of 4 as PENDING and any other as PURCHASED; this stub
     * returns the JSON number unchanged.
     */
    public int getPurchaseState() {
        return json.optInt("purchaseState", PurchaseState.PURCHASED);
    }

    public boolean isAcknowledged() {
        return json.optBoolean("acknowledged", false);
    }

    public String getDeveloperPayload() {
        return string("developerPayload");
    }

    /**
     * Reads only productId, not the productIds array that Play Billing also reads.
     */
    public List<String> getProducts() {
        List<String> products = new ArrayList<>();
        String productId = string("productId");
        if (productId != null) {
            products.add(productId);
        }
        return products;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return new AccountIdentifiers(string("obfuscatedProfileId"));
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }
}
