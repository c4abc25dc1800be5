/*
 * Stand-in for com.facebook.FacebookSdk (Facebook SDK core): holds the app id and the settings the
 * callers set; it reaches no Facebook server.
 */
package com.facebook;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public final class FacebookSdk {

    private static volatile String applicationId;
    private static volatile boolean initialized;
    private static volatile boolean debugEnabled;
    private static volatile boolean autoLogAppEventsEnabled = true;
    private static final Set<LoggingBehavior> loggingBehaviors = new HashSet<>();

    private FacebookSdk() {
    }

    /**
     * Only the flag is set here, and the context is ignored; the real call also reads the app id
     * from the manifest.
     */
    public static void sdkInitialize(Context applicationContext) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setApplicationId(String applicationId) {
        FacebookSdk.applicationId = applicationId;
    }

    public static String getApplicationId() {
        return applicationId;
    }

    public static void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        synchronized (loggingBehaviors) {
            loggingBehaviors.add(behavior);
        }
    }

    public static void setAutoLogAppEventsEnabled(boolean flag) {
        autoLogAppEventsEnabled = flag;
    }
}
