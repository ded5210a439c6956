/*
 * Stand-in for Firebase Analytics: an analytics service that can't be had here; it only logs
 * (tag "FirebaseAnalytics") what it is given.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    public static final class Event {
        public static final String PURCHASE = "purchase";
        public static final String LEVEL_UP = "level_up";
        public static final String SIGN_UP = "sign_up";
        public static final String TUTORIAL_COMPLETE = "tutorial_complete";
        public static final String UNLOCK_ACHIEVEMENT = "unlock_achievement";
        public static final String LOGIN = "login";
        public static final String EARN_VIRTUAL_CURRENCY = "earn_virtual_currency";

        private Event() {
        }
    }

    public static final class Param {
        public static final String CURRENCY = "currency";
        public static final String VALUE = "value";

        private Param() {
        }
    }

    private FirebaseAnalytics() {
    }

    /**
     * The context is ignored in this stub, unlike Firebase Analytics, which uses it to reach the
     * app's Firebase setup.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setUserId(String userId) {
        Log.i(TAG, "setUserId " + userId);
    }

    /** Logs "logEvent <name> {key=value, ...}", keys in sorted order. */
    public void logEvent(String name, Bundle params) {
        Map<String, Object> pairs = new TreeMap<>();
        if (params != null) {
            for (String key : params.keySet()) {
                pairs.put(key, params.get(key));
            }
        }
        Log.i(TAG, "logEvent " + name + " " + pairs);
    }
}
