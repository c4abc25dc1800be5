/*
 * Activity lifecycle observer that the SDK registers on the Application. When the launcher
 * activity is created, it reports a tapped notification's message id and date to the server and
 * passes the launch URI to Adjust. Resume, pause, stop and destroy events are acted on only when
 * the activity's class matches SdkManager's current activity. Resume also updates ActivityTracker
 * for every activity, shows the storage permission page once when
 * SdkManager.storagePermissionPending is set, and resumes Adjust. Pause sets the paused flag and
 * pauses Adjust.
 */
package com.velsavik.sdk.internal;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.velsavik.sdk.api.SdkApi;
import com.velsavik.sdk.callback2.ResponseCallback;
import com.velsavik.sdk.permissions.GTPermissions;
import com.velsavik.sdk.permissions.Permission;
import com.velsavik.sdk.util.SdkLog;
import com.velsavik.sdk.view.DialogManager;

import org.json.JSONObject;

public class SdkLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    private boolean paused;

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // Runs for every created activity, before the current-activity check, because the launcher
        // check is done inside handleLaunchIntent.
        handleLaunchIntent(activity);

        if (!isCurrentActivity(activity)) {
            return;
        }
    }

    /**
     * Acts only when the activity is the package's launcher component, compared through the
     * ComponentName strings. Any exception is caught and logged, so launch handling cannot break
     * activity creation. That includes the NullPointerException raised when the package has no
     * launch intent.
     */
    private void handleLaunchIntent(Activity activity) {
        try {
            boolean isTaskRootActivity = false;
            //check whether this is the launcher activity
            PackageManager manager = activity.getPackageManager();
            Intent launchIntent = manager.getLaunchIntentForPackage(activity.getPackageName());
            ComponentName componentName = launchIntent.getComponent();
            isTaskRootActivity = (activity.getComponentName().toString().equals(componentName.toString()));

            if (!isTaskRootActivity) {
                return;
            }

            /**
             * Report a clicked notification message and pass the launch data to Adjust
             */
            Intent intent = activity.getIntent();
            if (intent != null) {
                // Both extras must be non-empty; for example, a message id with no date skips the
                // report. The report's response and error are both ignored.
                if (intent.hasExtra("goat_message_id")) {
                    Bundle extras = intent.getExtras();
                    String messageId = extras.getString("goat_message_id");
                    String date = extras.getString("goat_date");
                    if (!TextUtils.isEmpty(messageId) && !TextUtils.isEmpty(date)) {
                        SdkApi.fetchRoles(messageId, date, new ResponseCallback() {
                            @Override
                            public void onResponse(int i, JSONObject jsonObject) {
                            }

                            @Override
                            public void onError(int i, String s) {
                            }
                        });
                    }
                }

                if (activity != null && activity.getIntent() != null) {
                    // Hands the launch URI, which may be null, to Adjust. This runs whether or not
                    // a notification extra was present.
                    Adjust.appWillOpenUrl(activity.getIntent().getData(), activity.getApplicationContext());
                }
            }

        } catch (Exception e) {
            SdkLog.errorWithThrowable("upload goat fire token failure:" + e.getMessage(), e);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (!isCurrentActivity(activity)) {
            return;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        //Before the new activity resumed callback is triggered, the onActivityPaused callback of the old activity is triggered first
        ActivityTracker.getInstance().track(activity);
        if (!isCurrentActivity(activity)) {
            return;
        }

        SdkLog.info("LifecycleCallback onActivityResumed");
        /**
         * show the permission page if storage access is still missing
         */
        if (SdkManager.storagePermissionPending) {
            // Cleared before the permission check, so the page appears at most once for each
            // pending request.
            SdkManager.storagePermissionPending = false;
            if (!GTPermissions.isHasPermission(activity, Permission.Group.STORAGE)) {
                DialogManager.showPermissionPage(activity);
            }
        }
        Adjust.onResume();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (!isCurrentActivity(activity)) {
            return;
        }
        paused = true;
        Adjust.onPause();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (!isCurrentActivity(activity)) {
            return;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (!isCurrentActivity(activity)) {
            return;
        }
        SdkLog.info("LifecycleCallback onActivityDestroyed");
    }

    /**
     * Check if is current activity
     *
     * @param activity
     */
    private boolean isCurrentActivity(Activity activity) {
        Activity currentActivity = SdkManager.getInstance().getActivity();
        if (currentActivity != null) {
            // Matches by class, so any instance of the same activity class counts as current. When
            // SdkManager knows no activity, every event is treated as belonging to another
            // activity.
            return activity.getClass().equals(currentActivity.getClass());
        }
        return false;
    }

}
