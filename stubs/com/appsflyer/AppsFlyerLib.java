/*
 * Stand-in for the AppsFlyer SDK: an ad attribution service that can't be had here; it logs
 * (tag "AppsFlyer") each event and answers success.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.Map;
import java.util.UUID;

public final class AppsFlyerLib {

    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private static final String UID = UUID.randomUUID().toString();

    private volatile String customerUserId;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /** A random id made once per process. */
    public String getAppsFlyerUID(Context context) {
        return UID;
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
        Log.i(TAG, "setCustomerUserId " + id);
    }

    public void logEvent(Context context, String name, Map<String, Object> values,
            AppsFlyerRequestListener listener) {
        Log.i(TAG, "logEvent " + name + " " + values + " customerUserId=" + customerUserId);
        if (listener != null) {
            listener.onSuccess();
        }
    }
}
