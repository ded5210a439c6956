/*
 * Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener: where an acknowledgement reports.
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
