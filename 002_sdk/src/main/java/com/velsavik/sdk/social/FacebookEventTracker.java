/*
 * Sends app events to Facebook through an AppEventsLogger held by a lazily created singleton. init
 * must run first, because it creates the logger that every logging and flush method uses. logEvent
 * reads a JSON name map from assets on each call, translates the SDK event name through it and
 * logs only names found there.
 */
package com.velsavik.sdk.social;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.velsavik.sdk.entity.GoatTrackingEventEntity;
import com.velsavik.sdk.util.AssetsUtils;
import com.velsavik.sdk.util.Logger;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Locale;
import java.util.Map;

public class FacebookEventTracker {


  private AppEventsLogger appEventsLogger;

    public static FacebookEventTracker getInstance() {
        return InstanceHolder.instance;
    }

    public void init(Context context) {
        appEventsLogger = AppEventsLogger.newLogger(context);

        // Facebook's automatic event logging is turned on in addition to the manual calls below.
        FacebookSdk.setAutoLogAppEventsEnabled(true);
    }

    public void logEvent(Activity activity, GoatTrackingEventEntity eventEntity) {
        if (eventEntity == null) return;
            Map<String, String> eventValue;
            eventValue = loadEventConfig(activity);
            String goatEventName = eventEntity.getEventName();
        Logger.info("json eventValue" + eventValue.toString());
        // The name is lowercased with the English locale before lookup, so map keys must be
        // lowercase. For example, "Level_Up" matches the key "level_up". Null or unmapped names
        // are ignored.
        if (goatEventName != null && eventValue.containsKey(goatEventName.toLowerCase(Locale.ENGLISH))) {
            Logger.info("json eventValue" + eventValue.get(goatEventName.toLowerCase(Locale.ENGLISH)));
            appEventsLogger.logEvent(eventValue.get(goatEventName.toLowerCase(Locale.ENGLISH)));
        }
    }

    private Map<String, String> loadEventConfig(Context context) {

        return AssetsUtils.readJsonMap(context, "facebook", "goat_games_ad_configs.json");
    }

    public void logCustomEvent(String goatEventName, String context) {
        Bundle parameter = new Bundle();
        // The first argument is sent as "price" and the second as "currency" on a standard
        // add-to-cart event.
        parameter.putString("price", goatEventName);
        parameter.putString("currency", context);
        appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, parameter);
    }

    public void logPurchase(Double price, String currency) {
        BigDecimal big_price = new BigDecimal(price);

        // Currency.getInstance accepts only ISO 4217 codes such as "USD" and throws
        // IllegalArgumentException for anything else.
        appEventsLogger.logPurchase(big_price, Currency.getInstance(currency));


    }

  public void flush() {
    appEventsLogger.flush();
  }

  /**
   * The holder class is loaded on the first getInstance call, so the single instance is created
   * once by class initialization.
   */
  static class InstanceHolder {
    private static final FacebookEventTracker instance = new FacebookEventTracker();
  }


}
