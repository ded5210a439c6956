/*
 * Stand-in for Google Play Billing's SkuDetails: only the sku and type.
 */
package com.android.billingclient.api;

public final class SkuDetails {

    private final String sku;
    private final String type;

    public SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return sku + "(" + type + ")";
    }
}
