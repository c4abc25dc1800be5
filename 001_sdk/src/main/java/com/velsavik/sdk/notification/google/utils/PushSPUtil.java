/*
 * Keeps the registered MessageDispatcher class name in private SharedPreferences. The name is
 * written with apply(), so the write finishes asynchronously, and it is read back by the
 * dispatcher helper.
 */
package com.velsavik.sdk.notification.google.utils;

import android.content.Context;

public class PushSPUtil {
    public static final String efun_pull_notification = "efun.pullnotifition";
    private static final String PUSH_DISPATHER_GOOGLE_FIREBASE_CLASS_KEY = "PUSH_DISPATHER_GOOGLE_FIREBASE_CLASS_KEY";

    /**
     * Registers the game's MessageDispatcher class (kept in the "efun.pullnotifition" preferences),
     * which push and notification-click handling instantiate by name.
     */
    public static void saveDispatherClassName(Context activity, String className) {
        activity.getSharedPreferences(efun_pull_notification, Context.MODE_PRIVATE).edit()
                .putString(PUSH_DISPATHER_GOOGLE_FIREBASE_CLASS_KEY, className).apply();
    }

    /**
     * Returns null until a name has been saved; callers treat null as "no dispatcher" and use
     * their fallbacks.
     */
    public static String getDispatherClassName(Context activity) {
        return activity.getSharedPreferences(efun_pull_notification, Context.MODE_PRIVATE)
                .getString(PUSH_DISPATHER_GOOGLE_FIREBASE_CLASS_KEY, null);
    }

}
