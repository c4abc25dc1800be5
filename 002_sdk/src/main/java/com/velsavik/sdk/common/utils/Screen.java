/*
 * Screen size and orientation for the SDK's pages.
 */
package com.velsavik.sdk.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

public class Screen {

    /**
     * Returns a new DisplayMetrics filled from the default display of the activity's window
     * manager.
     */
    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }

    /**
     * Reads the current configuration, so the answer follows rotation; any orientation other than
     * landscape gives false.
     */
    public static boolean isScreenLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
