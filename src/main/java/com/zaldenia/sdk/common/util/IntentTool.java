/*
 * Opens the app's Google Play page: the Play Store app through market://, else the web page.
 */
package com.zaldenia.sdk.common.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class IntentTool {
    private static final String TAG = "ZaldeNia";

    public static void doGooglePlayStoreUrl(Activity activity, String packageName) {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + packageName));
        // The market intent is tried only when some app resolves it, and ActivityNotFoundException
        // is still caught from startActivity.
        if (marketIntent.resolveActivity(activity.getPackageManager()) != null) {
            try {
                activity.startActivity(marketIntent);
                // Returns once the store has opened, so the web page is not opened as well.
                return;
            } catch (ActivityNotFoundException e) {
                Log.w(TAG, "no activity for market://: " + e);
            }
        }
        Intent webIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        try {
            activity.startActivity(webIntent);
        } catch (ActivityNotFoundException e) {
            // When nothing can open the page it is only logged, and the caller is not told.
            Log.e(TAG, "no activity for the Play Store page: " + e);
        }
    }
}
