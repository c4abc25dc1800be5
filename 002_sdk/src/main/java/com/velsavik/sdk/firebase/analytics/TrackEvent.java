/*
 * Turns event calls into Bundles and logs them through a lazily created FirebaseAnalytics
 * instance, but only for names that are keys in the map given to setEventsMap. Until setEventsMap
 * receives a map, every event is rejected with an error log and nothing is sent, so the map must
 * be set before tracking. The single instance holds both the allowed-event map and the cached
 * logger, and rejection never throws.
 */
package com.velsavik.sdk.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.velsavik.sdk.firebase.GoatFirebase;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

public class TrackEvent {
    private FirebaseAnalytics logger;
    private Map<String, String> mEventsMap;
    private static TrackEvent instance;

    private TrackEvent() {
    }

    public static TrackEvent getInstance() {
        if (instance == null) {
            instance = new TrackEvent();
        }
        return instance;
    }

    private FirebaseAnalytics getLogger(Context context) {
        if (logger == null) {
            // Created from the context of the first tracking call and reused afterwards; contexts
            // passed later are not used.
            logger = FirebaseAnalytics.getInstance(context);
        }
        return logger;
    }

    /**
     * 事件名称有效性检查
     *
     * @param eventName 上报的事件名称
     * @return true： 事件无效
     */
    private boolean invalidEventName(String eventName) {
        // Only keys are checked; the map's values are never read in this class.
        return mEventsMap == null || !mEventsMap.containsKey(eventName);
    }

    /**
     * 设置支持上报的事件
     *
     * @param events 支持上报的事件集合
     */
    public void setEventsMap(Map<String, String> events) {
        this.mEventsMap = events;
    }

    public void trackEvent(Context context, String eventName, HashMap<String, Object> eventDataMap) {
        if (invalidEventName(eventName)) {
            Log.e(GoatFirebase.TAG, "invalid event name :" + eventName);
            return;
        }
        Bundle bundle = new Bundle();
        if (eventDataMap != null && !eventDataMap.isEmpty()) {
            // Only Double, Integer, Long and String values are copied, and any other type, such as
            // Float or Boolean, is dropped without a log. For example {"level": 5, "ratio": 0.5f}
            // yields a Bundle holding only level as an int.
            for (Map.Entry<String, Object> entry : eventDataMap.entrySet()) {
                Object v = entry.getValue();
                if (v instanceof Double) {
                    bundle.putDouble(entry.getKey(), Double.parseDouble(v.toString()));
                } else if (v instanceof Integer) {
                    bundle.putInt(entry.getKey(), Integer.parseInt(v.toString()));
                } else if (v instanceof Long) {
                    bundle.putLong(entry.getKey(), Long.parseLong(v.toString()));
                } else if (v instanceof String) {
                    bundle.putString(entry.getKey(), v.toString());
                }
            }
        }
        FirebaseAnalytics firebaseAnalytics = getLogger(context);
        firebaseAnalytics.logEvent(eventName, bundle);
    }

    public void trackRevenueEvent(Context context, String eventName, double amount, String currency) {
        if (invalidEventName(eventName)) {
            Log.e(GoatFirebase.TAG, "invalid event name :" + eventName);
            return;
        }
        Bundle bundle = new Bundle();
        // The same amount is written under both value and price, next to currency as a string.
        bundle.putDouble("value", amount);
        bundle.putDouble("price", amount);
        bundle.putString("currency", currency);
        getLogger(context).logEvent(eventName, bundle);
    }
}
