package com.velsavik.sdk.notification.google.utils;

import android.content.Context;

public class PushSPUtil {
    public static final String efun_pull_notification = "efun.pullnotifition";
    private static final String PUSH_DISPATHER_GOOGLE_FIREBASE_CLASS_KEY = "PUSH_DISPATHER_GOOGLE_FIREBASE_CLASS_KEY";

    /**
     * This stores nothing, and getDispatherClassName always returns null, so no dispatcher class
     * is ever resolved.
     */
    public static void saveDispatherClassName(Context activity, String className) {
    }

    public static String getDispatherClassName(Context activity) {
        return null;
    }

}
