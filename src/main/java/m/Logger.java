/*
 * Log lines of the SDK core: log joins its parts with spaces; everything goes to android.util.Log
 * under one tag.
 */
package m;

import android.util.Log;

public class Logger {
    public static final String TAG = "ZaldeNia";

    public static void log(Object[] parts) {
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

    public static void warn(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
