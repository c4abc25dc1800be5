/*
 * Keeps one eagerly created instance holding the last Activity given to setActivity through a weak
 * reference, so holding it here never keeps that Activity alive.
 */
package com.velsavik.sdk.internal;

import android.app.Activity;

import java.lang.ref.WeakReference;

public final class ActivityTracker {
    private static ActivityTracker instance = new ActivityTracker();

    public static ActivityTracker getInstance() {
        return instance;
    }

    private WeakReference<Activity> activity;

    private ActivityTracker() {
    }

    public Activity getActivity() {
        if (activity != null) {
            // Null once the Activity has been garbage collected.
            return activity.get();
        } else {
            return null;
        }
    }

    public void setActivity(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }
}
