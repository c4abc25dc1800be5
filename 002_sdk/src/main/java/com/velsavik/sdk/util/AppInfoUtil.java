package com.velsavik.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppInfoUtil {

    /**
     * The app's package name.
     */
    public static String getAppId(Context context) {
        return context.getPackageName();
    }

    /**
     * The app's version name; "" when it cannot be read.
     */
    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The app's label; "" when it cannot be read.
     */
    public static String getAppName(Context context) {
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        return label == null ? "" : label.toString();
    }

    /**
     * The activity last created or resumed in the app (followed since ContextUtil.init), or null.
     */
    public static Activity getTopActivity() {
        return ContextUtil.getTopActivity();
    }

    /**
     * Makes activity the one getTopActivity returns.
     */
    public static void setupActivity(Activity activity) {
        ContextUtil.setTopActivity(activity);
    }
}
