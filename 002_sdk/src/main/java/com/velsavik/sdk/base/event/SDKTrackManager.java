/*
 * Fans each analytics event out to the Adjust, Facebook and Firebase plugins, then records it in
 * the SDK's own log through LogManager.sdkLog. Every entry point builds a HashMap of parameters
 * and hands it to the plugins. It then calls containerKey once per platform, so the log also
 * records as track_event_adjust, track_event_facebook and track_event_firebase whether that
 * platform's event map in the shared static SDKEventBody lists the event. setEventBody must run
 * before tracking for those flags to appear. Revenue tracking also drives a one-time
 * first_purchase event, guarded by a boolean in the file cache.
 */
package com.velsavik.sdk.base.event;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.velsavik.sdk.base.plugin.PluginAdjust;
import com.velsavik.sdk.base.plugin.PluginFacebook;
import com.velsavik.sdk.base.plugin.PluginFirebase;
import com.velsavik.sdk.base.utils.SdkSwitch;
import com.velsavik.sdk.bean.GoatEventParams;
import com.velsavik.sdk.bean.GoatEventWithPriceParams;
import com.velsavik.sdk.bean.GoatPay;
import com.velsavik.sdk.common.utils.Cache;
import com.velsavik.sdk.common.utils.GsonUtils;
import com.velsavik.sdk.event.LogManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description trackEvent的映射
 */
public class SDKTrackManager {

    private static SDKTrackManager INSTANCE;
    /**
     * Boolean file-cache key. Once it is true, trackFirstPurchase returns at once, so
     * first_purchase is sent at most once per cache.
     */
    private static final String IAP_FIRST_KEY = "goat_first_pay";
    /**
     * Static, so every caller shares it. It stays null until setEventBody is called, and while it
     * is null containerKey adds no track_event_ keys at all.
     */
    private static SDKEventBody eventBody;
    private final List<String> mustTrackEventNames = Arrays.asList(
            "sdk_login_start",
            "sdk_login_success",
            "sdk_login_failure",
            "sdk_login_error",
            "adjustgust_reg",
            "revenue",
            "first_purchase");
    /**
     * Holds the platform keys. They serve as the containerKey switch cases and as the suffix of
     * the logged key, e.g. ADJUST gives "track_event_adjust". SOURCE retention means the
     * annotation has no runtime presence.
     */
    @Retention(RetentionPolicy.SOURCE)
    private @interface ThirdTrackingType {
        String ADJUST = "adjust";
        String FACEBOOK = "facebook";
        String FIREBASE = "firebase";
    }

    private SDKTrackManager() {}

    /**
     * 标记事件是否在第三方平台的事件映射中
     * @param params 日志参数, 写入 track_event_{key}
     * @param key 第三方平台
     * @param eventName 事件名称
     */
    private void containerKey(HashMap<String,Object> params, String key, String eventName){
        // Without an event body no flag is written, not even "0", so the log entry then has no
        // track_event_ keys.
        if (eventBody == null){
            return;
        }
        // A key outside the three constants matches no case and writes nothing.
        switch (key){
            case ThirdTrackingType.ADJUST:
                if (eventBody.adjust != null && eventBody.adjust.containsKey(eventName)){
                    params.put("track_event_" + key, "1");
                } else {
                    params.put("track_event_" + key, "0");
                }
                break;
            case ThirdTrackingType.FACEBOOK:
                if (eventBody.facebook != null && eventBody.facebook.containsKey(eventName)){
                    params.put("track_event_" + key, "1");
                } else {
                    params.put("track_event_" + key, "0");
                }
                // "revenue" is always flagged "1" for Facebook and Firebase, overriding the map
                // lookup just above. Adjust has no such override, so with an adjust map lacking
                // "revenue" the log shows adjust 0, facebook 1 and firebase 1.
                if (eventName.equals("revenue")){ params.put("track_event_" + key, "1");}
                break;
            case ThirdTrackingType.FIREBASE:
                if (eventBody.firebase != null && eventBody.firebase.containsKey(eventName)){
                    params.put("track_event_" + key, "1");
                } else {
                    params.put("track_event_" + key, "0");
                }
                if (eventName.equals("revenue")){ params.put("track_event_" + key, "1");}
                break;
        }
    }

    /**
     * Lazily creates the single instance. The second null check under the class lock stops two
     * racing first callers from each building one.
     */
    public static SDKTrackManager getInstance() {
        if (INSTANCE == null) {
            synchronized (SDKTrackManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SDKTrackManager();
                }
            }
        }
        return INSTANCE;
    }
    /**
     * Replaces the static body for all callers. Later containerKey calls look events up in its
     * adjust, facebook and firebase maps.
     */
    public void setEventBody(SDKEventBody eventBody){
        this.eventBody = eventBody;
    }

    /**
     * 如果需要上报事件的参数, 不要使用这个方法.
     *
     * 你应该使用
     * {@link SDKTrackManager#trackEvent(Context, String, GoatEventParams)}
     *
     * @param context
     * @param eventName
     */
    public void trackEvent(Context context, String eventName) {
        trackEvent(context, eventName, (GoatEventParams) null);
    }

    /**
     * 如果需要上报事件的参数, 不要使用这个方法.
     *
     * 你应该使用
     * {@link SDKTrackManager#trackOnlyLog(Context, String, GoatEventParams)}
     *
     * @param context
     * @param eventName
     */
    public void trackOnlyLog(Context context, String eventName) {
        trackOnlyLog(context, eventName, (GoatEventParams) null);
    }

    /**
     * Adjust and Firebase receive "adjustgust_reg" while Facebook receives
     * "complete_registration". PluginFacebook turns either name into
     * fb_mobile_complete_registration.
     */
    public void trackRegisterEvent(Context context) {
        //adjust 事件
        PluginAdjust.getInstance().trackEvent(context, "adjustgust_reg");
        //facebook 事件
        PluginFacebook.getInstance().trackEvent(context, "complete_registration");
        //firebase 事件
        PluginFirebase.getInstance().trackEvent(context, "adjustgust_reg");
        Log.i("GoatSDK", "Upload event : adjustgust_reg");
        HashMap<String,Object> params = new HashMap<String, Object>();
        // Each flag is looked up under the name that platform was actually sent, while the log
        // entry itself is named adjustgust_reg.
        containerKey(params,ThirdTrackingType.ADJUST,"adjustgust_reg");
        containerKey(params,ThirdTrackingType.FACEBOOK,"complete_registration");
        containerKey(params,ThirdTrackingType.FIREBASE,"adjustgust_reg");
        LogManager.getInstance().sdkLog(context,"adjustgust_reg",params);
    }

    /**
     * Sends revenue to all three plugins without the isUseEfunSDK check that trackEvent applies.
     * goatPay must not be null, because its amount and currency are read below.
     */
    public void trackRevenueEvent(Context context, GoatPay goatPay) {

        //adjust 事件
        PluginAdjust.getInstance().trackRevenueEvent(context, "revenue", goatPay);
        //firebase 事件
        PluginFirebase.getInstance().trackRevenueEvent(context, "revenue", goatPay);
        //facebook 事件
        PluginFacebook.getInstance().trackRevenueEvent(context, "revenue", goatPay);
        HashMap<String,Object> params = new HashMap<String, Object>();
        params.put("amount",goatPay.getAmount());
        params.put("currency",goatPay.getCurrency());
        Log.i("GoatSDK", "Upload event : revenue");
        containerKey(params,ThirdTrackingType.ADJUST,"revenue");
        containerKey(params,ThirdTrackingType.FACEBOOK,"revenue");
        containerKey(params,ThirdTrackingType.FIREBASE,"revenue");
        LogManager.getInstance().sdkLog(context,"revenue",params);
        // The same map goes on to trackFirstPurchase. A first_purchase log therefore carries this
        // amount and currency, and its track_event_ values are overwritten with the first_purchase
        // flags.
        trackFirstPurchase(context, params);
    }

    private void trackFirstPurchase(Context context, HashMap<String,Object> params) {
        // The flag defaults to false, so the first revenue on a fresh cache goes through and every
        // later one returns here.
        if (Cache.getInstance().getFileCache(context).readBoolean(IAP_FIRST_KEY,false)) {
            return;
        }
        //adjust 事件
        PluginAdjust.getInstance().trackEvent(context, "first_purchase");
        //facebook 事件
        PluginFacebook.getInstance().trackEvent(context, "first_purchase");
        //firebase 事件
        PluginFirebase.getInstance().trackEvent(context, "first_purchase");
        // The flag is written after the plugin calls and before the log entry, so from this point
        // on every revenue call stops at the check above.
        Cache.getInstance().getFileCache(context).writeBoolean(IAP_FIRST_KEY, true);
        Log.i("GoatSDK", "Upload event : first_purchase");
        containerKey(params,ThirdTrackingType.ADJUST,"first_purchase");
        containerKey(params,ThirdTrackingType.FACEBOOK,"first_purchase");
        containerKey(params,ThirdTrackingType.FIREBASE,"first_purchase");
        LogManager.getInstance().sdkLog(context,"first_purchase",params);
    }


    public void trackEvent(Context context, String eventName, GoatEventParams params) {
        // An empty or null name is dropped, with nothing sent or logged.
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        HashMap<String, Object> paramMap = new HashMap<>();
        if (params == null) {
            paramMap = new HashMap<>();
        } else {
            // Copies the entries of GsonUtils.class2Map(params) into a fresh map that the plugins
            // and the log share.
            for (Map.Entry<String, Object> entry : GsonUtils.class2Map(params).entrySet()) {
                paramMap.put(entry.getKey(), entry.getValue());
            }
        }
        //使用 Efun SDK 时不上报第三方事件
        if (!SdkSwitch.getInstance().isUseEfunSDK(context)) {
            //adjust 事件
            if (params instanceof GoatEventWithPriceParams) {
                GoatEventWithPriceParams priceParams = (GoatEventWithPriceParams)params;
                GoatPay goatPay = new GoatPay();
                goatPay.setAmount(priceParams.amount);
                goatPay.setCurrency(priceParams.currency);
                PluginAdjust.getInstance().trackRevenueEvent(context, eventName, goatPay);
                //firebase 事件
                PluginFirebase.getInstance().trackRevenueEvent(context, eventName, goatPay);
            } else {
                PluginAdjust.getInstance().trackEvent(context, eventName, paramMap);
                //firebase 事件
                PluginFirebase.getInstance().trackEvent(context, eventName, paramMap);
                //facebook 事件
                PluginFacebook.getInstance().trackEvent(context, eventName, paramMap);
            }
        }
        Log.i("GoatSDK", "Upload event : " + eventName);
        //需要统计的参数
        containerKey(paramMap,ThirdTrackingType.ADJUST,eventName);
        containerKey(paramMap,ThirdTrackingType.FACEBOOK,eventName);
        containerKey(paramMap,ThirdTrackingType.FIREBASE,eventName);
        LogManager.getInstance().sdkLog(context,eventName,paramMap);
    }

    /**
     * Handles parameters the same way as trackEvent, but it produces only the SDK log entry and
     * its track_event_ flags. No plugin is called.
     */
    public void trackOnlyLog(Context context, String eventName, GoatEventParams params) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        HashMap<String, Object> paramMap = new HashMap<>();
        if (params == null) {
            paramMap = new HashMap<>();
        } else {
            for (Map.Entry<String, Object> entry : GsonUtils.class2Map(params).entrySet()) {
                paramMap.put(entry.getKey(), entry.getValue());
            }
        }
        Log.i("GoatSDK", "Upload event : " + eventName);
        //需要统计的参数
        containerKey(paramMap,ThirdTrackingType.ADJUST,eventName);
        containerKey(paramMap,ThirdTrackingType.FACEBOOK,eventName);
        containerKey(paramMap,ThirdTrackingType.FIREBASE,eventName);
        LogManager.getInstance().sdkLog(context,eventName,paramMap);
    }
}
