/*
 * Stand-in for com.google.firebase.analytics.FirebaseAnalytics (Firebase Analytics): records every
 * event it is sent (name and parameters) for tests to read, and sends nothing.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {

    private static final FirebaseAnalytics instance = new FirebaseAnalytics();
    private static final List<Pair<String, Bundle>> loggedEvents = Collections.synchronizedList(new ArrayList<Pair<String, Bundle>>());

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    /**
     * For tests: the events logged so far, oldest first.
     */
    public static List<Pair<String, Bundle>> getLoggedEvents() {
        return loggedEvents;
    }

    public void logEvent(String name, Bundle params) {
        loggedEvents.add(new Pair<>(name, params == null ? new Bundle() : new Bundle(params)));
    }

    public static class Param {
        public static final String VALUE = "value";
        public static final String PRICE = "price";
        public static final String CURRENCY = "currency";
    }
}
