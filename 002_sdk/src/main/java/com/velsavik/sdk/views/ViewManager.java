/*
 * One modal loading indicator for the V3 screens: showLoading puts it over the given activity
 * (replacing one already shown), dismissLoading takes it away from any thread.
 */
package com.velsavik.sdk.views;

import android.app.Activity;
import android.app.ProgressDialog;

public class ViewManager {

    private static ProgressDialog loading;

    public static void showLoading(Activity activity) {
        showLoading(activity, "Loading...");
    }

    public static synchronized void showLoading(Activity activity, String message) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dismissLoading();
        loading = new ProgressDialog(activity);
        loading.setMessage(message);
        loading.setCancelable(false);
        loading.show();
    }

    public static synchronized void dismissLoading() {
        if (loading != null) {
            try {
                loading.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            loading = null;
        }
    }
}
