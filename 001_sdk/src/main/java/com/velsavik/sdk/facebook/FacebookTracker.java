/*
 * Sends analytics events to Facebook through one AppEventsLogger held by a singleton. init must
 * run before any log method, since they use the logger directly; init also enables automatic
 * app-event logging and logs an app-activated event. logEvent translates a game event name into a
 * Facebook event name through a JSON map loaded from assets on each call, and drops names the map
 * does not contain.
 */
package com.velsavik.sdk.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.velsavik.sdk.entity.GoatTrackingEventEntity;
import com.velsavik.sdk.util.AssetUtils;
import com.velsavik.sdk.util.GoatLog;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Locale;
import java.util.Map;

public class FacebookTracker {

    static class InstanceHolder{
        private static final FacebookTracker instance = new FacebookTracker();
    }

    public static FacebookTracker getInstance(){
        return InstanceHolder.instance;
    }


    private AppEventsLogger appEventsLogger;
    public void init(Context context) {
        appEventsLogger = AppEventsLogger.newLogger(context);
        FacebookSdk.setAutoLogAppEventsEnabled(true);
        if(appEventsLogger != null){
            appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_ACTIVATED_APP);
        }
    }


    public void logEvent(Activity activity, GoatTrackingEventEntity event){
        if(event == null) return ;
        Map<String, String> configs = getAdConfig(activity);
        String eventName = event.getEventName();
        GoatLog.info("json eventValue" + configs.toString());
        // Lower-casing with the English locale keeps lookups stable on any device, e.g. "LEVEL_UP"
        // matches the key "level_up" even under a Turkish locale, where "I" would lower-case
        // differently.
        if(eventName != null && configs.containsKey(eventName.toLowerCase(Locale.ENGLISH))){
            GoatLog.info("json eventValue" + configs.get(eventName.toLowerCase(Locale.ENGLISH)));
            appEventsLogger.logEvent(configs.get(eventName.toLowerCase(Locale.ENGLISH)));
        }
    }

    private Map<String, String> getAdConfig(Context context) {
        return AssetUtils.loadJsonMap(context, "facebook", "goat_games_ad_configs.json");
    }

    public void logRegistration(){
        // facebook 注册
        appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION);
    }
    public void logAddToCart(String price, String currency){
        //  加入购物车
        Bundle parameter = new Bundle();
        // Price and currency go as plain string parameters, not as a numeric value to sum.
        parameter.putString("price", price);
        parameter.putString("currency", currency);
        appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, parameter);
    }

    public void logPurchase(Double price, String currency) {
        // new BigDecimal(double) keeps the exact binary value, so 0.99 becomes
        // 0.9899999999999999911…; a null price throws on unboxing, and Currency.getInstance throws
        // for a code that is not ISO 4217.
        BigDecimal bigDecimal = new BigDecimal(price);
        appEventsLogger.logPurchase(bigDecimal, Currency.getInstance(currency));
    }
}
