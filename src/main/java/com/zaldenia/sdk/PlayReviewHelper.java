/*
 * Asks the user to rate the app through the Play in-app review flow and reports the outcome to an
 * IPlayReviews callback. The review request and the launch run as two chained tasks, and a failure
 * at either step calls reviewFail. On API levels below 22, the app's Play Store page is opened
 * instead.
 */
package com.zaldenia.sdk;

import android.app.Activity;
import android.os.Build;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.zaldenia.sdk.common.util.IntentTool;
import com.zaldenia.sdk.model.listener.IPlayReviews;

import m.Logger;

public class PlayReviewHelper {

    public void requestReview(Activity activity, IPlayReviews reviews) {
        // Either argument being null ends the call silently, without any callback.
        if (reviews == null) {
            return;
        }
        if (activity == null) {
            return;
        }
        // 低版本系统直接跳转到应用商店页面
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            Logger.log(new Object[]{"playReviews success"});
            IntentTool.doGooglePlayStoreUrl(activity, activity.getPackageName());
            // The store fallback reports success once the page is opened, without knowing whether
            // the user left a rating.
            reviews.reviewSuccess();
            return;
        }
        Logger.log(new Object[]{"playReviews"});
        ReviewManager manager = ReviewManagerFactory.create(activity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                // reviewSuccess follows successful completion of the launch task; a failure to
                // launch calls reviewFail.
                flow.addOnCompleteListener(task2 -> {
                    if (task2.isSuccessful()) {
                        if (reviews != null) {
                            Logger.log(new Object[]{"playReviews success"});
                            reviews.reviewSuccess();
                        }
                    } else {
                        if (reviews != null) {
                            Logger.log(new Object[]{"playReviews fail"});
                            reviews.reviewFail();
                        }
                    }
                });
            } else {
                if (reviews != null) {
                    Logger.log(new Object[]{"playReviews fail"});
                    reviews.reviewFail();
                }
            }
        });
    }
}
