/*
 * Static entry point for the Facebook plugin. It checks arguments and then forwards each call to
 * the FacebookSignIn, FacebookShare or TrackEvent singletons. init must be given a context that is
 * an Application, because it casts to one. The host activity must forward onActivityResult so that
 * sign-in and share both receive results.
 */
package com.velsavik.sdk.facebook;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.velsavik.sdk.facebook.analytics.TrackEvent;
import com.velsavik.sdk.facebook.authentication.FacebookSignIn;
import com.velsavik.sdk.facebook.share.FacebookShare;
import com.velsavik.sdk.share.ShareCallback;
import com.velsavik.sdk.share.SharePicture;
import com.google.gson.JsonObject;

/**
 * Facebook入口类
 */
public class GoatFacebook {

    public static final String TAG = "plugin-facebook";

    /**
     * 初始化facebook插件
     *
     * @param context         上下文
     * @param isGraphDebugEnv 当前环境是否为图者调试环境
     */
    public static void init(Context context, boolean isGraphDebugEnv) {
        FacebookSdk.setIsDebugEnabled(isGraphDebugEnv);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        // Passing an Activity or any other non-Application context makes this cast throw
        // ClassCastException.
        AppEventsLogger.activateApp((Application) context);
        Log.i("GT_VERSION", String.format("%s:%s", "com.velsavik.sdk.facebook", "3.0.2"));
    }

    /**
     * facebook登录
     * @param appId facebook应用id
     */
    public static void login(Activity activity, String appId, FacebookSignIn.SignInCallback callback) {
        // A null or empty appId throws before any sign-in state is touched.
        if (TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException("Facebook init is failure because facebook ID is empty");
        }
        FacebookSignIn.getInstance().login(activity, appId, callback);
    }

    /**
     * facebook onActivityResult
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to both singletons, sign-in first and then share.
        FacebookSignIn.getInstance().onActivityResult(requestCode, resultCode, data);
        FacebookShare.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 获取facebook business id
     */
    public static void requestBusinessId(Activity activity, FacebookSignIn.FetchAppsCallback callback) {
        FacebookSignIn.getInstance().requestBusinessId(activity, callback);
    }

    /**
     * 获取facebook business access token
     */
    public static void requestBusinessToken(Activity activity, String appId, JsonObject otherParams, FacebookSignIn.SignInCallback callback) {
        FacebookSignIn.getInstance().requestBusinessToken(activity, appId, otherParams, callback);
    }

    /**
     * 分享
     *
     * @param activity 上下文
     * @param picture  分享内容
     * @param callback  回调
     */
    public static void share(Activity activity, SharePicture picture, ShareCallback callback) {
        FacebookShare.getInstance().share(activity, picture, callback);
    }

    /**
     * 使用facebook跟踪event事件
     *
     * @param context 上下文
     * @param event   事件内容
     */
    public static void trackEvent(Context context, String event) {
        // A null or empty event name throws instead of being sent.
        if (TextUtils.isEmpty(event)) {
            throw new IllegalArgumentException("Event name is empty");
        }
        TrackEvent.getInstance(context).trackEvent(event);
    }

    /**
     * 用于统计购买行为
     *
     * @param context  上下文
     * @param amount   价格
     * @param currency 货币单位
     */
    public static void trackRevenueEvent(Context context, double amount, String currency) {
        // Only zero is rejected here; negative amounts pass the check, and a null or empty
        // currency throws.
        if (amount == 0 || TextUtils.isEmpty(currency)) {
            throw new IllegalArgumentException("Amount is zero or currency is empty");
        }
        TrackEvent.getInstance(context).trackRevenueEvent(amount, currency);
    }
}
