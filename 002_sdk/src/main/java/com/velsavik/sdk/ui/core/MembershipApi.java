/*
 * Contract that the host SDK registers through MembershipManager.registerMembershipCallbacks. The
 * membership UI delegates to it for sign-in, third-party binding and login, the profile page, and
 * activity results, always passing the activity that hosts its pages.
 */
package com.velsavik.sdk.ui.core;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.bean.None;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.velsavik.sdk.common.interfaces.IDispatcher;

public interface MembershipApi extends IDispatcher {

    boolean isUseEfunSDK(Context context);

    void signIn(FragmentActivity activity, GoatIDispatcher<GoatUser> callback);

    void signInWithGoatID(FragmentActivity activity, GoatIDispatcher<GoatUser> callback);

    /**
     * 第三方授权
     */
    void bindWithThird(FragmentActivity activity, String type, UiUpdatedCallback callback);

    /**
     * 第三方登录
     */
    void signInWithThird(FragmentActivity activity, String type, UiUpdatedCallback callback);

    /**
     * GoatMembershipActivity forwards each of its results here, then closes itself when both codes
     * are 1688.
     */
    void onActivityResult(FragmentActivity activity, int requestCode, int resultCode, Intent data);

    /**
     * 启动用户中心页面
     */
    void startProfile(FragmentActivity activity, GoatIDispatcher<GoatUser> callback, GoatIDispatcher<None> logoutCallback);

}
