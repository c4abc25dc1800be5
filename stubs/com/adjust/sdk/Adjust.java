/*
 * Stand-in for com.adjust.sdk.Adjust (Adjust SDK v4): records what it is sent (the config, events,
 * push token) for tests to read, and sends nothing. The
 * adid is one it generates when started (null before onCreate, as before the real SDK's first
 * session).
 */
package com.adjust.sdk;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Adjust {

    private static volatile AdjustConfig config;
    private static volatile String adid;
    private static volatile String pushToken;
    private static final List<AdjustEvent> trackedEvents = Collections.synchronizedList(new ArrayList<AdjustEvent>());

    private Adjust() {
    }

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        if (adid == null) {
            adid = UUID.randomUUID().toString().replace("-", "");
        }
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    public static boolean isEnabled() {
        return true;
    }

    public static void trackEvent(AdjustEvent event) {
        trackedEvents.add(event);
    }

    public static void addSessionCallbackParameter(String key, String value) {
    }

    public static void setPushToken(String token) {
        pushToken = token;
    }

    public static void setPushToken(String token, Context context) {
        pushToken = token;
    }

    public static void appWillOpenUrl(Uri url, Context context) {
    }

    public static String getAdid() {
        return adid;
    }

    public static String getAmazonAdId(Context context) {
        return null;
    }

    public static void getGoogleAdId(final Context context, final OnDeviceIdsRead onDeviceIdRead) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String googleAdId = null;
                try {
                    googleAdId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String readId = googleAdId;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onDeviceIdRead.onGoogleAdIdRead(readId);
                    }
                });
            }
        }).start();
    }

    /**
     * For tests: the config Adjust was started with, or null.
     */
    public static AdjustConfig getConfig() {
        return config;
    }

    /**
     * For tests: the events tracked so far, oldest first.
     */
    public static List<AdjustEvent> getTrackedEvents() {
        return trackedEvents;
    }

    /**
     * For tests: the last push token set, or null.
     */
    public static String getPushToken() {
        return pushToken;
    }
}
