/*
 * The account store: what login and init leave behind, kept in one SharedPreferences file. Every
 * getter answers "" (not null) for a value never stored; getConfig answers null before init stored
 * the remote config.
 */
package com.zaldenia.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zaldenia.sdk.bean.InitConfig;
import com.zaldenia.sdk.common.http.HttpConfig;

import java.util.UUID;

import device.UuidHolder;
import m.Logger;

public class TokenLogic {
    public static final String PREFS_NAME = "zaldenia_account";

    private static final String KEY_UID = "uid";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_BUSINESS_TOKEN = "business_token";
    private static final String KEY_FCM_TOKEN = "fcm_token";
    private static final String KEY_CONFIG = "config";

    /**
     * The device uuid made at SDK init; "" before.
     */
    public String getUuid(Context context) {
        UUID uuid = UuidHolder.getUuid();
        return uuid == null ? "" : uuid.toString();
    }

    public String getUserId(Context context) {
        return getString(context, KEY_UID);
    }

    public String getUserName(Context context) {
        return getString(context, KEY_USER_NAME);
    }

    public String getToken(Context context) {
        return getString(context, KEY_TOKEN);
    }

    public String getEmail(Context context) {
        return getString(context, KEY_EMAIL);
    }

    public String getBusinessToken(Context context) {
        return getString(context, KEY_BUSINESS_TOKEN);
    }

    /**
     * Nothing stores a push token yet, so this stays "".
     */
    public String getFcmToken(Context context) {
        return getString(context, KEY_FCM_TOKEN);
    }

    /**
     * The remote config stored at init, parsed anew on each call; null when none was stored or it
     * can't be read.
     */
    public InitConfig getConfig(Context context) {
        String json = getString(context, KEY_CONFIG);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return HttpConfig.HttpConfig.getGson().fromJson(json, InitConfig.class);
        } catch (Exception e) {
            Logger.error("config unreadable: " + e);
            return null;
        }
    }

    public void saveAccount(Context context, String uid, String token, String userName,
            String email, String businessToken) {
        getPreferences(context).edit()
                .putString(KEY_UID, uid)
                .putString(KEY_TOKEN, token)
                .putString(KEY_USER_NAME, userName)
                .putString(KEY_EMAIL, email)
                .putString(KEY_BUSINESS_TOKEN, businessToken)
                .apply();
    }

    public void saveEmail(Context context, String email) {
        getPreferences(context).edit().putString(KEY_EMAIL, email).apply();
    }

    /**
     * Keeps the init answer's data as JSON text.
     */
    public void saveConfig(Context context, String json) {
        getPreferences(context).edit().putString(KEY_CONFIG, json).apply();
    }

    /**
     * Forgets the logged-in account; the remote config stays.
     */
    public void clearAccount(Context context) {
        getPreferences(context).edit()
                .remove(KEY_UID)
                .remove(KEY_TOKEN)
                .remove(KEY_USER_NAME)
                .remove(KEY_EMAIL)
                .remove(KEY_BUSINESS_TOKEN)
                .apply();
    }

    private String getString(Context context, String key) {
        String value = getPreferences(context).getString(key, "");
        return value == null ? "" : value;
    }

    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
