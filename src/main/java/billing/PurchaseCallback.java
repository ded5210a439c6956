/*
 * PurchasingLogic implements these: a paid purchase arrives at onResultPaySuccessData, a consumed
 * one at onResultSuccessData.
 */
package billing;

import com.android.billingclient.api.Purchase;

/**
 * Results of the billing managers.
 */
public interface PurchaseCallback {
    void onInitBillingSuccess();

    void onUpdateCheckDone();

    void onFail(int code, String message);

    void onResultPaySuccessData(Purchase purchase);

    void onResultSuccessData(Purchase purchase);
}
