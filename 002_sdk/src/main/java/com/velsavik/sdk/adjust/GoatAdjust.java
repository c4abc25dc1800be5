/*
 * Facade over the Adjust tracking library. init must run first: it checks the app token, picks
 * sandbox or production, optionally applies a five-part app secret from manifest meta-data, starts
 * the library with Adjust.onCreate(config) and sets two global session parameters. The remaining
 * static methods forward lifecycle, push-token, event and identifier calls to CustomParameters,
 * TrackEvent and AdditionalFeatures without any state of their own.
 */
package com.velsavik.sdk.adjust;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.oaid.AdjustOaid;
import com.velsavik.sdk.adjust.analytics.TrackEvent;
import com.velsavik.sdk.adjust.features.AdditionalFeatures;
import com.velsavik.sdk.adjust.parameters.CustomParameters;
import com.velsavik.sdk.common.utils.Clazz;
import com.velsavik.sdk.common.utils.MetaData;

import java.util.HashMap;
import java.util.Map;

public class GoatAdjust {
    /**
     * Initialization to start the Adjust SDK.
     *
     * @param context      Application Context
     * @param app_token    Adjust App Token
     * @param distribution Game distribution Platform
     * @param device_id    Device ID
     * @param sandbox      Use the sandbox environment with verbose logging
     */
    public static void init(Context context, String app_token, String distribution, String device_id, boolean sandbox) {
        // An empty or null token fails fast, before anything is passed to the library.
        if (TextUtils.isEmpty(app_token)) {
            throw new IllegalArgumentException("Missing App Token");
        }

        // The OAID reader is touched only when its class is present at runtime, so builds that
        // leave out that module do not hit a missing-class error here.
        if (Clazz.isDependency("com.adjust.sdk.oaid.AdjustOaid")) {
            AdjustOaid.readOaid();
        }

        AdjustConfig config;
        // The environment string passed to AdjustConfig is "sandbox" or "production", and only
        // sandbox mode also sets the log level to LogLevel.VERBOSE.
        if (sandbox) {
            config = new AdjustConfig(context, app_token, "sandbox");
            config.setLogLevel(LogLevel.VERBOSE);
        } else {
            config = new AdjustConfig(context, app_token, "production");
        }

        // Meta-data value holds the five app secret components separated by "_"
        String adjust_secret = MetaData.getInstance(context).getValue("ADJUST_SECRET");
        // The secret is applied only when splitting on "_" gives exactly five parts. For example,
        // "11_22_33_44_55" becomes five longs, while "11_22_33" is skipped silently. A non-numeric
        // part makes Long.parseLong throw NumberFormatException, and that exception escapes init.
        if (!TextUtils.isEmpty(adjust_secret)) {
            String[] secret_components = adjust_secret.split("_");
            if (secret_components != null && secret_components.length == 5) {
                config.setAppSecret(
                        Long.parseLong(secret_components[0]),
                        Long.parseLong(secret_components[1]),
                        Long.parseLong(secret_components[2]),
                        Long.parseLong(secret_components[3]),
                        Long.parseLong(secret_components[4]));
            }
        }
        // All configuration, including the secret, must be set on config before this call, because
        // nothing changes config afterwards.
        Adjust.onCreate(config);

        // These two keys are added after start-up through the same path as the public
        // setSessionCallbackParameter. A null distribution or device_id is put into the map as-is.
        Map<String, String> params = new HashMap<>();
        params.put("goat_platform", distribution);
        params.put("goat_device_id", device_id);
        CustomParameters.setSessionCallbackParameter(params);

        // Logs the module name and version under the GT_VERSION tag so the integrated plugin
        // version can be seen in logcat.
        Log.i("GT_VERSION", String.format("%s:%s", "com.velsavik.sdk.adjust", "3.0.2"));
    }

    /**
     * Notifies the Adjust SDK that the activity has resumed.
     */
    public static void onResume() {
        Adjust.onResume();
    }

    /**
     * Notifies the Adjust SDK that the activity has paused.
     */
    public static void onPause() {
        Adjust.onPause();
    }

    /**
     * Register the current device for push notifications.
     */
    public static void pushToken(Context context, String token) {
        AdditionalFeatures.pushToken(context, token);
    }

    /**
     * Add custom global callback parameters.
     *
     * @param params A map of parameters
     */
    public static void setSessionCallbackParameter(Map<String, String> params) {
        CustomParameters.setSessionCallbackParameter(params);
    }

    /**
     * Track the given event in the tracking system.
     *
     * @param event_name  The name of the event.
     * @param event_value A map of event parameters.
     */
    public static void trackEvent(Context context, String event_name, Map<String, Object> event_value) {
        // The TrackEvent singleton drops any name that is not in its events map, so setEventsMap
        // must have been called for events to reach the library.
        TrackEvent.getInstance().trackEvent(context, event_name, event_value);
    }

    /**
     * Track the given revenue event in the tracking system.
     *
     * @param event_name  The name of the event.
     * @param event_value The value of the event.
     * @param currency    Currency (3-letter ISO 4217 code)
     * @param params      A map of parameters
     */
    public static void trackRevenueEvent(String event_name, double event_value, String currency, Map<String, String> params) {
        // Revenue events must also pass TrackEvent's currency and positive-value checks.
        TrackEvent.getInstance().trackRevenueEvent(event_name, event_value, currency, params);
    }

    /**
     * Google Advertising ID
     *
     * @param context Application Context
     * @return Google Advertising ID
     */
    public static String googleAdId(Context context) {
        // This can return null on the first call, because AdditionalFeatures caches the ID only
        // once its read callback fires.
        return AdditionalFeatures.googleAdId(context);
    }

    /**
     * Amazon Advertising ID
     *
     * @param context Application Context
     * @return Amazon Advertising ID
     */
    public static String amazonAdId(Context context) {
        return AdditionalFeatures.amazonAdId(context);
    }

    /**
     * Unique identifier of device
     *
     * @return Unique identifier of device
     */
    public static String adjustId() {
        return AdditionalFeatures.adjustId();
    }

    public static final String TAG = "plugin-adjust";
}
