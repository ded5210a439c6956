/*
 * Remembers which once-only events were already sent, as boolean flags in the SDK's event-record
 * SharedPreferences file (shared with util.EventRecordStore).
 */
package m;

import android.content.Context;
import android.content.SharedPreferences;

public class EventRecordStore {
    public static final String PREFS_NAME = "zaldenia_event_record";

    public static boolean isRecorded(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }

    public static void markRecorded(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
