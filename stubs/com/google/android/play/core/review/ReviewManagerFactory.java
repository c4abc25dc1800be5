/*
 * Stand-in for Play Core 1.x com.google.android.play.core.review.ReviewManagerFactory, with the
 * Play Store's in-app review service behind it: a review flow can always be requested, and
 * launching it completes once the (here empty) review card is done, as Play does without telling
 * whether the user reviewed.
 */
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

public class ReviewManagerFactory {

    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                return new DoneTask<ReviewInfo>(true, new ReviewInfo() {
                });
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                return new DoneTask<Void>(reviewInfo != null, null);
            }
        };
    }

    private static class DoneTask<T> extends Task<T> {
        private final boolean successful;
        private final T result;

        DoneTask(boolean successful, T result) {
            this.successful = successful;
            this.result = result;
        }

        @Override
        public boolean isSuccessful() {
            return successful;
        }

        @Override
        public T getResult() {
            if (!successful) {
                throw new IllegalStateException("Task failed");
            }
            return result;
        }

        @Override
        public Task<T> addOnCompleteListener(final OnCompleteListener<T> listener) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
            return this;
        }
    }
}
