/*
 * Stand-in for the fusion host's CallbackHandler: what the game would receive from the platform
 * is logged (tag "CallbackHandler") and kept in `received`, one readable line each.
 */
package com.valrovan.sdk.open;

import android.util.Log;

import com.valrovan.sdk.vo.PayResult;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CallbackHandler {

    private static final String TAG = "CallbackHandler";

    /** Lines such as "login {...}", "logout", "compat <method> {...}", oldest first. */
    public static final List<String> received =
            Collections.synchronizedList(new ArrayList<String>());

    public interface OnInitListener {
        void onSuccess();

        void onFailure(int code, String msg);
    }

    public interface OnExitListener {
        void onGameExit();
    }

    public interface OnChargeListener {
        void onSuccess(PayResult result);
    }

    private CallbackHandler() {
    }

    /** The platform's login result, handed on by ThridPartyPlatform.doFusionSdkLogin. */
    public static void onLoginSuccess(JSONObject data) {
        keep("login " + data);
    }

    public static void onLogoutSuccess() {
        keep("logout");
    }

    public static void compatCallback(String platform, String className, String method,
            JSONObject data) {
        Log.i(TAG, "compat from " + platform + "/" + className);
        keep("compat " + method + " " + data);
    }

    public static void clear() {
        received.clear();
    }

    private static void keep(String line) {
        Log.i(TAG, line);
        received.add(line);
    }
}
