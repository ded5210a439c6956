/*
 * The purchase flow: POST "order" gives the SDK's order id; one ProductBillingManager, carrying
 * that id as the purchase's profile id, connects to Play and buys the goods; the paid purchase is
 * sent to POST "verify". Purchases the manager consumes that this flow did not just pay (left
 * unconsumed by an earlier session) are sent to "verify" as make-up orders. Server answers come
 * back through IView and are told apart by their cancelCode.
 */
package com.zaldenia.sdk;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.Purchase;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zaldenia.sdk.bean.PurchasingParam;
import com.zaldenia.sdk.common.http.HttpConfig;
import com.zaldenia.sdk.common.manager.ConfigManager;
import com.zaldenia.sdk.common.mvp.view.IView;
import com.zaldenia.sdk.model.listener.IPurchasingListener;

import java.util.HashMap;
import java.util.Map;

import billing.ProductBillingManager;
import billing.PurchaseCallback;
import m.Logger;

public class PurchasingLogic implements PurchaseCallback, IView {
    private static final String CODE_ORDER = "order";
    private static final String CODE_VERIFY = "verify";
    private static final String CODE_MAKE_UP = "make_up";

    /**
     * Made once, on the first purchase or the first unconsumed check.
     */
    private ProductBillingManager billingManager;
    /**
     * The listener of the last purchasing call; make-up results go to it too.
     */
    private IPurchasingListener listener;
    private PurchasingParam purchasingParam;
    private Activity activity;
    private String orderId = "";
    /**
     * True from the order answer until the billing connection is up and the goods are queried.
     */
    private boolean purchaseWaiting = false;
    /**
     * Token of the purchase this flow just paid, so its consumption is not taken as a make-up.
     */
    private String paidToken;

    /**
     * The google_public_key setting.
     */
    public String getPublicKey(Activity activity) {
        return ConfigManager.CONFIG_MANAGER.getSdkParam().getGooglePublicKey();
    }

    public void purchasing(Activity activity, PurchasingParam param, IPurchasingListener listener) {
        this.activity = activity;
        this.purchasingParam = param;
        this.listener = listener;
        Map<String, Object> params = new HashMap<>();
        params.put("amount", param.getAmount());
        params.put("game_order_id", param.getGame_order_id());
        params.put("game_role_id", param.getGame_role_id());
        params.put("game_role_name", param.getGame_role_name());
        params.put("game_role_level", param.getGame_role_level());
        params.put("goods_id", param.getGoods_id());
        params.put("goods_name", param.getGoods_name());
        params.put("server_id", param.getServer_id());
        params.put("server_name", param.getServer_name());
        params.put("extension", param.getExtension());
        Logger.log(new Object[]{"purchasing order", param.getGoods_id()});
        HttpConfig.HttpConfig.post("order", params, this, CODE_ORDER);
    }

    /**
     * Connects with no purchase waiting; the manager consumes what the account still owns, and
     * each consumed purchase comes back through onResultSuccessData as a make-up.
     */
    public void checkUnconsumed(Activity activity) {
        purchaseWaiting = false;
        Logger.log(new Object[]{"check unconsumed purchases"});
        getBillingManager().init(activity, this);
    }

    public void close() {
        if (billingManager != null) {
            billingManager.close();
        }
    }

    private ProductBillingManager getBillingManager() {
        if (billingManager == null) {
            billingManager = new ProductBillingManager();
        }
        return billingManager;
    }

    @Override
    public void onInitBillingSuccess() {
        if (purchaseWaiting) {
            purchaseWaiting = false;
            Logger.log(new Object[]{"billing ready, query", purchasingParam.getGoods_id()});
            getBillingManager().queryProductIfValid(purchasingParam.getGoods_id(), "0");
        }
    }

    @Override
    public void onUpdateCheckDone() {
        Logger.log(new Object[]{"purchase update check done"});
    }

    @Override
    public void onFail(int code, String msg) {
        purchaseWaiting = false;
        Logger.warn("purchase fail " + code + " " + msg);
        if (listener != null) {
            listener.fail();
        }
    }

    @Override
    public void onResultPaySuccessData(Purchase purchase) {
        paidToken = purchase.getPurchaseToken();
        Logger.log(new Object[]{"paid, verify order", orderId});
        verify(orderId, purchase, CODE_VERIFY);
    }

    @Override
    public void onResultSuccessData(Purchase purchase) {
        if (purchase.getPurchaseToken() != null && TextUtils.equals(purchase.getPurchaseToken(), paidToken)) {
            Logger.log(new Object[]{"consumed the purchase just paid"});
            return;
        }
        // 补单: a purchase left from before, its order id is the profile id it was bought with
        AccountIdentifiers identifiers = purchase.getAccountIdentifiers();
        String makeUpOrderId = identifiers == null || identifiers.getObfuscatedProfileId() == null
                ? "" : identifiers.getObfuscatedProfileId();
        Logger.log(new Object[]{"make-up order", makeUpOrderId});
        verify(makeUpOrderId, purchase, CODE_MAKE_UP);
    }

    private void verify(String orderId, Purchase purchase, String cancelCode) {
        Map<String, Object> params = new HashMap<>();
        params.put("order_id", orderId);
        params.put("purchase_data", purchase.getOriginalJson());
        params.put("signature", purchase.getSignature());
        HttpConfig.HttpConfig.post("verify", params, this, cancelCode);
    }

    /**
     * One server answer: ok is a code 200; data is the answer's data (JsonNull when absent).
     */
    private void onAnswer(String cancelCode, boolean ok, Object data) {
        if (CODE_ORDER.equals(cancelCode)) {
            if (ok) {
                orderId = orderIdOf(data);
                Logger.log(new Object[]{"order id", orderId});
                purchaseWaiting = true;
                getBillingManager().setProfileId(orderId);
                getBillingManager().init(activity, this);
            } else if (listener != null) {
                listener.fail();
            }
        } else if (CODE_VERIFY.equals(cancelCode)) {
            if (listener != null) {
                if (ok) {
                    listener.success();
                } else {
                    listener.fail();
                }
            }
        } else if (CODE_MAKE_UP.equals(cancelCode)) {
            if (listener != null) {
                if (ok) {
                    listener.makeUpsuccess();
                } else {
                    listener.makeUpFail();
                }
            } else {
                Logger.log(new Object[]{"make-up", ok ? "success" : "fail"});
            }
        }
    }

    private static String orderIdOf(Object data) {
        if (data instanceof JsonElement && ((JsonElement) data).isJsonObject()) {
            JsonObject object = ((JsonElement) data).getAsJsonObject();
            if (object.has("order_id") && !object.get("order_id").isJsonNull()) {
                return object.get("order_id").getAsString();
            }
        }
        return "";
    }

    @Override
    public void dismissDialog() {

    }

    @Override
    public void onCompleted(String data) {

    }

    @Override
    public void noNetwork(String cancelCode) {
        Logger.warn(cancelCode + " no network");
        onAnswer(cancelCode, false, null);
    }

    @Override
    public void failData(int errorCode, String message, String cancelCode) {
        Logger.warn(cancelCode + " fail " + errorCode + " " + message);
        onAnswer(cancelCode, false, null);
    }

    @Override
    public void onSuccueesData(int code, String message, Object data, String cancelCode) {
        if (code != 200) {
            Logger.error(cancelCode + ": " + CodeType.COMMON_TYPE.getCodeType(code));
        }
        onAnswer(cancelCode, code == 200, data);
    }
}
