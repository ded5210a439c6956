/*
 * Runs Google Play purchases through one BillingClient, for which this object is both the purchase
 * listener and the connection listener. It offers a ProductDetails path (queryProductIfValid or
 * queryProduct, then launchProductFlow) and a SkuDetails path (querySkuDetails, then
 * launchSkuFlow). init or initWithVerify must run first to store the activity and callback and to
 * start connecting; a successful setup reports onInitBillingSuccess and consumes leftover owned
 * in-app purchases. Purchase results arrive in onPurchasesUpdated, and handlePurchase verifies,
 * acknowledges and consumes each one. Failures reach the shared callback's onFail as 100 for
 * general errors and 1024 when the service is unavailable or disconnected.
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
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.zaldenia.sdk.SPGameSdk;

import java.util.ArrayList;
import java.util.List;

import security.SignatureVerifier;
import util.Logger;

/**
 * Google Play billing flow based on ProductDetails, with a SkuDetails variant.
 */
public class ProductBillingManager implements PurchasesUpdatedListener, BillingClientStateListener {

    public BillingClient billingClient;
    public Activity activity;
    public String profileId;
    /**
     * When false, verifyPurchase accepts every purchase unchecked. init sets it back to true,
     * while initWithVerify takes it from its argument.
     */
    public boolean verifyPurchases = true;
    public PurchaseCallback callback;

    /**
     * The client is created only once, but each call replaces the activity and callback and calls
     * startConnection again.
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

    /**
     * Works the same as init except that the verification flag comes from needVerify, letting a
     * caller turn signature checks off.
     */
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
     * Returns -1 when no client exists yet, otherwise the client's connection state.
     */
    public int getConnectionState() {
        if (billingClient != null) {
            return billingClient.getConnectionState();
        }
        return -1;
    }


    /**
     * Ends the connection when a client exists; the field itself is not cleared.
     */
    public void close() {
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // An OK result with a list handles each purchase, and an OK result with a null list
        // reports onUpdateCheckDone. Errors are mapped: a user cancel gives 100, service
        // unavailable or disconnected gives 1024, and anything else gives 100 with Play's debug
        // message, so Play's response code itself is not passed on. The callback is not
        // null-checked, so init must have set it first.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            } else {
                callback.onUpdateCheckDone();
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // user cancel
            callback.onFail(100, "user cancel");
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
            // network fail
            callback.onFail(1024, "PurchasesUpdated network fail");
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
            callback.onFail(1024, "PurchasesUpdated network fail");
        } else {
            callback.onFail(100, billingResult.getDebugMessage());
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (callback != null) {
                callback.onInitBillingSuccess();
            }
            Logger.log("google初始化成功");
            // After each successful connection, owned in-app purchases are queried and each one
            // passing verifyPurchase is consumed, which clears items an earlier session left
            // unconsumed. The query's result code is not examined, and purchases that fail
            // verification are skipped silently.
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.INAPP).build(),
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult,
                                List<Purchase> list) {
                            for (Purchase purchase : list) {
                                if (verifyPurchase(purchase.getOriginalJson(),
                                        purchase.getSignature())) {
                                    Logger.log("查找到未消耗商品 ： " + purchase.getOriginalJson());
                                    consumeItem(purchase, purchase.getDeveloperPayload());
                                }
                            }
                        }
                    });
        } else {
            // A setup failure reports code 0, and only when a callback is set.
            if (callback != null) {
                callback.onFail(0, "google初始化失败");
                Logger.log("google初始化失败");
            }
        }
    }

    /**
     * Nothing reconnects here; calling init again is what restarts the connection.
     */
    @Override
    public void onBillingServiceDisconnected() {
    }

    /**
     * Unlike queryProductIfValid, this does no empty check on its arguments. A type of "1" selects
     * a subscription and any other value an in-app product. One product is queried, and a failed
     * query and an empty result both report code 100 to the callback.
     */
    public final void queryProduct(String skuId, String billingType) {
        Logger.log("googleQueryProductV5");
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        QueryProductDetailsParams.Product.Builder productBuilder
                = QueryProductDetailsParams.Product.newBuilder();
        productBuilder.setProductId(skuId);
        if (TextUtils.equals(billingType, "1")) {
            // 订阅商品
            productBuilder.setProductType(BillingClient.ProductType.SUBS);
        } else {
            productBuilder.setProductType(BillingClient.ProductType.INAPP);
        }
        products.add(productBuilder.build());

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(products).build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult,
                            List<ProductDetails> productDetailsList) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // 已返回此请求的有效 ProductDetails 对象
                            if (productDetailsList.size() > 0) {
                                // Only the first returned detail is used, matching the single
                                // product requested.
                                launchProductFlow(productDetailsList.get(0));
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
     * An OK launch only means the purchase screen opened, with the result arriving later in
     * onPurchasesUpdated. Any other launch code reports onFail with 100 and "no billing".
     */
    public final void launchProductFlow(ProductDetails productDetails) {
        Logger.log("launchBillingFlowV5");
        String obfuscatedAccountId = SPGameSdk.GAME_SDK.getTokenLogic().getUserId(
                SPGameSdk.GAME_SDK.getApplication().getApplicationContext());
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .build()
        );

        BillingFlowParams flowParams =
                BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .setObfuscatedAccountId(obfuscatedAccountId)
                        .setObfuscatedProfileId(profileId)
                        .build();

        // launchBillingFlow runs on the stored activity, so init must have provided one.
        int responseCode = billingClient.launchBillingFlow(activity, flowParams)
                .getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            /**
             * 启动购买操作成功
             */
            Logger.log("开始购买");
        } else {
            if (callback != null) {
                callback.onFail(100, "no billing");
            }
            Logger.log("购买失败" + responseCode);
        }
    }

    /**
     * Works as the SkuDetails counterpart of queryProduct: the same "1" subscription rule, no
     * argument checks, and code 100 on a failed or empty query. The first detail found is launched
     * through launchSkuFlow.
     */
    public final void querySkuDetails(String skuId, String billingType) {
        Logger.log("googleQuerySkuV4");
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
     * Builds the purchase from the SkuDetails with the same account and profile ids as
     * launchProductFlow; a non-OK launch code reports onFail with 100.
     */
    public final void launchSkuFlow(SkuDetails skuDetails) {
        Logger.log("launchBillingFlowV4");
        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails)
                .setObfuscatedAccountId(SPGameSdk.GAME_SDK.getTokenLogic()
                        .getUserId(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()))
                .setObfuscatedProfileId(profileId)
                .build();
        int responseCode = billingClient.launchBillingFlow(activity, flowParams).getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            /**
             * 启动购买操作成功
             */
            Logger.log("开始购买");
        } else {
            if (callback != null) {
                callback.onFail(100, "no billing");
            }
            Logger.log("购买失败" + responseCode);
        }
    }

    /**
     * Used inside the anonymous listeners. It reads the field at call time, so a callback that a
     * later init put in place receives the results.
     */
    private PurchaseCallback getCallback() {
        return callback;
    }


    /**
     * With checking on, the purchase's JSON and signature are checked against the public key that
     * the SDK's purchasing logic returns for the stored activity; with it off, every purchase
     * passes.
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
     * Consumes by purchase token. OK reports onResultSuccessData, service unavailable or
     * disconnected report 1024, and other codes pass Play's code and debug message to onFail. The
     * callback is used without a null check.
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
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
                    // network fail
                    getCallback().onFail(1024,
                            "consumeAsync network fail");
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                    getCallback().onFail(1024,
                            "consumeAsync network fail");
                } else {
                    getCallback().onFail(billingResult.getResponseCode(),
                            billingResult.getDebugMessage());
                }
            }
        });
    }

    /**
     * Only PURCHASED purchases are handled, so pending ones produce no callback. A failed
     * signature check reports 100 and stops before any acknowledgement. For an unacknowledged
     * purchase, onResultPaySuccessData and consumption wait for a successful acknowledgement, so
     * callers get pay success and then consume success, in that order.
     */
    public void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!verifyPurchase(purchase.getOriginalJson(), purchase.getSignature())) {
                callback.onFail(100, "purchase verify fail");
                return;
            }
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                        new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(
                                    BillingResult billingResult) {
                                // Acknowledgement errors use the same mapping as consumption: 1024
                                // for service unavailable or disconnected, otherwise Play's code.
                                // Nothing is consumed after a failed acknowledgement.
                                if (billingResult.getResponseCode() ==
                                        BillingClient.BillingResponseCode.OK) {
                                    getCallback().onResultPaySuccessData(purchase);
                                    consumeItem(purchase, getProfileId());
                                } else if (billingResult.getResponseCode() ==
                                        BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
                                    // network fail
                                    getCallback().onFail(1024,
                                            "acknowledge network fail");
                                } else if (billingResult.getResponseCode() ==
                                        BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                                    getCallback().onFail(1024,
                                            "acknowledge network fail");
                                } else {
                                    getCallback().onFail(billingResult.getResponseCode(),
                                            billingResult.getDebugMessage());
                                }
                            }
                        });
            } else {
                // A purchase that is already acknowledged is reported and consumed directly.
                callback.onResultPaySuccessData(purchase);
                consumeItem(purchase, profileId);
            }
        }
    }

    private String getProfileId() {
        return profileId;
    }

    /**
     * An empty product id or billing type returns silently with no callback; otherwise the
     * ProductDetails path runs.
     */
    public void queryProductIfValid(String skuId, String billingType) {
        if (TextUtils.isEmpty(skuId)) {
            return;
        }
        if (TextUtils.isEmpty(billingType)) {
            return;
        }
        queryProduct(skuId, billingType);
    }
}
