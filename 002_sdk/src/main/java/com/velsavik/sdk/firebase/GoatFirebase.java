/*
 * Static entry point that host code calls for the Firebase features. It checks arguments, then
 * hands each call to GoogleSignIn, TrackEvent, AdditionalFeatures or FirebaseMessaging. init
 * should run first; it also calls firebaseToken once, so the asynchronous token fetch starts early
 * and later reads can return the cached value. Sign-in needs two calls in order: login starts the
 * flow, and the host activity must forward its onActivityResult here so the result reaches the
 * stored callback. Bad arguments are handled differently by method: empty client ids and event
 * names throw, while empty topics only show a toast.
 */
package com.velsavik.sdk.firebase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.velsavik.sdk.common.utils.Toaster;
import com.velsavik.sdk.firebase.analytics.TrackEvent;
import com.velsavik.sdk.firebase.authentication.GoogleSignIn;
import com.velsavik.sdk.firebase.features.AdditionalFeatures;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;

/**
 * ================================================
 * Description: Firebase
 */
public class GoatFirebase {
    /**
     * Log tag shared by TrackEvent and AdditionalFeatures for their error and warning lines.
     */
    public static final String TAG = "plugin-firebase";

    public static String firebaseToken() {
        // Returns whatever token is cached, which is an empty string until the first asynchronous
        // fetch has completed.
        return AdditionalFeatures.firebaseToken();
    }

    public static void init(Context context) {
        FirebaseApp.initializeApp(context);
        // The return value is discarded because the call is made only to start the token fetch,
        // whose result arrives later.
        firebaseToken();
        Log.i("GT_VERSION", String.format("%s:%s", "com.velsavik.sdk.firebase", "3.0.2"));
    }

    /**
     * social login
     */
    public static void login(final Activity activity, String clientId, GoogleSignIn.SignInCallback callback) {
        if (TextUtils.isEmpty(clientId)) {
            throw new IllegalArgumentException("google client id is null.");
        }
        GoogleSignIn.getInstance().login(activity, clientId, callback);
    }

    /**
     * make google play services available
     *
     * @param activity activity
     */
    public static void makeGooglePlayServicesAvailable(Activity activity) {
        AdditionalFeatures.makeGooglePlayServicesAvailable(activity);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result can be forwarded here, because GoogleSignIn ignores request codes other
        // than its own.
        GoogleSignIn.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 订阅
     *
     * @param activity activity
     * @param topic    topic
     */
    public static void subscribe(Activity activity, String topic) {
        // Only non-empty topics reach FirebaseMessaging, and no success or failure is reported
        // back to the caller.
        if (TextUtils.isEmpty(topic)) {
            Toaster.show(activity, "Topic name is invalid");
            return;
        }
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }

    /**
     * track event
     *
     * @param context       context
     * @param eventName     event name，must be in the configured events
     * @param eventDataMap  params
     */
    public static void trackEvent(Context context, String eventName, HashMap<String, Object> eventDataMap) {
        if (TextUtils.isEmpty(eventName)) {
            throw new IllegalArgumentException("Event name is empty");
        }
        TrackEvent.getInstance().trackEvent(context, eventName, eventDataMap);
    }

    /**
     * track revenue event
     *
     * @param context   context
     * @param eventName event name，must be in the configured events
     * @param amount    amount
     * @param currency  currency
     */
    public static void trackRevenueEvent(Context context, String eventName, double amount, String currency) {
        if (TextUtils.isEmpty(eventName)) {
            throw new IllegalArgumentException("Event name is empty");
        }
        // Only exact zero is rejected and negative amounts pass: amount 0.0 with "USD" throws,
        // while -1.5 with "USD" is sent on.
        if (amount == 0 || TextUtils.isEmpty(currency)) {
            throw new IllegalArgumentException("Amount is zero or currency is empty");
        }
        TrackEvent.getInstance().trackRevenueEvent(context, eventName, amount, currency);
    }

    /**
     * 取消订阅
     *
     * @param activity activity
     * @param topic    topic
     */
    public static void unsubscribe(Activity activity, String topic) {
        if (TextUtils.isEmpty(topic)) {
            Toaster.show(activity, "Topic name is invalid");
            return;
        }
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
    }
}
