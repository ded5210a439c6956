/*
 * Boolean flags of the billing code (such as "check_pre_register"), kept in the same
 * SharedPreferences file as m.EventRecordStore.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

public class EventRecordStore {
    public static final String PREFS_NAME = m.EventRecordStore.PREFS_NAME;

    public static void putBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
