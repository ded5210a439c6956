/*
 * Log lines of the billing code: log writes one message, logAll joins its parts as m.Logger does;
 * both go to android.util.Log under the SDK's tag.
 */
package util;

import android.util.Log;

public class Logger {
    public static final String TAG = m.Logger.TAG;

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logAll(Object[] parts) {
        m.Logger.log(parts);
    }
}
