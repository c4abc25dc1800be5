/*
 * Stand-in for the Efun platform SDK (a third-party sign-in and billing platform): its proxy to Adjust; a revenue event goes to Adjust with the event name as token.
 */
package com.efun.ads.adjust;

import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

public class EfunAdjustProxy {

    private static EfunAdjustProxy instance;

    public static synchronized EfunAdjustProxy getInstance() {
        if (instance == null) {
            instance = new EfunAdjustProxy();
        }
        return instance;
    }

    public void adjustRevenueTracking(Context context, String event, String amount, String currency) {
        AdjustEvent adjustEvent = new AdjustEvent(event);
        adjustEvent.setRevenue(Double.parseDouble(amount), currency);
        Adjust.trackEvent(adjustEvent);
    }
}
