/*
 * Wraps two Google Play actions for an Activity: the in-app review flow and opening the app's
 * store page. googleReview first requests ReviewInfo asynchronously and, only when that task
 * succeeds, launches the flow and reports back through the GoatIDispatcher. gotoMarket tries the
 * store app first and then a web link.
 */
package com.velsavik.sdk.store;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.velsavik.sdk.bean.None;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherManager;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

public class StoreKit {

    private void launchReviewFlow(Activity activity, ReviewManager manager, ReviewInfo reviewInfo, GoatIDispatcher<None> goatIDispatcher) {
        // The complete listener runs whether or not the flow succeeded, so success is always
        // reported once the flow ends.
        manager.launchReviewFlow(activity, reviewInfo).addOnCompleteListener(task -> {

            GoatIDispatcherManager.getInstance().onSuccess(goatIDispatcher, "GoogleReview Successful", new None());
            Log.d("GoogleReview", "GoogleReview Successful");

        });
    }

    public void googleReview(Activity activity, GoatIDispatcher<None> dispatcher) {
        //首先new一个ReviewManager
        ReviewManager manager = ReviewManagerFactory.create(activity);

        //做success判断
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            // A failed request reports onError and never reaches launchReviewFlow, so the
            // dispatcher receives exactly one callback either way.
            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = task.getResult();
                launchReviewFlow(activity, manager, reviewInfo, dispatcher);
            } else {
                GoatIDispatcherManager.getInstance().onError(dispatcher, new Exception("Connection failed"));
                Log.d("GoogleReview", "Connection failed");
            }
        });
    }


    @SuppressLint("QueryPermissionsNeeded")
    public void gotoMarket(Activity activity, String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Pinned to the store app's package; if no activity resolves, the branch below opens
            // the web page instead.
            intent.setPackage("com.android.vending");
            // This URI uses the packageName argument, as does the web fallback.
            intent.setData(Uri.parse("market://details?id=" + packageName));
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
            } else {
                //谷歌商店没有安装
                Intent intent1 = new Intent(Intent.ACTION_VIEW);
                intent1.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                if (intent1.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(intent1);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
