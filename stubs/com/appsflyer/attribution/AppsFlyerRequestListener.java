/*
 * Stand-in for AppsFlyer's AppsFlyerRequestListener: how an event's sending reports.
 */
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int code, String message);
}
