/*
 * Sends analytics events to Firebase Analytics through a lazily created singleton. init must run
 * before any logging method, because each one calls the analytics instance that init sets. Mapped
 * events translate an SDK event name into a Firebase event name through a table read from an asset
 * file. Names are matched in lowercase, and names missing from the table are silently dropped. The
 * table is static and shared by every caller; it is loaded on first use and reloaded while it
 * stays empty.
 */
package com.velsavik.sdk.google;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.velsavik.sdk.entity.GoatTrackingEventEntity;
import com.velsavik.sdk.internal.UserSessionStore;
import com.velsavik.sdk.util.AssetUtils;
import com.velsavik.sdk.util.GoatLog;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;
import java.util.Map;

/**
 * google 事件上报
 *
 */
public class FirebaseAnalyticsHelper {

    private FirebaseAnalytics analytics;
    /**
     * Maps a lowercase SDK event name to a Firebase event name, filled from the "firebase" object
     * of the asset config.
     */
    private static Map<String, String> eventNameMap;

    private static class InstanceHolder {
        private static final FirebaseAnalyticsHelper instance = new FirebaseAnalyticsHelper();
    }

    public static FirebaseAnalyticsHelper getInstance() {
        return InstanceHolder.instance;
    }

    public void init(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Reports the purchase under a fixed Firebase event name, and again as the mapped "revenue"
     * event if the table lists it; both reports share one bundle that carries the amount as both
     * value and price.
     */
    public void logPurchase(Context context, double cashCount, String currencyString) {
        Bundle bundle = new Bundle();
        bundle.putDouble("value", cashCount);
        bundle.putDouble("price", cashCount);
        bundle.putString("currency", currencyString);
        analytics.logEvent("ecommerce_purchase", bundle);
        logMappedEventWithBundle(context, "revenue", bundle);

    }

    /**
     * 媒体定义的事件上报
     *
     * @param context
     * @param eventName
     */
    public void logMappedEvent(Context context, String eventName) {
        // An empty map counts as not loaded, so a missing or unparsable asset is read again on
        // every call.
        if (eventNameMap == null || eventNameMap.size() < 1) {
            eventNameMap = loadEventMap(context);
        }
        // Lowercasing with the English locale matches the keys that AssetUtils.loadJsonMap stores;
        // for example, "Level_Up" finds the key "level_up".
        if (eventNameMap.containsKey(eventName.toLowerCase(Locale.ENGLISH))) {
            GoatLog.info("json eventValue" + eventNameMap.get(eventName.toLowerCase(Locale.ENGLISH)));
            analytics.logEvent(eventNameMap.get(eventName.toLowerCase(Locale.ENGLISH)), null);
        }
    }

    /**
     * 媒体定义的事件上报
     *
     * @param context
     * @param eventName
     * @param bundle
     */
    public void logMappedEventWithBundle(Context context, String eventName, Bundle bundle) {
        if (eventNameMap == null || eventNameMap.size() < 1) {
            eventNameMap = loadEventMap(context);
        }
        if (eventNameMap.containsKey(eventName.toLowerCase(Locale.ENGLISH))) {
            GoatLog.info("json eventValue" + eventNameMap.get(eventName.toLowerCase(Locale.ENGLISH)));
            analytics.logEvent(eventNameMap.get(eventName.toLowerCase(Locale.ENGLISH)), bundle);
        }
    }

    /**
     * 事件上报
     *
     * @param eventName
     * @param bundle
     */
    public void logEvent(String eventName, Bundle bundle) {
        analytics.logEvent(eventName, bundle);
    }

    /**
     * Adds role and user identifiers to the event's bundle, then reports it under its mapped name;
     * a null event is ignored.
     */
    public void logTrackingEvent(Activity activity, GoatTrackingEventEntity event) {
        if (event == null) return;

        Bundle bundle;
        // The event's own bundle is reused and changed in place, so whoever holds it also sees the
        // added keys.
        if (event.getBundle() != null) bundle = event.getBundle();
        else bundle = new Bundle();

        if (!TextUtils.isEmpty(event.getRoleID())) {
            bundle.putString("role_id", event.getRoleID());
        }
        if (!TextUtils.isEmpty(event.getRoleName())) {
            bundle.putString("role_name", event.getRoleName());
        }
        // The user id comes from the shared session store; an empty id is not added.
        if (!TextUtils.isEmpty(UserSessionStore.getInstance().getUserId())) {
            bundle.putString("user", UserSessionStore.getInstance().getUserId());
        }

        if (eventNameMap == null || eventNameMap.size() < 1) {
            eventNameMap = loadEventMap(activity);
        }
        String imtlyEvent = event.getEventName();
        GoatLog.infoWithTag("eventName",imtlyEvent + " \\" + "bundle" + bundle.toString());

        if (eventNameMap.containsKey(imtlyEvent.toLowerCase(Locale.ENGLISH))) {
            GoatLog.info("json eventValue" + eventNameMap.get(imtlyEvent.toLowerCase(Locale.ENGLISH)));
            analytics.logEvent(eventNameMap.get(imtlyEvent.toLowerCase(Locale.ENGLISH)), bundle);
        }
    }

    /**
     * Reads the "firebase" section of the config asset, giving an empty map if the file or the key
     * is missing.
     */
    private Map<String, String> loadEventMap(Context context) {
        return AssetUtils.loadJsonMap(context, "firebase", "goat_games_ad_configs.json");
    }
}
