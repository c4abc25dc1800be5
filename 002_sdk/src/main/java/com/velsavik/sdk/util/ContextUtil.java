/*
 * Keeps the application context and, through lifecycle callbacks, the last activity created or
 * resumed, held weakly so it can still be collected. Before init, only setTopActivity (via
 * AppInfoUtil.setupActivity) sets the top activity, and nothing clears it.
 */
package com.velsavik.sdk.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Holds the application context and follows the app's activities, so that the activity on top
 * can be found later (AppInfoUtil.getTopActivity).
 */
public class ContextUtil {

    private static Context appContext;

    private static WeakReference<Activity> topActivity;

    public static void init(Context context) {
        // Null is ignored and repeat calls stop here, so the callbacks are registered once.
        if (context == null || appContext != null) {
            return;
        }
        appContext = context.getApplicationContext();
        ((Application) appContext).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                setTopActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Resuming also sets it, so returning to an earlier activity makes it the top
                // again.
                setTopActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Only the current top is cleared; destroying a background activity changes
                // nothing.
                if (getTopActivity() == activity) {
                    topActivity = null;
                }
            }
        });
    }

    static Activity getTopActivity() {
        // Null before any activity is recorded, after the top is destroyed, or once it is
        // collected.
        return topActivity == null ? null : topActivity.get();
    }

    static void setTopActivity(Activity activity) {
        topActivity = new WeakReference<>(activity);
    }
}
