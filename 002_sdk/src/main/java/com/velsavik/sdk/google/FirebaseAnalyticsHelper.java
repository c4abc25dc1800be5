/*
 * Sends Firebase Analytics events under names taken from a JSON asset that maps the SDK's own
 * event names to Firebase event names. The map is loaded lazily on the first mapped call and is
 * keyed by lower-case English names. It is held statically, so all callers share it. Names that
 * are absent from the map are dropped without logging anything. init must run before any logging
 * call, because every log path goes through the firebaseAnalytics field, while logRawEvent skips
 * the map entirely.
 */
package com.velsavik.sdk.google;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.velsavik.sdk.entity.GoatTrackingEventEntity;
import com.velsavik.sdk.util.AssetsUtils;
import com.velsavik.sdk.util.Logger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;
import java.util.Map;

public class FirebaseAnalyticsHelper {
  /**
   * The map is static and its keys are lower case. It is reloaded whenever it is null or empty, so
   * a missing or unparsable asset means the file is read again on each call.
   */
  private static Map<String, String> eventNameMap;
  private FirebaseAnalytics firebaseAnalytics;

  private static class FirebaseAnalyticsHolder {
    /**
     * Holder idiom: the class loader creates the single instance the first time getInstance is
     * called.
     */
    private static final FirebaseAnalyticsHelper instance = new FirebaseAnalyticsHelper();
  }

  public static FirebaseAnalyticsHelper getInstance() {
    return FirebaseAnalyticsHolder.instance;
  }

  public void init(Context context) {
    firebaseAnalytics = FirebaseAnalytics.getInstance(context);
  }

  public void logRevenue(Context context, double amount, String currency) {
    Bundle params = new Bundle();
    // VALUE and PRICE both carry the same amount; for example, 4.99 with currency "USD" sets both
    // to 4.99.
    params.putDouble(FirebaseAnalytics.Param.VALUE, amount);
    params.putDouble(FirebaseAnalytics.Param.PRICE, amount);
    params.putString(FirebaseAnalytics.Param.CURRENCY, currency);
    // The revenue event is sent only if the config has a "revenue" key.
    logConfiguredEvent(context, "revenue", params);
  }

  public void logConfiguredEvent(Context context, String eventName) {
    if (eventNameMap == null || eventNameMap.size() < 1) {
      eventNameMap = loadEventConfig(context);
    }

    // Lower-casing with Locale.ENGLISH matches how readJsonMap stores keys, so "Level_Up" and
    // "level_up" hit the same entry.
    if (eventNameMap.containsKey(eventName.toLowerCase((Locale.ENGLISH)))) {
      String eventValue = eventNameMap.get(eventName.toLowerCase(Locale.ENGLISH));
      Logger.info("json eventValue" + eventValue);
      firebaseAnalytics.logEvent(eventNameMap.get(eventName.toLowerCase((Locale.ENGLISH))), null);
    }
  }

  public void logConfiguredEvent(Context context, String eventName, Bundle params) {
    if (eventNameMap == null || eventNameMap.size() < 1) {
      eventNameMap = loadEventConfig(context);
    }
    if (eventNameMap.containsKey(eventName.toLowerCase(Locale.ENGLISH))) {
      String eventValue = eventNameMap.get(eventName.toLowerCase(Locale.ENGLISH));
      Logger.info("FirebaseAnalytics eventValue: " + eventValue);
      firebaseAnalytics.logEvent(eventNameMap.get(eventName.toLowerCase(Locale.ENGLISH)), params);
    }
  }

  /**
   * The name is used exactly as given, with no map lookup and no lower-casing.
   */
  public void logRawEvent(String eventName, Bundle params) {
    firebaseAnalytics.logEvent(eventName, params);
  }

  public void trackEvent(Activity activity, GoatTrackingEventEntity goatTrackingEventEntity) {
    if (goatTrackingEventEntity == null) {
      return;
    }
    Bundle bundle = null;
    // An entity without a bundle is still logged, with empty params.
    if (goatTrackingEventEntity.getBundle() != null) {
      bundle = goatTrackingEventEntity.getBundle();
    } else bundle = new Bundle();

    if (eventNameMap == null || eventNameMap.size() < 1) {
      eventNameMap = loadEventConfig(activity);
    }

    String eventName = goatTrackingEventEntity.getEventName();

    Logger.debug("eventName", eventName + " \\bundle" + bundle.toString());
    String firebaseEventName;
    if (eventNameMap.containsKey(eventName.toLowerCase(Locale.ENGLISH))) {
      String eventValue = eventNameMap.get(eventName.toLowerCase(Locale.ENGLISH));
      Logger.info("FirebaseAnalytics eventValue: " + eventValue);
      firebaseEventName = eventNameMap.get(eventName.toLowerCase(Locale.ENGLISH));
      // Entity names that are not in the map produce no event.
      firebaseAnalytics.logEvent(firebaseEventName, bundle);
    }
  }

  private Map<String, String> loadEventConfig(Context context) {
    return AssetsUtils.readJsonMap(context, "firebase", "goat_games_ad_configs.json");
  }
}
