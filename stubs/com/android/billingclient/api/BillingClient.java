/*
 * Stand-in for Google Play Billing's BillingClient: a billing service that can't be had here;
 * answers unpaid. Every result is delivered at once on the calling thread.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    private static final String TAG = "BillingClient";

    /** Set only by tests: what queryPurchasesAsync answers. Empty by default. */
    public static List<Purchase> ownedPurchases = new ArrayList<>();
    /**
     * Set only by tests: when non-null, the update that follows launchBillingFlow is
     * (OK, purchaseResult) instead of (USER_CANCELED, null).
     */
    public static List<Purchase> purchaseResult = null;
    /** Set only by tests: what startConnection reports; anything but OK leaves it DISCONNECTED. */
    public static int setupResponseCode = BillingResponseCode.OK;

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
    }

    public interface ConnectionState {
        int DISCONNECTED = 0;
        int CONNECTING = 1;
        int CONNECTED = 2;
        int CLOSED = 3;
    }

    public interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds with a null listener here, unlike Play Billing, which throws; launchBillingFlow
         * then skips the update.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * This stub ignores the context, which Play Billing uses to bind its service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private int connectionState = ConnectionState.DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private static List<Purchase> owned() {
        return ownedPurchases == null ? new ArrayList<Purchase>() : new ArrayList<>(ownedPurchases);
    }

    public void startConnection(BillingClientStateListener listener) {
        int code = setupResponseCode;
        connectionState = code == BillingResponseCode.OK
                ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED;
        Log.i(TAG, "startConnection -> " + code);
        listener.onBillingSetupFinished(result(code,
                code == BillingResponseCode.OK ? "" : "billing setup failed"));
    }

    public void endConnection() {
        Log.i(TAG, "endConnection");
        connectionState = ConnectionState.CLOSED;
    }

    public int getConnectionState() {
        return connectionState;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        queryPurchasesAsync(params.getProductType(), listener);
    }

    /**
     * The type is only logged: both INAPP and SUBS get the same ownedPurchases copy, whereas Play
     * Billing answers each type with its own purchases.
     */
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        List<Purchase> purchases = owned();
        Log.i(TAG, "queryPurchasesAsync " + skuType + " -> " + purchases.size() + " owned");
        listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), purchases);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params,
            ProductDetailsResponseListener listener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            // Every requested product gets details here, even an id no store lists.
            details.add(new ProductDetails(product.getProductId(), product.getProductType()));
        }
        Log.i(TAG, "queryProductDetailsAsync " + details);
        listener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), details);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            details.add(new SkuDetails(sku, params.getSkuType()));
        }
        Log.i(TAG, "querySkuDetailsAsync " + details);
        listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), details);
    }

    /**
     * Answers OK; the purchase then ends at once in the client's PurchasesUpdatedListener:
     * (USER_CANCELED, null), or (OK, purchaseResult) when a test set one.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // No purchase screen is shown and the connection state is never checked, whereas Play
        // Billing answers SERVICE_DISCONNECTED when not connected.
        Log.i(TAG, "launchBillingFlow " + params);
        if (purchasesUpdatedListener != null) {
            if (purchaseResult != null) {
                List<Purchase> purchases = new ArrayList<>(purchaseResult);
                Log.i(TAG, "onPurchasesUpdated OK " + purchases.size() + " purchase(s)");
                purchasesUpdatedListener.onPurchasesUpdated(
                        result(BillingResponseCode.OK, ""), purchases);
            } else {
                Log.i(TAG, "onPurchasesUpdated USER_CANCELED");
                purchasesUpdatedListener.onPurchasesUpdated(
                        result(BillingResponseCode.USER_CANCELED, "no billing service here"), null);
            }
        }
        return result(BillingResponseCode.OK, "");
    }

    /**
     * Consume here always answers OK, whatever the token or connection state.
     */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        Log.i(TAG, "consumeAsync " + params.getPurchaseToken());
        listener.onConsumeResponse(result(BillingResponseCode.OK, ""), params.getPurchaseToken());
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
            AcknowledgePurchaseResponseListener listener) {
        Log.i(TAG, "acknowledgePurchase " + params.getPurchaseToken());
        listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK, ""));
    }
}
