/*
 * Stand-in for the Efun platform SDK (a third-party sign-in and billing platform): its proxy to Google services; analytics events go to Firebase Analytics.
 */
package com.efun.google;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class EfunGoogleProxy {

    public static class EfunFirebaseAnalytics {

        public static void logEvent(Activity activity, String event, Bundle bundle) {
            FirebaseAnalytics.getInstance(activity).logEvent(event, bundle);
        }
    }
}
