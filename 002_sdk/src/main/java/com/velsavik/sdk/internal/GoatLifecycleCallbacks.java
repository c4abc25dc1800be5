/*
 * Watches every activity of the app through Android's lifecycle callbacks, which
 * GoatSdk.initialize registers once. When the launcher activity is created, it loads the post
 * named by the launch intent's message id and date, and passes the intent's URI to Adjust. Every
 * resumed activity is recorded in ActivityTracker. The remaining work runs only for activities of
 * the same class as GoatSdk's current activity: forwarding resume and pause to Adjust and running
 * the one-shot storage check requested through GoatSdk.needsStorageCheck.
 */
package com.velsavik.sdk.internal;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.velsavik.sdk.user.ApiFacade;
import com.velsavik.sdk.user.callback.ResponseListener;
import com.velsavik.sdk.permissions.GTPermissions;
import com.velsavik.sdk.permissions.Permission;
import com.velsavik.sdk.util.Logger;
import com.velsavik.sdk.view.ViewNavigator;

import org.json.JSONObject;

public class GoatLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    private boolean paused;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Handled before the top-activity check, so the launcher activity is processed even when
        // GoatSdk has no current activity yet.
        handleLaunchIntent(activity);
        if (!isTopActivity(activity)) return;
    }

    private void handleLaunchIntent(Activity activity) {
        try {
            // If the package has no launcher activity this intent is null; the resulting exception
            // is caught below, so activity creation continues.
            Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
            ComponentName componet = launchIntent.getComponent();

            // Comparing the flattened component names limits this block to the launcher activity;
            // other activities skip both the post load and the Adjust call.
            if (activity.getComponentName().toString().equals(componet.toString())) {
                Intent intent = activity.getIntent();
                if (intent != null) {
                    if (intent.hasExtra("goat_message_id")) {
                        Bundle bundle = intent.getExtras();
                        String messageId = bundle.getString("goat_message_id");
                        String msgDate = bundle.getString("goat_date");

                        // Both extras must be non-empty. The listener's methods are empty, so the
                        // outcome of the request is not passed on.
                        if (!TextUtils.isEmpty(messageId) && !TextUtils.isEmpty(msgDate)) {
                            ApiFacade.loadPost(messageId, msgDate, new ResponseListener() {
                                @Override
                                public void onResponse(int code, JSONObject data) {
                                }

                                @Override
                                public void onError(int code, String message) {
                                }
                            });
                        }
                    }
                }

                if (activity != null && activity.getIntent() != null) {
                    Adjust.appWillOpenUrl(activity.getIntent().getData(), activity.getApplicationContext());
                }
            }
        } catch (Exception e) {
            Logger.error("upload goat fire token failure:" + e.getMessage(), e);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (!isTopActivity(activity)) return;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Recorded before the top-activity check so that ActivityTracker follows every resumed
        // activity, which GoatSdk falls back on.
        ActivityTracker.getInstance().setActivity(activity);

        if (!isTopActivity(activity)) return;
        Logger.info("LifecycleCallback onActivityResumed");

        if (GoatSdk.needsStorageCheck) {
            // Cleared first, so the check runs once per request even if the settings screen later
            // resumes the activity again.
            GoatSdk.needsStorageCheck = false;

            boolean isHasPermission = GTPermissions.isHasPermission(activity, Permission.Group.STORAGE);
            if (!isHasPermission) {
                ViewNavigator.showPermissionSettings(activity);
            }
        }
        Adjust.onResume();
    }


    @Override
    public void onActivityPaused(Activity activity) {
        if (!isTopActivity(activity)) return;
        paused = true;

        Adjust.onPause();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (!isTopActivity(activity)) return;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (!isTopActivity(activity)) return;
        Logger.info("LifecycleCallback onActivityDestroyed");
    }

    /**
     * Whether the activity is of the same class as the SDK's current activity.
     */
    private boolean isTopActivity(Activity activity) {
        // Classes are compared, not instances, so another instance of the same activity class also
        // counts as top; with no current activity the result is false.
        boolean isTopActivity = false;

        Activity topActivity =  GoatSdk.getInstance().getCurrentActivity();
        if (topActivity != null) {
            isTopActivity = activity.getClass().equals(topActivity.getClass());
        }

        return isTopActivity;
    }
}
