/*
 * Stand-in for Google Play Billing's BillingClientStateListener: where connecting reports.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
