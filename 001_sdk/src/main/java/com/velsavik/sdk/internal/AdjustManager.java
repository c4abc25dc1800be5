/*
 * Wraps the Adjust SDK in a lazily created singleton that configures it once and then turns
 * logical event names into Adjust events. init reads the app token, an optional five-part app
 * secret and an optional default tracker, adds session callback parameters, and only then calls
 * Adjust.onCreate. The tracking methods lowercase the event name and look it up in a JSON token
 * map loaded from the assets. They then send the matching token to Adjust.trackEvent, adding
 * either partner parameters or revenue. trackEvent, trackEventWithParams and trackFirstPurchase
 * share a static cached token map, while trackRevenue and trackPurchase reload the map on every
 * call.
 */
package com.velsavik.sdk.internal;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.velsavik.sdk.entity.GoatPayEntity;
import com.velsavik.sdk.util.AssetUtils;
import com.velsavik.sdk.util.GoatLog;
import com.velsavik.sdk.util.ResUtils;

import java.util.Locale;
import java.util.Map;

public class AdjustManager
{
    /**
     * The holder class is initialised on the first getInstance call, and class initialisation runs
     * once, so every caller gets the same instance without locking.
     */
    private static class InstanceHolder
    {
        private static final AdjustManager instance = new AdjustManager();
    }

    public static AdjustManager getInstance()
    {
        return InstanceHolder.instance;
    }

    /**
     * The id comes from UserSessionStore.getUserId, which gives the cached or persisted id or an
     * empty string before any login, and it is attached to later Adjust sessions under
     * goat_user_id.
     */
    public void registerSessionUserId() {
        Adjust.addSessionCallbackParameter("goat_user_id", UserSessionStore.getInstance().getUserId());
    }

    // region init
    public void init(Context context)
    {
        String AppToken = ResUtils.getStringValue(context, "goat_games_adjust_app_token");
        // Without an app token init returns at once, so no callback parameters are added and
        // Adjust.onCreate is never called.
        if (TextUtils.isEmpty(AppToken))
        {
            GoatLog.error("Adjust init is failure because app token is null");
            return;
        }

        String environment;
        // The debug flag alone picks the environment: true sends traffic to the sandbox, false to
        // production.
        if (GameConfig.getInstance().isDebug())
        {
            environment = AdjustConfig.ENVIRONMENT_SANDBOX;
        }
        else
        {
            environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        }

        AdjustConfig config = new AdjustConfig(context, AppToken, environment);
        // Both listeners only write the Adjust result to the Android log and do not change any
        // state here.
        config.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
            @Override
            public void onFinishedEventTrackingSucceeded(AdjustEventSuccess adjustEventSuccess) {
                Log.i("Adjust", "AdjustEventSuccess: " + adjustEventSuccess.toString());
            }
        });

        config.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
            @Override
            public void onFinishedEventTrackingFailed(AdjustEventFailure adjustEventFailure) {
                Log.i("Adjust", "AdjustEventFailure: " + adjustEventFailure.toString());
            }
        });

        String[] appSecret = ResUtils.getStringArray(context, "goat_games_adjust_app_secret");
        // The resource must be a string array of at least five numeric entries, passed in order as
        // the secret id and its four parts. If any entry does not parse, the exception is caught
        // and logged and the config goes on without a secret.
        if (appSecret != null && appSecret.length >= 5)
        {
            try
            {
                config.setAppSecret(Long.parseLong(appSecret[0]), Long.parseLong(appSecret[1]), Long.parseLong(appSecret[2]), Long.parseLong(appSecret[3]), Long.parseLong(appSecret[4]));
            } catch (Exception e)
            {
                //ERROR
                GoatLog.error("Adjust setAppSecret is failure");
            }
        }
        else
        {
            //ERROR
            GoatLog.error("Adjust setAppSecret is failure");
        }

        // The platform match ignores case. The pre_install_tracker resource only decides whether
        // this branch runs; the tracker value itself is read from the asset map under the same
        // key, so a missing asset entry hands null to setDefaultTracker.
        if ("VelsaVik".equalsIgnoreCase(GameConfig.getInstance().getPlatform()))
        {
            String preInstallTracker = ResUtils.getStringValue(context, "pre_install_tracker");
            if (!TextUtils.isEmpty(preInstallTracker))
            {
                Map<String, String> eventTokens = loadEventConfig(context);
                GoatLog.info("Adjust pre_install_tracker " + preInstallTracker);
                config.setDefaultTracker(eventTokens.get("pre_install_tracker"));
            }
        }

        // These parameters are added before Adjust.onCreate so the first session already carries
        // the device id, the platform and the user id.
        Adjust.addSessionCallbackParameter("goat_device_id", UserSessionStore.getInstance().getDeviceUuid());
        Adjust.addSessionCallbackParameter("goat_platform", GameConfig.getInstance().getPlatform());
        registerSessionUserId();

        Adjust.onCreate(config);
    }

    /**
     * Reads goat_games_ad_configs.json from the adjust asset folder through AssetUtils. Every
     * caller here uses the result without a null check.
     */
    private static Map<String, String> loadEventConfig(Context context)
    {
        return AssetUtils.loadJsonMap(context, "adjust", "goat_games_ad_configs.json");
    }
    // endregion

    // region tracking
    private static Map<String, String> eventTokens;

    /**
     * Loads the shared static token map only when it is null or empty, so an empty asset file is
     * read again on each call. eventName must be non-null. It is lowercased with the English
     * locale, so "Level_Up" looks up "level_up", and map keys must be stored in lowercase to
     * match. An unknown name is logged and nothing is sent.
     */
    public void trackEvent(Context context, String eventName)
    {
        if (eventTokens == null || eventTokens.size() < 1)
        {
            eventTokens = loadEventConfig(context);
        }

        if (eventTokens.containsKey(eventName.toLowerCase(Locale.ENGLISH)))
        {
            sendEvent(eventTokens.get(eventName.toLowerCase(Locale.ENGLISH)), null);
        }
        else
        {
            //ERROR
            GoatLog.error("eventName not find : " + eventName);
        }
    }

    /**
     * Works like trackEvent, but every entry of paramBundle is also passed on as an Adjust partner
     * parameter.
     */
    public void trackEventWithParams(Context context, String eventName, Bundle paramBundle)
    {
        if (eventTokens == null || eventTokens.size() < 1)
        {
            eventTokens = loadEventConfig(context);
        }

        if (eventTokens.containsKey(eventName.toLowerCase(Locale.ENGLISH)))
        {
            sendEvent(eventTokens.get(eventName.toLowerCase(Locale.ENGLISH)), paramBundle);
        }
        else
        {
            //ERROR
            GoatLog.error("eventName not find : " + eventName);
        }
    }

    /**
     * An empty or null token stops the send here. When a bundle is given, each key becomes a
     * partner parameter whose value is the string form of the bundle value.
     */
    private void sendEvent(String eventToken, Bundle paramBundle)
    {
        if (TextUtils.isEmpty(eventToken))
        {
            GoatLog.error("Missing Event Token");
            return;
        }
        GoatLog.info("adjust eventToken: " + eventToken);

        AdjustEvent adjustEvent = new AdjustEvent(eventToken);

        if (paramBundle != null)
        {
            for (String key : paramBundle.keySet())
            {
                // String concatenation turns any value into text: an int 5 becomes "5" and a null
                // value becomes "null".
                adjustEvent.addPartnerParameter(key, "" + paramBundle.get(key));
                GoatLog.debug("adjustEventTracking Bundle key: " + key + "value: " + paramBundle.get(key));
            }
        }

        Adjust.trackEvent(adjustEvent);
    }
    // endregion

    // region revenue
    /**
     * 充值事件
     *
     */
    void trackRevenue(Context context, Double money, String currencyKey) {
        // Builds a fresh local map on each call and leaves the shared cache untouched. When no
        // revenue key exists, only the log line runs and it prints null.
        Map<String, String> eventTokens = loadEventConfig(context);
        GoatLog.info("adjustRevenueTracking: " + eventTokens.get("revenue"));
        if (eventTokens.containsKey("revenue".toLowerCase(Locale.ENGLISH))) {
            sendRevenueEvent(eventTokens.get("revenue".toLowerCase(Locale.ENGLISH)), money, currencyKey);
        }
    }

    /**
     * 首充事件
     *
     */
    public void trackFirstPurchase(Context context, Double money, String currencyKey) {
        // Unlike trackRevenue, this uses and fills the shared static cache.
        if (eventTokens == null || eventTokens.size() < 1) {
            eventTokens = loadEventConfig(context);
        }
        GoatLog.info("adjustRevenueTracking: " + eventTokens.get("first_purchase"));
        if (eventTokens.containsKey("first_purchase".toLowerCase(Locale.ENGLISH))) {
            sendRevenueEvent(eventTokens.get("first_purchase".toLowerCase(Locale.ENGLISH)), money, currencyKey);
        }
    }

    /**
     * Stops when the token is empty. Otherwise it sends one revenue event with the given amount
     * and currency.
     */
    private void sendRevenueEvent(String token, Double money, String currencyKey)
    {
        if (TextUtils.isEmpty(token))
        {
            GoatLog.error("Adjust Missing Event Token");
            return;
        }
        GoatLog.debug("eventToken:" + token);
        // An empty or null currency falls back to USD, so a call with money 4.99 and currency ""
        // is sent as 4.99 USD.
        if (TextUtils.isEmpty(currencyKey)) {
            currencyKey = "USD";
        }

        try
        {
            AdjustEvent adjustEvent = new AdjustEvent(token);
            adjustEvent.setRevenue(money, currencyKey);
            Adjust.trackEvent(adjustEvent);
        } catch (NumberFormatException e)
        {
            //非法异常，传入的价格字符串不是浮点数
            GoatLog.error("Price字符串传入错误，不是一个浮点数");
        }
    }

    /**
     * 购买成功事件
     */
    public void trackPurchase(Context context, GoatPayEntity payEntity, String purchase, boolean isFirst)
    {
        Map<String, String> eventTokens = loadEventConfig(context);
        GoatLog.info("adjustRevenueTracking: " + eventTokens.get("purchase_success"));
        if (eventTokens.containsKey("purchase_success".toLowerCase(Locale.ENGLISH)))
        {
            sendPurchaseEvent(eventTokens.get("purchase_success".toLowerCase(Locale.ENGLISH)), payEntity, purchase, isFirst);
        }
    }

    /**
     * Only a null payEntity ends the method early. An empty token or purchase string is logged and
     * processing continues. Amount and currency come from the entity, the partner parameters are
     * fixed shop labels plus the SKU, is_first as "true" or "false", and the raw purchase string
     * under detail. Any exception while building or sending the event is caught and logged.
     */
    private void sendPurchaseEvent(String token, GoatPayEntity payEntity, String purchase, boolean isFirst)
    {
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(purchase))
        {
            GoatLog.error("Adjust Missing Event Token or purchase token");
        }

        if (payEntity == null)
        {
            GoatLog.error("payEntity is empty");
            return;
        }

        GoatLog.debug("eventToken:" + token);
        try
        {
            AdjustEvent adjustEvent = new AdjustEvent(token);
            adjustEvent.setRevenue(payEntity.getAmount(), payEntity.getCurrency());

            adjustEvent.addPartnerParameter("page_name", "shop");
            adjustEvent.addPartnerParameter("item_type", "shop");
            adjustEvent.addPartnerParameter("activity_type", "shop");
            adjustEvent.addPartnerParameter("general_type", "monetize");
            adjustEvent.addPartnerParameter("general_name", "purchase");
            adjustEvent.addPartnerParameter("sku_name", payEntity.getSkuId());
            adjustEvent.addPartnerParameter("is_first", String.valueOf(isFirst));
            adjustEvent.addPartnerParameter("detail", purchase);

            Adjust.trackEvent(adjustEvent);
        }
        catch (Exception e)
        {
            GoatLog.error("adjustRevenueTrackingYL is failure");
        }
    }
    // endregion

    public void setPushToken(Context context, String pushToken) {
        // The token is passed on only while Adjust reports itself enabled. A null context selects
        // the overload that takes no context. Any exception is logged with its throwable and not
        // rethrown.
        try {
            if (Adjust.isEnabled()) {
                if (context == null) {
                    Adjust.setPushToken(pushToken);
                } else {
                    Adjust.setPushToken(pushToken, context);
                }
            }
        }
        catch (Exception e) {
            GoatLog.errorWithThrowable(e.getMessage(), e);
        }
    }
}
