/*
 * Static hub between the host SDK and the membership screens. It keeps one MembershipApi plus the
 * change-login, logout and bind-status callbacks in static fields, so the latest setter call wins
 * and all pages share them. The launch methods store the callbacks first and then start
 * GoatMembershipActivity, whose pages read them back through the getters. Getters given an
 * activity log a "callback_nullable" Firebase event when the value is missing, but still return
 * null. Accounts bound to "goat" need valid user info, which is fetched over HTTP behind a loading
 * wrapper before the membership activity opens.
 */
package com.velsavik.sdk.ui.core;

import android.app.Activity;
import android.content.Intent;

import com.velsavik.sdk.auth.AuthManager;
import com.velsavik.sdk.base.plugin.PluginFirebase;
import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.bean.GoatUserInfo;
import com.velsavik.sdk.bean.None;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherSuccess;
import com.velsavik.sdk.http.GoatHttpApi;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.callback.GoatIDispatcherWithLoading;
import com.velsavik.sdk.ui.GoatMembershipActivity;
import com.google.gson.reflect.TypeToken;

public class MembershipManager {

    /**
     * Set only by registerMembershipCallbacks; until then GoatMembershipActivity drops activity
     * results.
     */
    private static MembershipApi membershipApi;

    /**
     * 切换登录回调
     */
    private static GoatIDispatcher<GoatUser> changeLoginCallback;

    public static GoatIDispatcher<GoatUser> getChangeLoginCallback(Activity activity) {
        // A null activity skips tracking. Errors thrown by the analytics plugin are printed and
        // swallowed, so the lookup itself never throws.
        if (changeLoginCallback == null && activity != null) {
            try {
                PluginFirebase.getInstance().trackEvent(activity, "callback_nullable");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return changeLoginCallback;
    }

    /**
     * 注销回调
     */
    private static GoatIDispatcher<None> logoutCallback;

    public static GoatIDispatcher<None> getLogoutCallback(Activity activity) {
        if (logoutCallback == null && activity != null) {
            try {
                PluginFirebase.getInstance().trackEvent(activity, "callback_nullable");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return logoutCallback;
    }

    /**
     * 绑定状态回调
     */
    private static BindStatusChanged bindStatusChanged;

    public static BindStatusChanged getBindStatusChanged() {
        return bindStatusChanged;
    }

    public static void setBindStatusChanged(BindStatusChanged statusChanged) {
        bindStatusChanged = statusChanged;
    }

    /**
     * Also overwritten by launchMembershipUi and by GoatMembershipActivity.onCreate, whichever
     * runs last.
     */
    public static void setLogoutCallback(GoatIDispatcher<None> logoutCallback) {
        MembershipManager.logoutCallback = logoutCallback;
    }

    public static void registerMembershipCallbacks(MembershipApi wamApi) {
        membershipApi = wamApi;
    }

    public static MembershipApi getMembershipApi(Activity activity) {
        if (membershipApi == null && activity != null) {
            try {
                PluginFirebase.getInstance().trackEvent(activity, "callback_nullable");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return membershipApi;
    }

    /**
     * 切换登录
     */
    public static void launchChangeLoginUi(Activity activity,
                                           GoatIDispatcher<GoatUser> dispatcher) {
        // Stored before the activity starts so its pages can read it back through
        // getChangeLoginCallback.
        changeLoginCallback = dispatcher;
        Intent intent = new Intent(activity, GoatMembershipActivity.class);
        // The non-empty "go" value makes GoatMembershipActivity open the token-invalid switch page
        // and refuse to finish on back at its first page.
        intent.putExtra("go", "change_login");
        activity.startActivity(intent);
    }

    /**
     * 会员中心
     */
    public static void launchMembershipUi(Activity activity, GoatIDispatcher<GoatUser> dispatcher,
                                          GoatIDispatcher<None> logoutCallback) {
        changeLoginCallback = dispatcher;
        MembershipManager.logoutCallback = logoutCallback;
        if (isGoatType(activity)) {
            // With valid cached user info the activity opens at once; otherwise it opens only in
            // onSuccess of the user-info request.
            if (AuthManager.currentLoginUserInfo().valid()) {
                PageUtils.startIntent(activity, GoatMembershipActivity.class);
            } else {
                GoatHttpApi.getUserInfo(activity, new GoatIDispatcherWithLoading<>(activity,
                        new GoatIDispatcherSuccess<GoatUserInfo>() {
                            @Override
                            public void onSuccess(String data, GoatUserInfo body) {
                                PageUtils.startIntent(activity, GoatMembershipActivity.class);
                            }
                        }), new TypeToken<Resp<GoatUserInfo>>() {
                });
            }
        } else {
            // Accounts without a "goat" binding open directly, with no user-info check.
            PageUtils.startIntent(activity, GoatMembershipActivity.class);
        }
    }

    private static boolean isGoatType(Activity activity) {
        GoatUser user = AuthManager.currentLoginUser(activity);
        // A null or empty bind list counts as not bound. For example, {"facebook","goat"} returns
        // true on the second entry.
        if (user.getBindList() == null || user.getBindList().length == 0) {
            return false;
        }
        for (String type : user.getBindList()) {
            if ("goat".equals(type)) {
                return true;
            }
        }
        return false;
    }


}
