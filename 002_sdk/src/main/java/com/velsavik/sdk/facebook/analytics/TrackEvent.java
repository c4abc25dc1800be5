/*
 * Keeps one shared instance that forwards named events and revenue amounts to a logger built
 * lazily from a context. Every getInstance call replaces the stored context, but the logger is
 * built only once, from whatever context is held when the first event is tracked.
 */
package com.velsavik.sdk.facebook.analytics;

import android.content.Context;

import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;

public class TrackEvent {

    private volatile static TrackEvent instance;

    private Context context;

    private AppEventsLogger logger;

    private TrackEvent() {

    }

    public static TrackEvent getInstance(Context context) {
        if (instance == null) {
            synchronized (TrackEvent.class) {
                if (instance == null) {
                    instance = new TrackEvent();
                }
            }
        }
        instance.context = context;
        return instance;
    }

    private AppEventsLogger getLogger() {
        if (logger == null) {
            logger = AppEventsLogger.newLogger(context);
        }
        return logger;
    }

    public void trackEvent(String event) {
        getLogger().logEvent(event);
    }

    /**
     * new BigDecimal(double) keeps the exact binary value, so 0.1 becomes a long expansion rather
     * than 0.1. Currency.getInstance throws for a code that is not a valid ISO 4217 currency.
     */
    public void trackRevenueEvent(double revenue, String currency) {
        AppEventsLogger logger = getLogger();
        BigDecimal bigDecimal = new BigDecimal(revenue);
        Currency currencyInstance = Currency.getInstance(currency);
        logger.logPurchase(bigDecimal, currencyInstance);
    }

}
