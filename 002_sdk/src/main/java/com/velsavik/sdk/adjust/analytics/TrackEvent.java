/*
 * Converts the SDK's own event names into tracker event tokens through a lookup map, and sends
 * events built from them with Adjust.trackEvent. A process-wide singleton holds the map. Until
 * setEventsMap supplies one, every event is logged as invalid and dropped. Plain events get all
 * parameter values as strings; revenue events also need a currency and a positive amount.
 */
package com.velsavik.sdk.adjust.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

import java.util.Map;

public class TrackEvent {

    /**
     * volatile is needed so that the double-checked locking in getInstance publishes a fully
     * constructed instance to other threads.
     */
    private static volatile TrackEvent instance;

    /**
     * Keys are the caller-facing event names and values are the tokens handed to AdjustEvent. It
     * stays null until setEventsMap is called.
     */
    private Map<String, String> mEventsMap;

    private TrackEvent() {
    }

    public static TrackEvent getInstance() {
        if (null == instance) {
            synchronized (TrackEvent.class) {
                if (null == instance) {
                    instance = new TrackEvent();
                }
            }
        }
        return instance;
    }

    public void setEventsMap(Map<String, String> eventsMap) {
        // Stores the caller's map reference itself, so later changes the caller makes to that map
        // affect which names are accepted.
        mEventsMap = eventsMap;
    }

    private boolean invalidEventName(String event_name) {
        return mEventsMap == null || !mEventsMap.containsKey(event_name);
    }

    private String transformByName(String event_name) {
        return mEventsMap.get(event_name);
    }

    /**
     * Track the given event in the tracking system.
     *
     * @param event_name  The name of the event.
     * @param event_value A map of event parameters
     */
    public void trackEvent(Context context, String event_name, Map<String, Object> event_value) {
        if (invalidEventName(event_name)) {
            Log.e(TAG, "invalid event name :" + event_name);
            return;
        }

        final AdjustEvent event = new AdjustEvent(transformByName(event_name));

        if (event_value != null) {
            for (Map.Entry<String, Object> item : event_value.entrySet()) {
                // String concatenation turns each value into text, so a null value is sent as
                // "null" and numbers use their toString form.
                event.addPartnerParameter(item.getKey(), "" + item.getValue());
            }
        }

        Adjust.trackEvent(event);
    }

    /**
     * Track the given revenue event in the tracking system.
     *
     * @param event_name  The name of the event.
     * @param event_value The value of the event
     * @param currency    Currency (3-letter ISO 4217 code)
     * @param params      A map of custom parameters
     */
    public void trackRevenueEvent(String event_name, double event_value, String currency, Map<String, String> params) {
        // These checks run before the name lookup: an empty currency, or an amount of zero or
        // less, rejects the event. For example, trackRevenueEvent("buy", 0, "USD", null) is
        // dropped here.
        if (TextUtils.isEmpty(currency) || event_value <= 0) {
            Log.e(TAG, "Missing Event Token or Currency");
            return;
        }

        if (invalidEventName(event_name)) {
            Log.e(TAG, "invalid event name :" + event_name);
            return;
        }

        final AdjustEvent event = new AdjustEvent(transformByName(event_name));

        if (params != null) {
            for (Map.Entry<String, String> item : params.entrySet()) {
                event.addPartnerParameter(item.getKey(), item.getValue());
            }
        }

        // The revenue amount and currency are set after the custom parameters, immediately before
        // sending.
        event.setRevenue(event_value, currency);

        Adjust.trackEvent(event);
    }

    private static final String TAG = "plugin-adjust";
}
