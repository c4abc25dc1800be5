/*
 * Fans SDK tracking calls out to the Adjust, Firebase Analytics and Facebook helpers through one
 * singleton. init sets up all three helpers with the debug setting from EnvironmentConfig. The
 * track methods then check their input and forward to some or all of those helpers. trackEvent
 * routes by the event's channel list, while the purchase, cart and registration methods pick fixed
 * targets.
 */
package com.velsavik.sdk.internal;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.velsavik.sdk.entity.GoatTrackingEventEntity;
import com.velsavik.sdk.google.FirebaseAnalyticsHelper;
import com.velsavik.sdk.social.FacebookEventTracker;
import com.velsavik.sdk.util.AssetsUtils;
import com.velsavik.sdk.util.Logger;

import java.util.Arrays;

/**
 * Core handle the track event.
 */

public class GoatSdkCore {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static GoatSdkCore instance;

    public static GoatSdkCore getInstance() {
        if (instance == null) {
            synchronized (GoatSdkCore.class) {
                if (instance == null) {
                    instance = new GoatSdkCore();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        AdjustTracker.getInstance().init(context, EnvironmentConfig.getInstance().isDebug());
        FirebaseAnalyticsHelper.getInstance().init(context);
        FacebookEventTracker.getInstance().init(context);
        // In debug builds only, dumps the ad config asset to the log.
        if(EnvironmentConfig.getInstance().isDebug()){
            Logger.error(AssetsUtils.readAssetAsString(context, "goat_games_ad_configs.json"));
        }
    }

    public void trackRegistration(Context context) {
        // The flag defaults to true, so the first call on a device flushes Facebook events and
        // stores false; the Adjust event and the second flush run on every call.
        boolean isFirstReg = SharedPrefsHelper.getInstance(GoatSdk.getInstance().getAppContext()).getBoolean("goat_user_first_registration", true);
        if (isFirstReg) {
            FacebookEventTracker.getInstance().flush();
            SharedPrefsHelper.getInstance(GoatSdk.getInstance().getAppContext()).putBoolean("goat_user_first_registration", false);
        }

        AdjustTracker.getInstance().trackEvent(context, "adjustguest_reg");
        FacebookEventTracker.getInstance().flush();
    }

    public void trackEvent(Activity activity, GoatTrackingEventEntity eventName) {
        if (eventName == null) {
            return;
        }

        if (TextUtils.isEmpty(eventName.getEventName())) {
            return;
        }
        // The event is saved in the session store before any routing, even if no channel then
        // matches.
        UserSessionStore.getInstance().saveTrackingEvent(eventName);
        if (eventName.getEventChannel() != null && eventName.getEventChannel().length > 0) {
            // "ALL" satisfies every branch below, so an event tagged ALL goes to Adjust, Firebase
            // and Facebook, while "GOAT" only logs; for example channels {"ADJUST","FACEBOOK"}
            // reach Adjust and Facebook but not Firebase.
            if (Arrays.asList(eventName.getEventChannel()).contains("GOAT") || Arrays.asList(eventName.getEventChannel()).contains("ALL")) {
                Logger.info("EVENT_CHANNEL: GOAT");
            }
            if (Arrays.asList(eventName.getEventChannel()).contains("ADJUST") || Arrays.asList(eventName.getEventChannel()).contains("ALL")) {
                Logger.info("EVENT_CHANNEL: ADJUST");
                AdjustTracker.getInstance().trackEvent(activity, eventName.getEventName(), eventName.getBundle());
            }
            if (Arrays.asList(eventName.getEventChannel()).contains("FIREBASE") || Arrays.asList(eventName.getEventChannel()).contains("ALL")) {
                Logger.info("EVENT_CHANNEL: FIREBASE");
                FirebaseAnalyticsHelper.getInstance().trackEvent(activity, eventName);
            }
            if (Arrays.asList(eventName.getEventChannel()).contains("FACEBOOK") || Arrays.asList(eventName.getEventChannel()).contains("ALL")) {
                Logger.info("EVENT_CHANNEL: FACEBOOK");
                FacebookEventTracker.getInstance().logEvent(activity, eventName);
            }
        } else {
            // A null or empty channel list sends the event to Adjust only.
            AdjustTracker.getInstance().trackEvent(activity, eventName.getEventName(), eventName.getBundle());
        }
    }

    public void trackPurchase(Context context, Double revenue, String currency) {
        // An empty currency drops the purchase for all three trackers; revenue is passed on as
        // given.
        if (TextUtils.isEmpty(currency)) {
            return;
        }

        AdjustTracker.getInstance().trackRevenue(context, revenue, currency);
        FacebookEventTracker.getInstance().logPurchase(revenue, currency);
        FirebaseAnalyticsHelper.getInstance().logRevenue(context, revenue, currency);
    }

    public void trackAddToCart(Context context, String itemId, String itemName) {
        if (TextUtils.isEmpty(itemId) || TextUtils.isEmpty(itemName)) {
            return;
        }
        AdjustTracker.getInstance().trackEvent(context, "add_to_cart");
        FacebookEventTracker.getInstance().logCustomEvent(itemId, itemName);
        FirebaseAnalyticsHelper.getInstance().logConfiguredEvent(context, "add_to_cart");
    }

}
