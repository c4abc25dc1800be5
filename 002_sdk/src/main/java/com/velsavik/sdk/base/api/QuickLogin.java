/*
 * Logs the player in automatically, without showing a login form, and retries on failure. When the
 * isWamGb flag is set, the stored last login type picks the request: account and password,
 * Facebook, Google, or a visitor id. Otherwise a bare visitor request is sent. Each request goes
 * through GoatHttpApi with a loading wrapper. That wrapper tracks events and hands the final
 * result to the caller's dispatcher through GoatIDispatcherManager. Error and failure replies call
 * defaultLogin again, counted by the instance's two retry fields.
 */
package com.velsavik.sdk.base.api;

import android.Manifest;
import android.app.Activity;
import android.text.TextUtils;

import com.velsavik.sdk.base.event.SDKTrackManager;
import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherCallback;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherManager;
import com.velsavik.sdk.common.utils.MetaData;
import com.velsavik.sdk.http.GoatHttpApi;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.callback.GoatIDispatcherWithLoading;
import com.velsavik.sdk.http.request.GoatReqBody;
import com.velsavik.sdk.http.request.SignInWithAccount;
import com.velsavik.sdk.http.request.SignInWithThird;
import com.velsavik.sdk.http.request.WamLoginByThird;
import com.velsavik.sdk.http.request.WamLoginByUsernameAndPwd;
import com.velsavik.sdk.permission.GoatPermissions;
import com.velsavik.sdk.permission.OnPermission;
import com.velsavik.sdk.storage.WamStorage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Both retry counters live on the instance, so every defaultLogin call on one object shares them.
 */
public abstract class QuickLogin {
    //登录最大重试次数，沙盒环境下为0
    protected int maxRetryTimes = 3;
    //当前重试次数
    protected int curRetryTimes = 0;

    /**
     * Every call, including each retry, rebuilds the callback wrapper and re-reads the stored
     * login type, so the whole branch choice is made again.
     */
    public void defaultLogin(final Activity activity, final GoatIDispatcher<GoatUser> iDispatcherCallback) {
        // In sandbox the limit drops to 0 and the first error or failure goes straight to the
        // caller. The field is never set back to 3, so it stays 0 for later calls on this
        // instance.
        if (MetaData.getInstance(activity).isSandbox()) {
            maxRetryTimes = 0;
        }
        GoatIDispatcherWithLoading goatIDispatcherWithLoading = new GoatIDispatcherWithLoading<GoatUser>(activity, new GoatIDispatcherCallback<GoatUser>() {
            @Override
            public void onError(Exception e) {
                // Errors and failures share one counter. With a limit of 3, the count climbs 1, 2,
                // 3 with a retry each time, and the fourth bad reply gives up, so there are four
                // attempts in all.
                ++curRetryTimes;
                if (curRetryTimes > maxRetryTimes) {
                    // The counter is reset before reporting, so a later defaultLogin starts from
                    // zero attempts.
                    curRetryTimes = 0;
                    SDKTrackManager.getInstance().trackEvent(activity, "sdk_login_error");
                    GoatIDispatcherManager.getInstance().onError(iDispatcherCallback, e);
                } else {
                    defaultLogin(activity, iDispatcherCallback);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                ++curRetryTimes;
                if (curRetryTimes > maxRetryTimes) {
                    curRetryTimes = 0;
                    SDKTrackManager.getInstance().trackEvent(activity, "sdk_login_failure");
                    GoatIDispatcherManager.getInstance().onFailure(iDispatcherCallback, code, msg);
                } else {
                    defaultLogin(activity, iDispatcherCallback);
                }
            }

            @Override
            public void onSuccess(String url, GoatUser data) {
                curRetryTimes = 0;
                // A new account is tracked as a registration before the success event is tracked.
                if (data.isCreate()) {
                    SDKTrackManager.getInstance().trackRegisterEvent(activity);
                }
                GoatIDispatcherManager.getInstance().onSuccess(iDispatcherCallback, url, data);
                SDKTrackManager.getInstance().trackEvent(activity, "sdk_login_success");
            }
        });

        if (MetaData.getInstance(activity).isWamGb()) {
            String lastLoginType = WamStorage.getLastLoginType(activity);
            Gson gson = new Gson();
            // Only the exact strings "efun", "fb" and "google" are matched. Any other stored
            // value, null included, takes the visitor branch.
            if ("efun".equals(lastLoginType)) {
                //efun
                WamLoginByUsernameAndPwd reqBody = new WamLoginByUsernameAndPwd(WamStorage.getLoginName(activity), WamStorage.getLoginPassword(activity));
                // The stored name and password fill the account request, and a serialized
                // WamLoginByUsernameAndPwd with the same values rides along as its payload.
                SignInWithAccount accountReqBody = new SignInWithAccount(WamStorage.getLoginName(activity), WamStorage.getLoginPassword(activity));
                accountReqBody.payload = gson.toJson(reqBody);
                GoatHttpApi.loginByUsernameAndPwd(activity, accountReqBody, goatIDispatcherWithLoading,
                        new TypeToken<Resp<GoatUser>>() {
                        });
            } else if ("fb".equals(lastLoginType)) {
                //Facebook
                WamLoginByThird reqBody = new WamLoginByThird(lastLoginType);
                // The provider name sent is "facebook", not the stored "fb". The third id comes
                // from the WamLoginByThird object, and the extra data is always "{}".
                SignInWithThird thirdReqBody = new SignInWithThird("facebook", reqBody.thirdId, "{}");
                thirdReqBody.payload = gson.toJson(reqBody);
                GoatHttpApi.signInWithThird(activity, thirdReqBody, goatIDispatcherWithLoading,
                        new TypeToken<Resp<GoatUser>>() {
                        });
            } else if ("google".equals(lastLoginType)) {
                //Google
                WamLoginByThird reqBody = new WamLoginByThird(lastLoginType);
                SignInWithThird thirdReqBody = new SignInWithThird("google", reqBody.thirdId, "{}");
                thirdReqBody.payload = gson.toJson(reqBody);
                GoatHttpApi.signInWithThird(activity, thirdReqBody, goatIDispatcherWithLoading,
                        new TypeToken<Resp<GoatUser>>() {
                        });
            } else {//Guest
                //Visitor登录需要申请存储权限
                WamLoginByThird reqBody = new WamLoginByThird(lastLoginType);
                // A visitor request with no third id waits for the storage write permission before
                // it is sent.
                if (TextUtils.isEmpty(reqBody.thirdId)) {
                    GoatPermissions.with(activity).constantRequest().permission(Manifest.permission.WRITE_EXTERNAL_STORAGE).request(new OnPermission() {
                        @Override
                        public void hasPermission(List<String> granted, boolean isAll) {
                            // The body is built again after the grant, so its fields are read only
                            // once the permission is held.
                            WamLoginByThird reqBody = new WamLoginByThird(lastLoginType);
                            GoatReqBody goatReqBody = new GoatReqBody();
                            goatReqBody.payload = new Gson().toJson(reqBody);
                            GoatHttpApi.signInWithVisitorId(activity, goatReqBody, goatIDispatcherWithLoading,
                                    new TypeToken<Resp<GoatUser>>() {
                                    });
                        }

                        @Override
                        public void noPermission(List<String> denied, boolean quick) {
                            // A denial reports code 121200 straight to the caller. It does not
                            // touch the retry counter and tracks no event.
                            GoatIDispatcherManager.getInstance().onFailure(iDispatcherCallback, 121200, "Storage write limited");
                        }
                    });
                } else {
                    // When an id is already known, the visitor request is sent at once with no
                    // permission prompt.
                    GoatReqBody reqBody2 = new GoatReqBody();
                    reqBody2.payload = gson.toJson(reqBody);
                    GoatHttpApi.signInWithVisitorId(activity, reqBody2, goatIDispatcherWithLoading,
                            new TypeToken<Resp<GoatUser>>() {
                            });
                }
            }
        } else {
            //访客登录
            GoatHttpApi.signInWithVisitorId(activity, new GoatReqBody(), goatIDispatcherWithLoading,
                    new TypeToken<Resp<GoatUser>>() {
                    });
        }
    }
}
