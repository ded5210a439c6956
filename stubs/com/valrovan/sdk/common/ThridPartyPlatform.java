/*
 * Stand-in for the fusion host's ThridPartyPlatform: the contract a channel platform such as
 * SpGamePlatform fulfils, plus the host's login hand-over and payment start.
 */
package com.valrovan.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.vo.GameRoleBean;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Properties;

public abstract class ThridPartyPlatform {

    private static final String TAG = "ThridPartyPlatform";

    public abstract void onCreate(Activity activity);

    public abstract void init(Activity activity, Properties properties,
            CallbackHandler.OnInitListener initListener);

    public abstract void login(Activity activity);

    public abstract void logout(Activity activity);

    public abstract void exit(Activity activity, CallbackHandler.OnExitListener exitListener);

    public abstract void setRoleData(Context context, GameRoleBean roleBean);

    public abstract void onStop(Activity activity);

    public abstract void onDestroy(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onStart(Activity activity);

    public abstract void onRestart(Activity activity);

    public abstract void onNewIntent(Intent intent);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void onConfigurationChanged(Configuration newConfig);

    protected abstract JSONObject getLoginParam(String... params) throws JSONException;

    protected abstract void parseOrderAndPay(Context context, JsonObject jsonObject,
            CallbackHandler.OnChargeListener onChargeListener);

    public abstract Object invokeMethod(Activity activity, String method, String json);

    /**
     * The platform's login is done: getLoginParam(params) goes to the game as the login result.
     */
    protected void doFusionSdkLogin(Activity activity, String... params) {
        try {
            CallbackHandler.onLoginSuccess(getLoginParam(params));
        } catch (JSONException e) {
            Log.e(TAG, "login param failed: " + e);
        }
    }

    /** How the host starts a payment: the order JSON is parsed and handed to parseOrderAndPay. */
    public void pay(Context context, String orderJson,
            CallbackHandler.OnChargeListener listener) {
        Log.i(TAG, "pay " + orderJson);
        parseOrderAndPay(context, JsonParser.parseString(orderJson).getAsJsonObject(), listener);
    }
}
