/*
 * Runs Google Play purchases through SkuDetails with one BillingClient, for which this object is
 * both the purchase listener and the connection listener. init or initWithVerify builds the client
 * once and starts connecting. A successful setup reports onInitBillingSuccess and consumes owned
 * in-app purchases that pass signature checking. querySkuDetails looks up one product and
 * launchSkuFlow opens the purchase using the stored activity and profileId. Results come back in
 * onPurchasesUpdated, which sends each purchase to handlePurchase for verification,
 * acknowledgement and consumption, with every outcome going to the shared PurchaseCallback field.
 */
package billing;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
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
import com.zaldenia.sdk.SPGameSdk;

import java.util.ArrayList;
import java.util.List;

import security.SignatureVerifier;
import util.Logger;

/**
 * Google Play billing flow based on SkuDetails.
 */
public class SkuBillingManager implements PurchasesUpdatedListener, BillingClientStateListener {

    public BillingClient billingClient;
    public Activity activity;
    public String profileId;
    /**
     * When false, verifyPurchase accepts every purchase without a signature check; init resets it
     * to true on each call.
     */
    public boolean verifyPurchases = true;
    public PurchaseCallback callback;

    /**
     * The client is built once and reused on later calls, but startConnection runs on every call,
     * and the activity and callback are replaced each time.
     */
    public BillingClient init(Activity activity, PurchaseCallback callback) {
        verifyPurchases = true;
        this.activity = activity;
        this.callback = callback;
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(activity).enablePendingPurchases()
                    .setListener(this).build();
        }
        billingClient.startConnection(this);
        return billingClient;
    }

    public BillingClient initWithVerify(Activity activity, PurchaseCallback callback,
            boolean needVerify) {
        this.verifyPurchases = needVerify;
        this.activity = activity;
        this.callback = callback;
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(activity).enablePendingPurchases()
                    .setListener(this).build();
        }
        billingClient.startConnection(this);
        return billingClient;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }


    /**
     * Returns -1 before init has built a client, otherwise the client's connection state.
     */
    public int getConnectionState() {
        if (billingClient != null) {
            return billingClient.getConnectionState();
        }
        return -1;
    }


    public void close() {
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // The callback is used here without a null check, so init must have supplied one before
        // any purchase update arrives. An OK result with no list reports onUpdateCheckDone. A user
        // cancel and every other failure pass Play's own response code and debug message to
        // onFail.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (purchases != null) {
                Logger.log("onPurchasesUpdated 支付成功，去确认购买");
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            } else {
                callback.onUpdateCheckDone();
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Logger.log("onPurchasesUpdated 用户取消支付");
            callback.onFail(billingResult.getResponseCode(), billingResult.getDebugMessage());
        } else {
            callback.onFail(billingResult.getResponseCode(), billingResult.getDebugMessage());
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (callback != null) {
                callback.onInitBillingSuccess();
            }
            Logger.log("google初始化成功");
            // On every successful connection, owned in-app purchases are fetched and each one that
            // passes verifyPurchase is consumed, so items left unconsumed from an earlier session
            // are cleared. Purchases that fail verification are skipped without a callback.
            billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP,
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult,
                                List<Purchase> purchases) {
                            if (billingResult == null) {
                                return;
                            }
                            if (purchases == null) {
                                return;
                            }
                            for (Purchase purchase : purchases) {
                                Logger.log("google查询到商品");
                                if (verifyPurchase(purchase.getOriginalJson(),
                                        purchase.getSignature())) {
                                    consumeItem(purchase, purchase.getDeveloperPayload());
                                }

                            }
                        }
                    });
        } else {
            // A setup failure is reported with code 0, and only when a callback is set.
            if (callback != null) {
                callback.onFail(0, "google初始化失败");
                Logger.log("google初始化失败");
            }
        }
    }

    /**
     * No reconnection is attempted here; a later init or initWithVerify call is what starts
     * connecting again.
     */
    @Override
    public void onBillingServiceDisconnected() {
    }


    /**
     * An empty product id or billing type returns without any callback. A type of "1" queries
     * subscriptions and any other value queries in-app products. A failed query and an empty
     * result both report code 100, and only the first returned detail is launched.
     */
    public void querySkuDetails(String skuId, String billingType) {
        if (TextUtils.isEmpty(skuId)) {
            return;
        }
        if (TextUtils.isEmpty(billingType)) {
            return;
        }

        List<String> skuList = new ArrayList<>();
        skuList.add(skuId);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList);
        if (TextUtils.equals(billingType, "1")) {
            // 订阅商品
            params.setType(BillingClient.SkuType.SUBS);
        } else {
            params.setType(BillingClient.SkuType.INAPP);
        }
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult,
                    List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // 已返回此请求的有效 SkuDetails 对象
                    if (skuDetailsList.size() > 0) {
                        launchSkuFlow(skuDetailsList.get(0));
                    } else {
                        if (getCallback() != null) {
                            getCallback().onFail(100, "该商品不存在");
                            Logger.log("该商品不存在");
                        }
                    }
                } else {
                    if (getCallback() != null) {
                        getCallback().onFail(100, "该商品不存在");
                        Logger.log("该商品不存在");
                    }
                }
            }
        });
    }


    /**
     * The account id comes from the SDK's token logic and the profile id from the profileId field.
     * An OK launch only means the purchase screen opened, and the outcome arrives later in
     * onPurchasesUpdated. A failed launch is only logged, so the callback hears nothing.
     */
    public void launchSkuFlow(SkuDetails skuDetails) {
        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails)
                .setObfuscatedAccountId(SPGameSdk.GAME_SDK.getTokenLogic()
                        .getUserId(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()))
                .setObfuscatedProfileId(profileId).build();
        int responseCode = billingClient.launchBillingFlow(activity, flowParams)
                .getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            /**
             * 启动购买操作成功
             */
            Logger.log("启动购买成功");
        } else {
            Logger.log("启动购买失败" + responseCode);
        }
    }


    public PurchaseCallback getCallback() {
        return callback;
    }


    /**
     * With checking on, the signed purchase JSON and its signature are checked against the public
     * key that the SDK's purchasing logic gives for the stored activity.
     */
    public final boolean verifyPurchase(String signedData, String signature) {
        if (verifyPurchases) {
            Logger.log("购买校验");
            return SignatureVerifier.verify(SPGameSdk.GAME_SDK.getPurchasingLogic()
                    .getPublicKey(activity), signedData, signature);
        } else {
            Logger.log("购买不校验");
            return true;
        }
    }


    /**
     * Consumption is asynchronous: on OK the purchase goes to onResultSuccessData, otherwise
     * Play's response code and debug message go to onFail.
     */
    public final void consumeItem(Purchase purchase, String profileId) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken()).build();

        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult,
                    String outToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    getCallback().onResultSuccessData(purchase);
                } else {
                    getCallback().onFail(billingResult.getResponseCode(),
                            billingResult.getDebugMessage());
                }
            }
        });
    }

    /**
     * Only purchases in the PURCHASED state are handled; pending or other states return with no
     * callback. A verified purchase is reported to onResultPaySuccessData before acknowledgement
     * or consumption starts, so that callback fires even if consumption later fails.
     */
    public void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!verifyPurchase(purchase.getOriginalJson(), purchase.getSignature())) {
                callback.onFail(100, "purchase verify fail");
                return;
            }
            if (!purchase.isAcknowledged()) {
                callback.onResultPaySuccessData(purchase);
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                        new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(
                                    BillingResult billingResult) {
                                // Consumption runs whatever result the acknowledgement returned,
                                // so an acknowledgement error is never reported on its own.
                                consumeItem(purchase, getProfileId());
                            }
                        });
            } else {
                callback.onResultPaySuccessData(purchase);
                // A purchase that is already acknowledged skips straight to consumption.
                consumeItem(purchase, profileId);
            }
        }
    }

    private String getProfileId() {
        return profileId;
    }
}
