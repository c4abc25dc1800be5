/*
 * Stand-in for com.facebook.appevents.AppEventsLogger (Facebook SDK core): records every event it
 * is sent (name and parameters; a purchase's amount under "_valueToSum") for tests to read, and
 * sends nothing.
 */
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {

    private static final List<Pair<String, Bundle>> loggedEvents = Collections.synchronizedList(new ArrayList<Pair<String, Bundle>>());

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
        loggedEvents.add(new Pair<>(AppEventsConstants.EVENT_NAME_ACTIVATED_APP, new Bundle()));
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    /**
     * For tests: the events logged so far, oldest first.
     */
    public static List<Pair<String, Bundle>> getLoggedEvents() {
        return loggedEvents;
    }

    public void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        loggedEvents.add(new Pair<>(eventName, parameters == null ? new Bundle() : new Bundle(parameters)));
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency.getCurrencyCode());
        parameters.putDouble("_valueToSum", purchaseAmount.doubleValue());
        loggedEvents.add(new Pair<>(AppEventsConstants.EVENT_NAME_PURCHASED, parameters));
    }

    public void flush() {
    }
}
