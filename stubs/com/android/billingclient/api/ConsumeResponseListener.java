/*
 * Stand-in for Google Play Billing's ConsumeResponseListener: where a consume reports.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
