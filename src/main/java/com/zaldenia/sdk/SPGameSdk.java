/*
 * The SDK's facade. init loads the settings and asks the server for the remote config; login shows
 * a guest-login dialog and stores the account the server answers; the other calls report the role,
 * bind an email, ask for a review, claim the pre-registration reward, open the user and member
 * pages and start purchases. Every server call goes through HttpConfig.post, whose answers arrive
 * on the main thread. The lifecycle calls keep the SDK's current activity up to date.
 */
package com.zaldenia.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.unity3d.player.UnityPlayer;
import com.zaldenia.sdk.bean.PurchasingParam;
import com.zaldenia.sdk.bean.RoleInfo;
import com.zaldenia.sdk.common.http.HttpConfig;
import com.zaldenia.sdk.common.manager.ConfigManager;
import com.zaldenia.sdk.common.mvp.view.IView;
import com.zaldenia.sdk.model.listener.IEmailBindResult;
import com.zaldenia.sdk.model.listener.ILoginListener;
import com.zaldenia.sdk.model.listener.IPlayReviews;
import com.zaldenia.sdk.model.listener.IPurchasingListener;
import com.zaldenia.sdk.model.listener.IReslutReward;
import com.zaldenia.sdk.model.listener.IRoleInfo;
import com.zaldenia.sdk.model.listener.ISPGameListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.sdk.SvCalculator;
import billing.RegisterChecker;
import device.UuidHolder;
import m.Logger;
import util.EventRecordStore;

/**
 * A one-constant enum, so all the state below belongs to the single GAME_SDK instance and is
 * shared by every caller in the process.
 */
public enum SPGameSdk {
    GAME_SDK;

    /**
     * Set by init from the activity and null before it; guest login, the retention call,
     * isEmailBind, bindEmail's save and registeredReward all read stored values through it, so
     * they depend on init having run.
     */
    private Application application;
    /**
     * The SDK's current activity or context: the one init got, then whichever onResume, onRestart
     * or onConfigurationChanged handed in last.
     */
    private Context mContext;
    /**
     * Taken from init and set on the login dialog.
     */
    private int icon;
    private UnityPlayer mUnityPlayer;
    /**
     * Stored by setRoleInfo and only sent when reportRoleData is called; null until then.
     */
    private RoleInfo roleInfo;
    /**
     * The listener of the last login call; logOut reports to it.
     */
    private ILoginListener loginListener;

    /**
     * These helpers are made on first use, by their getters or, for registerChecker, by
     * registeredReward, and kept afterwards; onDestroy closes the billing ones only if they exist.
     */
    private TokenLogic tokenLogic;
    private SPGameSdkLogic spGameSdkLogic;
    private SvCalculator svCalculator;
    private PurchasingLogic purchasingLogic;
    private RegisterChecker registerChecker;

    /**
     * application, mContext and icon are stored before the settings check, so they stay set even
     * when init fails there.
     */
    public void init(Activity activity, int icon, ISPGameListener listener) {
        this.application = activity.getApplication();
        this.mContext = activity;
        this.icon = icon;
        // A failed settings load reports failInit and stops before the device id, the install
        // event and the server call, none of which happen then.
        if (!ConfigManager.CONFIG_MANAGER.init(activity)) {
            Logger.error("init fail: settings missing");
            listener.failInit();
            return;
        }
        UuidHolder.init(activity);
        SPGameEvent.SPEVENT.sdkInstall(activity);
        // The remote config request carries no parameters; its answer comes back through a
        // ServerAnswer tied to the init path.
        HttpConfig.HttpConfig.post("init", new HashMap<String, Object>(), new ServerAnswer("init") {
            @Override
            void success(JsonObject data) {
                // The data object is saved as JSON text; when the answer has no object,
                // ServerAnswer passes an empty one, so "{}" is saved.
                getTokenLogic().saveConfig(application, HttpConfig.HttpConfig.getGson().toJson(data));
                Logger.log(new Object[]{"init success"});
                listener.successInit();
            }

            @Override
            void fail() {
                // Every failing answer kind, a non-200 code, an unreadable answer or no network,
                // reaches the host as failInit.
                listener.failInit();
            }
        }, "init");
    }

    public void setmUnityPlayer(UnityPlayer mUnityPlayer) {
        this.mUnityPlayer = mUnityPlayer;
    }

    public Application getApplication() {
        return application;
    }

    public Context getmContext() {
        return mContext;
    }

    public TokenLogic getTokenLogic() {
        if (tokenLogic == null) {
            tokenLogic = new TokenLogic();
        }
        return tokenLogic;
    }

    public SPGameSdkLogic getSpGameSdkLogic() {
        if (spGameSdkLogic == null) {
            spGameSdkLogic = new SPGameSdkLogic();
        }
        return spGameSdkLogic;
    }

    public SvCalculator getParamsEncryptionUtils() {
        if (svCalculator == null) {
            svCalculator = new SvCalculator();
        }
        return svCalculator;
    }

    public PurchasingLogic getPurchasingLogic() {
        if (purchasingLogic == null) {
            purchasingLogic = new PurchasingLogic();
        }
        return purchasingLogic;
    }

    /**
     * A dialog with a guest-login and a close button; it can't be dismissed otherwise.
     */
    public void login(Activity activity, ILoginListener listener) {
        // Kept before the dialog opens, so logOut reports to the listener of the latest login call
        // even when that login was closed or failed.
        this.loginListener = listener;
        SPGameEvent.SPEVENT.gameOpenRegisterPage(activity);
        // Because back or a touch outside can't dismiss it, the flow ends through one of its two
        // buttons.
        new AlertDialog.Builder(activity)
                .setIcon(icon)
                .setTitle("Login")
                .setCancelable(false)
                .setPositiveButton("Guest login", (dialog, which) -> guestLogin(listener))
                .setNegativeButton("Close", (dialog, which) -> {
                    Logger.log(new Object[]{"login closed"});
                    listener.loginClose();
                })
                .show();
    }

    private void guestLogin(ILoginListener listener) {
        Map<String, Object> params = new HashMap<>();
        // The device id is read through application, so guest login needs init to have run first.
        params.put("uuid", getTokenLogic().getUuid(application));
        params.put("login_type", "guest");
        HttpConfig.HttpConfig.post("login", params, new ServerAnswer("login") {
            @Override
            void success(JsonObject data) {
                // text turns a missing or null field into "", so an answer without uid or token
                // still saves an account and reports success, with empty values.
                String uid = text(data, "uid");
                String token = text(data, "token");
                getTokenLogic().saveAccount(application, uid, token, text(data, "user_name"),
                        text(data, "email"), text(data, "business_token"));
                Logger.log(new Object[]{"login success", uid});
                SPGameEvent.SPEVENT.afLogin("guest");
                // The registration event needs is_new present, non-null and equal to 1; for
                // example is_new 0 or a missing field sends only the login event.
                if (data.has("is_new") && !data.get("is_new").isJsonNull()
                        && data.get("is_new").getAsInt() == 1) {
                    SPGameEvent.SPEVENT.afCompleteRegistration("guest");
                }
                listener.loginSuccess(uid, token);
            }

            @Override
            void fail() {
                listener.loginFail();
            }
        }, "login");
    }

    /**
     * Clears the stored account before telling the listener; there is no server call, and without
     * an earlier login call nothing is reported.
     */
    public void logOut(Activity activity) {
        getTokenLogic().clearAccount(activity);
        Logger.log(new Object[]{"logout"});
        if (loginListener != null) {
            loginListener.logOut();
        }
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    /**
     * Reports the role stored by setRoleInfo.
     */
    public void reportRoleData(IRoleInfo iRoleInfo) {
        // Without a role from setRoleInfo the failure is reported at once and no request is sent.
        if (roleInfo == null) {
            Logger.warn("reportRoleData: no role set");
            iRoleInfo.roleinfoFailResult();
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("server_id", roleInfo.getServer_id());
        params.put("server_name", roleInfo.getServer_name());
        params.put("role_level", roleInfo.getRole_level());
        params.put("role_name", roleInfo.getRole_name());
        params.put("role_id", roleInfo.getRole_id());
        // All six fields are sent as stored, without checks here.
        params.put("type", roleInfo.getType());
        HttpConfig.HttpConfig.post("role", params, new ServerAnswer("role") {
            @Override
            void success(JsonObject data) {
                iRoleInfo.roleInfoSuccessResult();
            }

            @Override
            void fail() {
                iRoleInfo.roleinfoFailResult();
            }
        }, "role");
    }

    /**
     * Tells the server the user came back (retention); the answer is only logged.
     */
    public void loginHistroy() {
        // The uid comes from SPGameSdkLogic through application, not from TokenLogic as in
        // openPage.
        Map<String, Object> params = new HashMap<>();
        params.put("uid", getSpGameSdkLogic().getUid(application));
        HttpConfig.HttpConfig.post("login_history", params, new ServerAnswer("login_history") {
            @Override
            void success(JsonObject data) {
                Logger.log(new Object[]{"login_history success"});
            }

            @Override
            void fail() {
                Logger.warn("login_history fail");
            }
        }, "login_history");
    }

    /**
     * True when TokenLogic holds a non-empty email for the application; bindEmail saves one only
     * after a successful server answer.
     */
    public boolean isEmailBind() {
        return !TextUtils.isEmpty(getTokenLogic().getEmail(application));
    }

    /**
     * A dialog with one email field; Bind checks it and sends it, Cancel fails.
     */
    public void openEmailBind(Activity activity, IEmailBindResult result) {
        final EditText editText = new EditText(activity);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        editText.setHint("Email");
        new AlertDialog.Builder(activity)
                .setTitle("Bind email")
                .setView(editText)
                .setCancelable(false)
                .setPositiveButton("Bind", (dialog, which) -> {
                    // The text is trimmed first, so surrounding spaces neither fail the check nor
                    // reach the server.
                    String email = editText.getText().toString().trim();
                    // An empty or malformed address shows a toast and reports failure without a
                    // request; the dialog still closes, so another try needs a new openEmailBind
                    // call.
                    if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                        Toast.makeText(activity, "Please enter a valid email", Toast.LENGTH_SHORT).show();
                        result.resultBindEmailFail();
                        return;
                    }
                    bindEmail(email, result);
                })
                .setNegativeButton("Cancel", (dialog, which) -> result.resultBindEmailFail())
                .show();
    }

    private void bindEmail(String email, IEmailBindResult result) {
        Map<String, Object> params = new HashMap<>();
        params.put("email", email);
        HttpConfig.HttpConfig.post("bind_email", params, new ServerAnswer("bind_email") {
            @Override
            void success(JsonObject data) {
                // The email is stored only after a 200 answer, which is what lets isEmailBind turn
                // true.
                getTokenLogic().saveEmail(application, email);
                result.resultBindEmailSuccess();
            }

            @Override
            void fail() {
                result.resultBindEmailFail();
            }
        }, "bind_email");
    }

    public void playReviews(Activity activity, IPlayReviews reviews) {
        // A new PlayReviewHelper is made for each request; nothing is kept between calls.
        new PlayReviewHelper().requestReview(activity, reviews);
    }

    /**
     * Once the device is known to hold no pre-registration purchase ("check_pre_register"), this
     * does nothing; otherwise each reported purchase is claimed with POST "reward".
     */
    public void registeredReward(IReslutReward reslutReward) {
        Context context = application;
        // A stored check_pre_register flag ends the call without any callback, so the host hears
        // nothing in that case.
        if (EventRecordStore.getBoolean(context, "check_pre_register")) {
            Logger.log(new Object[]{"registeredReward: not a pre-registered user"});
            return;
        }
        // One checker is kept and reused across calls, so onDestroy can close it.
        if (registerChecker == null) {
            registerChecker = new RegisterChecker();
        }
        registerChecker.checkRegistration(context, new RegisterChecker.RegisterCallback() {
            @Override
            public void onPurchaseChecked(boolean hasAppDownloadedBefore, Purchase purchase) {
                List<String> products = purchase.getProducts();
                Map<String, Object> params = new HashMap<>();
                params.put("purchase_token", purchase.getPurchaseToken());
                // Only the first product is sent; a null or empty list sends "" instead.
                params.put("product_id", products == null || products.isEmpty() ? "" : products.get(0));
                HttpConfig.HttpConfig.post("reward", params, new ServerAnswer("reward") {
                    @Override
                    void success(JsonObject data) {
                        reslutReward.reslutSuccess();
                    }

                    @Override
                    void fail() {
                        // A failed claim is only logged; reslutReward hears only of success, and a
                        // failed check likewise ends in a log line.
                        Logger.warn("reward fail");
                    }
                }, "reward");
            }

            @Override
            public void onCheckFailed() {
                Logger.warn("registeredReward: check failed");
            }
        });
    }

    public void openUser(Activity activity) {
        openPage(activity, HttpConfig.HttpConfig.getUserCenterUrl());
    }

    public void openMemberCenter(Activity activity) {
        openPage(activity, HttpConfig.HttpConfig.getMemberCenterUrl());
    }

    /**
     * Opens page?uid=…&token=… of the logged-in account in a browser.
     */
    private void openPage(Activity activity, String page) {
        // Both values are URL-encoded as UTF-8; for example a token a/b= goes out as a%2Fb%3D and
        // a space becomes +.
        String url = page + "?uid=" + encode(getTokenLogic().getUserId(activity))
                + "&token=" + encode(getTokenLogic().getToken(activity));
        Logger.log(new Object[]{"open", url});
        // With no app to handle the view intent the error is logged and the call returns normally.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Logger.error("no browser for " + url);
        }
    }

    private static String encode(String value) {
        try {
            // UTF-8 is a charset every Java platform must support, so the fallback to the raw
            // value is only there for the checked exception.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    public void purchasing(Activity activity, PurchasingParam param, IPurchasingListener listener) {
        // All purchase state lives in the one PurchasingLogic kept by the getter, so a new call
        // replaces the previous call's parameters and listener.
        getPurchasingLogic().purchasing(activity, param, listener);
    }

    /**
     * Makes the context the current one; a logged-in user's unconsumed purchases are made up.
     */
    public void onResume(Context context) {
        // The new context becomes current before anything else, even when no check follows.
        this.mContext = context;
        Logger.log(new Object[]{"onResume"});
        // Unconsumed purchases are made up only for a logged-in user, meaning a non-empty uid, and
        // only when the context is an Activity; for example a resume before login does nothing
        // more.
        if (!TextUtils.isEmpty(getSpGameSdkLogic().getUid(context)) && context instanceof Activity) {
            getPurchasingLogic().checkUnconsumed((Activity) context);
        }
    }

    public void onRestart(Context context) {
        this.mContext = context;
        Logger.log(new Object[]{"onRestart"});
    }

    public void onConfigurationChanged(Activity activity) {
        this.mContext = activity;
        Logger.log(new Object[]{"onConfigurationChanged"});
    }

    /**
     * Closes the billing connections.
     */
    public void onDestroy() {
        // Only helpers already made are closed; the fields keep their objects afterwards.
        Logger.log(new Object[]{"onDestroy"});
        if (purchasingLogic != null) {
            purchasingLogic.close();
        }
        if (registerChecker != null) {
            registerChecker.close();
        }
    }

    /**
     * onStart, onStop, onPause and onActivityResult only log; they change no state here.
     */
    public void onStart() {
        Logger.log(new Object[]{"onStart"});
    }

    public void onStop() {
        Logger.log(new Object[]{"onStop"});
    }

    public void onPause() {
        Logger.log(new Object[]{"onPause"});
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log(new Object[]{"onActivityResult", requestCode, resultCode});
    }

    /**
     * A missing key or JSON null gives ""; otherwise the value's text, so a numeric uid such as
     * 123 becomes "123".
     */
    private static String text(JsonObject data, String key) {
        if (!data.has(key) || data.get(key).isJsonNull()) {
            return "";
        }
        return data.get(key).getAsString();
    }

    /**
     * The answer of one server call: code 200 gives success with the data object (empty when the
     * answer has none); another code, an unreadable answer or no network gives fail.
     */
    private abstract static class ServerAnswer implements IView {
        /**
         * Names the call in log lines; the cancelCode the answer methods get is not used here.
         */
        private final String path;

        ServerAnswer(String path) {
            this.path = path;
        }

        abstract void success(JsonObject data);

        abstract void fail();

        @Override
        public void dismissDialog() {

        }

        @Override
        public void onCompleted(String data) {

        }

        @Override
        public void noNetwork(String cancelCode) {
            // No network and an error answer both end in fail, after a warning naming the path.
            Logger.warn(path + " no network");
            fail();
        }

        @Override
        public void failData(int errorCode, String message, String cancelCode) {
            Logger.warn(path + " fail " + errorCode + " " + message);
            fail();
        }

        @Override
        public void onSuccueesData(int code, String message, Object data, String cancelCode) {
            // Any code other than 200, such as 401, logs its text from CodeType, here "not logged
            // in or token invalid", and goes to fail.
            if (code != 200) {
                Logger.error(path + ": " + CodeType.COMMON_TYPE.getCodeType(code));
                fail();
                return;
            }
            // Data that is not a JSON object, such as null or an array, still counts as success
            // and gives an empty object, so success code can read fields through text without
            // checks.
            if (data instanceof JsonElement && ((JsonElement) data).isJsonObject()) {
                success(((JsonElement) data).getAsJsonObject());
            } else {
                success(new JsonObject());
            }
        }
    }
}
