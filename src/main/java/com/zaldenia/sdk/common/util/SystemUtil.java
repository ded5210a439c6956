/*
 * Device facts sent with SDK requests: the locale's language tag, the serial number and the
 * country code (SIM, else network, else locale).
 */
package com.zaldenia.sdk.common.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;

public class SystemUtil {
    private static final String TAG = "ZaldeNia";

    /**
     * The language tag of the context's current locale, such as "en-US".
     */
    public static String getLocaleLanguage(Context context) {
        return getLocale(context).toLanguageTag();
    }

    /**
     * The device serial, or "" when it cannot be read (apps without READ_PRIVILEGED_PHONE_STATE
     * get "unknown" or a SecurityException on recent Android versions).
     */
    public static String getSerialnum() {
        String serial = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                serial = Build.getSerial();
            }
        } catch (Exception e) {
            Log.w(TAG, "getSerial failed: " + e);
        }
        if (TextUtils.isEmpty(serial)) {
            serial = Build.SERIAL;
        }
        return serial == null ? "" : serial;
    }

    /**
     * Upper-case country code: the SIM's, else the network's, else the locale's; "" if none.
     */
    public static String getCountryZipCode(Context context) {
        String country = null;
        try {
            TelephonyManager manager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null) {
                country = manager.getSimCountryIso();
                if (TextUtils.isEmpty(country)) {
                    country = manager.getNetworkCountryIso();
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "country from TelephonyManager failed: " + e);
        }
        if (TextUtils.isEmpty(country)) {
            country = getLocale(context).getCountry();
        }
        return country == null ? "" : country.toUpperCase(Locale.US);
    }

    private static Locale getLocale(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.getResources().getConfiguration().getLocales().get(0);
        }
        return context.getResources().getConfiguration().locale;
    }
}
