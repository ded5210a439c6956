/*
 * Log lines of the request and upload code, written to android.util.Log: info and verbose under the
 * caller's tag, debug under the SDK's tag.
 */
package utils;

import android.util.Log;

public class Logger {
    public static final String TAG = "ZaldeNia";

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
