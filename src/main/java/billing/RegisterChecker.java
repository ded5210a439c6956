/*
 * Checks over a separate billing connection whether the device owns in-app purchases, and reports
 * each owned purchase that has no order id to a RegisterCallback. checkRegistration builds a fresh
 * client on every call, replacing the field, with a listener that ignores purchase updates, then
 * queries owned purchases once setup succeeds. With none owned, it stores the "check_pre_register"
 * flag in EventRecordStore and ends the connection. A setup failure ends the connection and calls
 * onCheckFailed. close and getConnectionState act on whichever client was built last.
 */
package billing;

import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.List;

import util.EventRecordStore;
import util.Logger;

public class RegisterChecker {

    public BillingClient billingClient;

    public PurchasesUpdatedListener purchasesListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        }
    };

    public void checkRegistration(Context context, RegisterCallback callback) {
        billingClient = BillingClient.newBuilder(context).enablePendingPurchases()
                .setListener(purchasesListener).build();
        // A client that was just built is not yet connected, so this branch runs on every call.
        if (billingClient.getConnectionState() != BillingClient.ConnectionState.CONNECTED) {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                    // A disconnect is only logged, and no callback is made.
                    Logger.log("check register billing disconnect");

                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    Logger.log("check register billing setup finish");
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        billingClient.queryPurchasesAsync(
                                QueryPurchasesParams.newBuilder()
                                        .setProductType(BillingClient.ProductType.INAPP).build(),
                                new PurchasesResponseListener() {
                                    @Override
                                    public void onQueryPurchasesResponse(
                                            BillingResult billingResult,
                                            List<Purchase> list) {
                                        // When purchases exist, the connection stays open and
                                        // purchases that carry an order id are skipped. The
                                        // callback may therefore fire once per matching purchase,
                                        // or not at all.
                                        if (list.size() > 0) {
                                            // Purchases without an order id are reported to the callback
                                            for (Purchase purchase : list) {
                                                if (TextUtils.isEmpty(purchase.getOrderId())) {
                                                    callback.onPurchaseChecked(true, purchase);
                                                }
                                            }
                                        } else {
                                            EventRecordStore.putBoolean(context, "check_pre_register", true);
                                            billingClient.endConnection();
                                            Logger.logAll(new Object[]{"不是预注册用户"});
                                        }
                                    }
                                });
                    } else {
                        billingClient.endConnection();
                        callback.onCheckFailed();
                        Logger.log("check register billing setup fail");
                    }
                }
            });
        }
    }

    public int getConnectionState() {
        if (billingClient != null) {
            return billingClient.getConnectionState();
        }
        // Returns 0 before any check has built a client.
        return 0;
    }

    public void close() {
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

    public interface RegisterCallback {
        /**
         * The shown code always passes true as the first argument.
         */
        void onPurchaseChecked(boolean hasAppDownloadedBefore, Purchase purchase);

        void onCheckFailed();
    }
}
