/*
 * The shared CREATE instance is updated on activity create, start and resume, so the latest of
 * those activities becomes current. Pause, stop, save and destroy change nothing. Readers get null
 * once the activity is collected, finishing or destroyed.
 */
package com.velsavik.sdk.common.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * 通过Activity生命周期回调记录当前Activity和应用上下文。
 */
public class LifecycleCallback implements Application.ActivityLifecycleCallbacks {

    public static final LifecycleCallback CREATE = new LifecycleCallback();

    /**
     * Held weakly so a finished activity can still be collected; the application context is held
     * strongly.
     */
    private WeakReference<Activity> currentActivity;
    private Context applicationContext;

    public Activity getCurrentActivity() {
        Activity activity = null;

        if (currentActivity != null) {
            activity = currentActivity.get();
        }

        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return null;

        return activity;
    }

    /** 获取应用上下文，未记录时取当前Activity的应用上下文。*/
    public Context getApplicationContext() {
        // The fallback result is not stored, so each call re-reads the current activity until a
        // context is recorded; with neither available, null is returned.
        if (applicationContext == null) {
            Activity mCurrentActivity = getCurrentActivity();
            if (mCurrentActivity != null) {
                return mCurrentActivity.getApplicationContext();
            }
        }

        return applicationContext;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        currentActivity = new WeakReference<>(activity);
        applicationContext = activity.getApplicationContext();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = new WeakReference<>(activity);
        applicationContext = activity.getApplicationContext();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = new WeakReference<>(activity);
        applicationContext = activity.getApplicationContext();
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

    }

    /**
     * Lets callers record a context before any activity callback runs; passing null brings back
     * the activity fallback.
     */
    public void setApplicationContext(Context context) {
        applicationContext = context;
    }
}
