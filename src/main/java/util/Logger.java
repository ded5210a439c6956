/*
 * Log lines of the billing code: log writes one message, logAll joins its parts with spaces; both
 * go to android.util.Log under one tag.
 */
package util;

import android.util.Log;

public class Logger {
    public static final String TAG = "ZaldeNia";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logAll(Object[] parts) {
        StringBuilder builder = new StringBuilder();
        if (parts != null) {
            for (int i = 0; i < parts.length; i++) {
                if (i > 0) {
                    builder.append(" ");
                }
                builder.append(parts[i]);
            }
        }
        Log.d(TAG, builder.toString());
    }
}
