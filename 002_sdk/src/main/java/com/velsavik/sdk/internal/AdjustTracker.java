/*
 * Wraps the Adjust SDK: init reads the app token, an optional secret and a default tracker from
 * resources, attaches device, channel and user session parameters, and then starts Adjust. The
 * tracking methods map lowercase tags to Adjust event tokens from a JSON asset and send plain,
 * revenue or purchase events. trackEvent and trackFirstPurchase share a static token map filled on
 * first use, while trackRevenue and trackPurchase read the asset again on each call. init is the
 * only place Adjust.onCreate is called.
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
import com.velsavik.sdk.util.AssetsUtils;
import com.velsavik.sdk.util.Logger;
import com.velsavik.sdk.util.ResUtils;

import java.util.Locale;
import java.util.Map;

public class AdjustTracker {
    /**
     * Static token cache shared by trackEvent and trackFirstPurchase. Once it holds at least one
     * entry it is never reloaded for the rest of the process.
     */
    private static Map<String, String> eventTokens;

    /**
     * The holder class is initialized only when getInstance first touches it, and the JVM's class
     * initialization makes that single construction thread safe without locking.
     */
    private static class InstanceHolder {
        private static final AdjustTracker instance = new AdjustTracker();
    }

    public static AdjustTracker getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Adds the current user id from UserSessionStore as the goat_user_id session callback
     * parameter; init calls it right before starting Adjust.
     */
    public void addUserIdSessionParameter() {
        Adjust.addSessionCallbackParameter("goat_user_id", UserSessionStore.getInstance().getUserId());
    }

    public void init(Context context, boolean isDebug) {
        // Without an app token, init logs and returns before any configuration, so Adjust.onCreate
        // is never reached.
        String appToken = ResUtils.getString(context, "goat_games_adjust_app_token");
        if (TextUtils.isEmpty(appToken)) {
            Logger.error("Adjust init is failure because app token is null");
            return;
        }
        String environment = isDebug ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(context, appToken, environment);
        //监听跟踪成功
        config.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
            @Override
            public void onFinishedEventTrackingSucceeded(AdjustEventSuccess adjustEventSuccess) {
                Log.i("Adjust", "AdjustEventSuccess: " + adjustEventSuccess.toString());
            }
        });
        //监听跟踪失败
        config.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
            @Override
            public void onFinishedEventTrackingFailed(AdjustEventFailure adjustEventFailure) {
                Log.i("Adjust", "AdjustEventFailure: " + adjustEventFailure.toString());
            }
        });
        String[] appSecrets = ResUtils.getStringArray(context, "goat_games_adjust_app_secret");
        // The secret needs at least five array entries. The first five are parsed as longs in
        // order, and any extra entries are ignored. A missing array, fewer entries or any parse
        // failure only logs an error and leaves the config without a secret; for example, four
        // entries skip setAppSecret entirely.
        if (appSecrets != null && appSecrets.length >= 5) {
            try {
                config.setAppSecret(Long.parseLong(appSecrets[0]), Long.parseLong(appSecrets[1]), Long.parseLong(appSecrets[2]), Long.parseLong(appSecrets[3]), Long.parseLong(appSecrets[4]));
            } catch (Exception e) {
                Logger.error("Adjust setAppSecret is failure");
            }
        } else {
            Logger.error("Adjust setAppSecret is failure");
        }

        // A default tracker is set only when the channel equals the literal name here, ignoring
        // case, and the pre_install_tracker resource is non-empty.
        if ("VelsaVik".equalsIgnoreCase(EnvironmentConfig.getInstance().getChannel())) {
            String preTracker = ResUtils.getString(context, "pre_install_tracker");
            if (!TextUtils.isEmpty(preTracker)) {
                Map<String, String> eventTokens = loadEventConfig(context);
                Logger.info("Adjust pre_install_tracker " + preTracker);
                // The resource value only gates this branch and is logged. The tracker handed to
                // Adjust is the pre_install_tracker entry of the JSON asset map, which is a
                // separate lookup.
                config.setDefaultTracker(eventTokens.get("pre_install_tracker"));
            }
        }
        Adjust.addSessionCallbackParameter("goat_device_id", UserSessionStore.getInstance().getDeviceUuid());
        Adjust.addSessionCallbackParameter("goat_platform", EnvironmentConfig.getInstance().getChannel());
        addUserIdSessionParameter();
        // Session parameters and listeners are all attached before this last step, which receives
        // the finished config.
        Adjust.onCreate(config);
    }

    private Map<String, String> loadEventConfig(Context context) {
        // Every token lookup in this class goes through this map. Callers query it with lowercase
        // keys, so an entry stored with capitals is never matched.
        Map<String, String> result = AssetsUtils.readJsonMap(context, "adjust", "goat_games_ad_configs.json");
        return result;
    }

    public void trackEvent(Context context, String eventTag) {
        // The cache is refilled when it is null or empty, so an empty asset map is read again on
        // every call.
        if (eventTokens == null || eventTokens.size() < 1) {
            eventTokens = loadEventConfig(context);
        }
        // eventTag must be non-null because it is lowercased with the English locale before
        // lookup. For example, "Level_Up" is looked up as "level_up", and an unknown tag only logs
        // an error.
        if (eventTokens.containsKey(eventTag.toLowerCase(Locale.ENGLISH))) {
            sendEvent(eventTokens.get(eventTag.toLowerCase(Locale.ENGLISH)), null);
        } else {
            Logger.error("eventName not find : " + eventTag);
        }

    }

    public void trackEvent(Context context, String eventTag, Bundle bundle) {
        if (eventTokens == null || eventTokens.size() < 1) {
            eventTokens = loadEventConfig(context);
        }
        if (eventTokens.containsKey(eventTag.toLowerCase(Locale.ENGLISH))) {
            sendEvent(eventTokens.get(eventTag.toLowerCase(Locale.ENGLISH)), bundle);
        } else {
            Logger.error("eventName not find : " + eventTag);
        }
    }

    private void sendEvent(String eventToken, Bundle eventBundle) {
        // A null or empty token, as when the map has the key with an empty value, stops here
        // without tracking.
        if (TextUtils.isEmpty(eventToken)) {
            Logger.error("Missing Event Token");
            return;
        }
        Logger.info("adjust eventToken: " + eventToken);
        AdjustEvent adjustEvent = new AdjustEvent(eventToken);
        if (eventBundle != null) {
            for (String key : eventBundle.keySet()) {
                // Each value is turned into text by string concatenation, so an int 5 becomes "5"
                // and a null value becomes "null".
                adjustEvent.addPartnerParameter(key, "" + eventBundle.get(key));
                Logger.debug("adjustEventTracking Bundle key: " + key + "value: " + eventBundle.get(key));
            }
        }
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * 上报通用的收入统计
     *
     * @param context Context
     * @param revenue 收入
     * @param cur     价格单位
     */
    void trackRevenue(Context context, Double revenue, String cur) {
        // This local map shadows the static cache: trackRevenue reads the asset on every call and
        // never fills the cache. Nothing is sent when the map has no revenue key.
        Map<String, String> eventTokens = loadEventConfig(context);
        Logger.info("adjustRevenueTracking: " + eventTokens.get("revenue"));
        if (eventTokens.containsKey("revenue".toLowerCase(Locale.ENGLISH))) {
            sendRevenueEvent(eventTokens.get("revenue".toLowerCase(Locale.ENGLISH)), revenue, cur);
        }
    }

    /**
     * 上报首次充值收入统计
     *
     * @param context Context
     * @param revenue 收入
     * @param cur     价格单位
     */
    public void trackFirstPurchase(Context context, Double revenue, String cur) {
        // Uses and refills the shared cache the same way trackEvent does.
        if (eventTokens == null || eventTokens.size() < 1) {
            eventTokens = loadEventConfig(context);
        }
        Logger.info("adjustRevenueTracking: " + eventTokens.get("first_purchase"));
        if (eventTokens.containsKey("first_purchase".toLowerCase(Locale.ENGLISH))) {
            sendRevenueEvent(eventTokens.get("first_purchase".toLowerCase(Locale.ENGLISH)), revenue, cur);
        }
    }

    /**
     * 上报收入事件
     *
     * @param eventToken 事件Token值
     * @param revenue    收入
     * @param cur        价格单位，为空时使用USD
     */
    private void sendRevenueEvent(String eventToken, Double revenue, String cur) {
        if (TextUtils.isEmpty(eventToken)) {
            Logger.error("Adjust Missing Event Token");
            return;
        }
        Logger.debug("eventToken:" + eventToken);

        // A null or empty currency falls back to USD; for example, cur "" sends the revenue in
        // USD.
        String currency = TextUtils.isEmpty(cur) ? "USD" : cur;
        try {
            AdjustEvent adjustEvent = new AdjustEvent(eventToken);
            adjustEvent.setRevenue(revenue, currency);
            Adjust.trackEvent(adjustEvent);
        } catch (NumberFormatException e) {
            Logger.error("Price字符串传入错误，不是一个浮点数");
        }
    }


    /**
     * 用户充值成功之后，上报充值
     *
     * @param context       Context
     * @param payEntity     上报充值金额、币种
     * @param purchaseToken 验证订单token,
     */
    public void trackPurchase(Context context, GoatPayEntity payEntity, String purchaseToken, boolean isFirstPurchase) {
        // Like trackRevenue, this reads the asset on each call and sends nothing when
        // purchase_success is absent.
        Map<String, String> eventTokens = loadEventConfig(context);
        Logger.info("adjustRevenueTracking: " + eventTokens.get("purchase_success"));
        if (eventTokens.containsKey("purchase_success".toLowerCase(Locale.ENGLISH))) {
            sendPurchaseEvent(eventTokens.get("purchase_success".toLowerCase(Locale.ENGLISH)), payEntity, purchaseToken, isFirstPurchase);
        }
    }

    /**
     * 上报收入事件-成功
     *
     * @param eventToken 事件Token值
     * @param payEntity  充值信息
     * @param isFirst    是否是首次充值
     */
    private void sendPurchaseEvent(String eventToken, GoatPayEntity payEntity, String purchaseToken, boolean isFirst) {
        if (TextUtils.isEmpty(eventToken) || TextUtils.isEmpty(purchaseToken)) {
            Logger.error("Adjust Missing Event Token or purchase token");
        }

        // A null payEntity stops the send, since the amount, currency and SKU all come from it.
        if (payEntity == null) {
            Logger.error("payEntity is empty");
            return;
        }

        Logger.debug("eventToken:" + eventToken);
        try {
            AdjustEvent adjustEvent = new AdjustEvent(eventToken);
            // The first five partner parameters are fixed strings. sku_name comes from the entity,
            // is_first is "true" or "false", and detail carries the purchase token.
            adjustEvent.setRevenue(payEntity.getAmount(), payEntity.getCurrency());
            adjustEvent.addPartnerParameter("page_name", "shop");
            adjustEvent.addPartnerParameter("item_type", "shop");
            adjustEvent.addPartnerParameter("activity_type", "shop");
            adjustEvent.addPartnerParameter("general_type", "monetize");
            adjustEvent.addPartnerParameter("general_name", "purchase");
            adjustEvent.addPartnerParameter("sku_name", payEntity.getSkuId());
            adjustEvent.addPartnerParameter("is_first", String.valueOf(isFirst));
            adjustEvent.addPartnerParameter("detail", purchaseToken);
            Adjust.trackEvent(adjustEvent);
        } catch (Exception e) {
            Logger.error("adjustRevenueTrackingYL is failure");
        }
    }


    /**
     * 上报 Push Token
     *
     * @param context Context
     * @param token   push token
     */
    public void setPushToken(Context context, String token) {
        try {
            // The token is passed on only when Adjust reports itself enabled. A null context
            // selects the overload without one, and any exception is logged.
            if (Adjust.isEnabled()) {
                if (context == null) {
                    Adjust.setPushToken(token);
                } else {
                    Adjust.setPushToken(token, context);
                }
            }
        } catch (Exception e) {
            Logger.error(e.getMessage(), e);
        }
    }
}
