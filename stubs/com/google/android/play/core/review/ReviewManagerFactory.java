/*
 * Stand-in for Play Core's ReviewManagerFactory: makes a review manager whose request and launch
 * both complete successfully at once (logged with tag "ReviewManager"); no review is shown.
 */
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.play.core.tasks.Task;

public final class ReviewManagerFactory {

    private static final String TAG = "ReviewManager";

    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                Log.i(TAG, "requestReviewFlow");
                return new Task<>(new ReviewInfo());
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                Log.i(TAG, "launchReviewFlow");
                return new Task<>(null);
            }
        };
    }
}
