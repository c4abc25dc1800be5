/*
 * Exposes the game-facing SDK entry points and carries each one through local checks, a shared
 * click lock and then a plugin or HTTP call. initSDK must run first. It sets up activity lifecycle
 * tracking, device data, the HTTP layer, config, the local user database and the plugins, and it
 * registers a login-success hook that links the user id to the plugins. The account, binding,
 * announcement and support methods each validate their input, then ask the shared locker for
 * permission, then wrap the caller's dispatcher in a loading wrapper before calling GoatHttpApi.
 * Third-party login and binding first get an openId from the Facebook or Firebase plugin and only
 * then call the server.
 */
package com.velsavik.sdk.base.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.velsavik.sdk.Logger;
import com.velsavik.sdk.auth.AuthManager;
import com.velsavik.sdk.base.event.SDKTrackManager;
import com.velsavik.sdk.base.log.InstallLog;
import com.velsavik.sdk.base.plugin.PluginAdjust;
import com.velsavik.sdk.base.plugin.PluginFacebook;
import com.velsavik.sdk.base.plugin.PluginFirebase;
import com.velsavik.sdk.base.plugin.PluginManager;
import com.velsavik.sdk.base.utils.SdkSwitch;
import com.velsavik.sdk.bean.GoatEventParams;
import com.velsavik.sdk.bean.GoatPay;
import com.velsavik.sdk.bean.GoatRole;
import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.bean.None;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherCallback;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherManager;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherSuccess;
import com.velsavik.sdk.common.utils.ClickLocker;
import com.velsavik.sdk.common.utils.Device;
import com.velsavik.sdk.common.utils.GsonUtils;
import com.velsavik.sdk.common.utils.LifecycleCallback;
import com.velsavik.sdk.common.utils.MetaData;
import com.velsavik.sdk.common.utils.Toaster;
import com.velsavik.sdk.event.LogManager;
import com.velsavik.sdk.http.GoatHttpApi;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.callback.GoatIDispatcherWithLoading;
import com.velsavik.sdk.http.request.BindWithAccount;
import com.velsavik.sdk.http.request.ChangePassword;
import com.velsavik.sdk.http.request.ForgotPassword;
import com.velsavik.sdk.http.request.GetAnnouncementDetail;
import com.velsavik.sdk.http.request.GetAnnouncementList;
import com.velsavik.sdk.http.request.OnlyBindThird;
import com.velsavik.sdk.http.request.SendGuardCode;
import com.velsavik.sdk.http.request.SetCloudCustomData;
import com.velsavik.sdk.http.request.SignInWithAccount;
import com.velsavik.sdk.http.request.SignInWithThird;
import com.velsavik.sdk.http.request.UploadRoleInfo;
import com.velsavik.sdk.http.request.WamLoginByThird;
import com.velsavik.sdk.share.SharePicture;
import com.velsavik.sdk.storage.ConfigStorage;
import com.velsavik.sdk.storage.LanguageStorage;
import com.velsavik.sdk.ucenter.UserCenter;
import com.velsavik.sdk.ucenter.UserCenterApi;
import com.velsavik.sdk.ucenter.widget.GoatPrivacyPolicyDialog;
import com.velsavik.sdk.ui.core.MembershipApi;
import com.velsavik.sdk.ui.core.MembershipManager;
import com.velsavik.sdk.ui.core.UiUpdatedCallback;
import com.velsavik.sdk.webview.WebViewDialogManager;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

/**
 * Base implementation of SDKApi and UserCenterApi. It inherits defaultLogin from QuickLogin, which
 * signIn falls back to whenever token login is impossible or fails.
 */
public class SDKBase extends QuickLogin implements SDKApi, UserCenterApi {

    /**
     * Shared by every guarded method, and each method passes its own key to allowClick. When
     * allowClick refuses, the call is dropped silently: no toast appears and the caller's
     * dispatcher is never invoked.
     */
    protected final ClickLocker locker = new ClickLocker(800);

    /**
     * Must be overridden with a non-empty value. initSDK throws IllegalArgumentException when this
     * returns an empty string, and the same value is handed to Device.init.
     */
    @Override
    public String getSdkVersion() {
        return "";
    }

    @Override
    @Deprecated
    public void addTestingDevices(List<String> testingDevices) {
    }

    @Override
    public void initSDK(final Application application, final Activity activity) {
        Logger.version("com.velsavik.sdk.core", "1.0.11");
        Logger.version("com.velsavik.sdk.base", "1.0.12");
        Logger.integration("GoatSDK", "initSDK");

        // This check runs before any lifecycle callback, storage or plugin is set up, so a missing
        // version leaves the SDK completely uninitialised.
        if (getSdkVersion().equals("")) {
            throw new IllegalArgumentException("SDK version is not set");
        }

        // The LifecycleCallback.CREATE instance is captured here and by the login-success hook
        // below. The hook later falls back to whatever context this instance last recorded.
        final LifecycleCallback lifecycleCallback = LifecycleCallback.CREATE;
        lifecycleCallback.setApplicationContext(application.getApplicationContext());
        // Created, started and resumed events all refresh the stored application context, so it
        // follows the most recent activity. Pause and resume are also forwarded to PluginAdjust,
        // and pause reaches only PluginAdjust, not lifecycleCallback.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                lifecycleCallback.onActivityCreated(activity, savedInstanceState);
                lifecycleCallback.setApplicationContext(activity.getApplicationContext());
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                lifecycleCallback.onActivityDestroyed(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                PluginAdjust.getInstance().onPause(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                lifecycleCallback.onActivityResumed(activity);
                lifecycleCallback.setApplicationContext(activity.getApplicationContext());
                PluginAdjust.getInstance().onResume(activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                lifecycleCallback.onActivitySaveInstanceState(activity, outState);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                lifecycleCallback.onActivityStarted(activity);
                lifecycleCallback.setApplicationContext(activity.getApplicationContext());
            }

            @Override
            public void onActivityStopped(Activity activity) {
                lifecycleCallback.onActivityStopped(activity);
            }
        });
        Device.init(application.getApplicationContext(), getSdkVersion());
        GoatHttpApi.init(application.getApplicationContext());
        // The install log is built from the application context, and the upload is tied to the
        // activity passed to initSDK.
        LogManager.getInstance().uploadInstalls(activity, new InstallLog(application.getApplicationContext()));

        ConfigStorage.initCfg(activity);

        UserCenter.getLocalDatabase(application.getApplicationContext());

        SdkSwitch.getInstance().setApplication(application);
        final MetaData metaData = MetaData.getInstance(activity);
        // Plugin initialisation through SdkSwitch is skipped when the WamGb flag is set. preLoad
        // on the next line still runs in both cases.
        if (!metaData.isWamGb()) {
            SdkSwitch.getInstance().initPlugins(activity);
        }
        PluginManager.getInstance().preLoad(application);
        // Runs after every successful login. If initSDK received a non-null activity, that
        // activity's application context is used to relate the user id to the plugins. Otherwise
        // the context last recorded by lifecycleCallback is used, and if neither exists nothing is
        // related.
        AuthManager.setLoginSuccessDispatcher(new GoatIDispatcherSuccess<GoatUser>() {
            @Override
            public void onSuccess(String msg, GoatUser goatUser) {
                if (activity != null) {
                    PluginManager.getInstance().relationThirdId(activity.getApplicationContext(), goatUser.getUserId());
                } else {
                    if (lifecycleCallback.getApplicationContext() != null) {
                        PluginManager.getInstance().relationThirdId(lifecycleCallback.getApplicationContext(), goatUser.getUserId());
                    }
                }
            }
        });
    }

    /**
     * When the GOAT_PLATFORM value lower-cased is not "huawei", Device slot 3 is returned as is,
     * even when it is empty. Only on that platform does an empty slot 3 lead to slot 8.
     */
    @Override
    public String getAdvertisingId(Context context) {
        String advertisingId = Device.get(3);
        if (!"huawei".equals(MetaData.getInstance(context).getValue("GOAT_PLATFORM").toLowerCase())) {
            return advertisingId;
        }
        if (TextUtils.isEmpty(advertisingId)) {
            // 华为区访问谷歌广告id不可用的话则获取华为广告id
            return Device.get(8);
        } else {
            return advertisingId;
        }
    }

    /**
     * The context argument is ignored, and the value comes straight from Device.get.
     */
    @Override
    public String getDeviceId(Context context) {
        return Device.get(4);
    }

    @Override
    public String getAndroidId(Context context) {
        return Device.get(2);
    }

    @Override
    public String getPlatform(Context context) {
        return MetaData.getInstance(context).getValue("GOAT_PLATFORM");
    }

    public boolean isUseEfunSDK(Context context) {
        return SdkSwitch.getInstance().isUseEfunSDK(context);
    }

    /**
     * Delegates with null params, so both overloads end in SDKTrackManager.trackEvent.
     */
    @Override
    public void logEvent(Context context, String eventName) {
        logEvent(context, eventName, null);
    }

    @Override
    public void logEvent(Context context, String eventName, GoatEventParams params) {
        SDKTrackManager.getInstance().trackEvent(context, eventName, params);
    }

    @Override
    public void preRegister(Activity activity, GoatPay goatPay, GoatIDispatcher<JsonObject> callback) {
    }

    @Override
    public void purchase(Activity activity, final GoatPay goatPay, final GoatIDispatcher<JsonObject> callback) {
    }

    @Override
    public String getLanguage(Activity activity) {
        return LanguageStorage.getGameLanguage(activity);
    }

    /**
     * Only a non-empty tag containing an underscore is stored. For example, "en_US" is saved,
     * while "en-US" or "" shows a toast and leaves the stored language unchanged.
     */
    @Override
    public void setLanguage(Activity activity, String ietfLanguageTag) {
        if (TextUtils.isEmpty(ietfLanguageTag) || !ietfLanguageTag.contains("_")) {
            Toaster.show(activity, "Language format is invalid");
            return;
        }
        LanguageStorage.setGameLanguage(activity, ietfLanguageTag);
    }

    @Override
    public void startPrivacyPolicy(Activity activity, GoatIDispatcher<String> callback) {
        new GoatPrivacyPolicyDialog(activity, callback).show();
    }

    /**
     * Tracks sdk_login_start and then tries a saved access token. If there is no token, or the
     * token request errors, defaultLogin takes over. A server failure opens the change-login UI
     * when WamGb is set, and otherwise also uses defaultLogin.
     */
    @Override
    public void signIn(final Activity activity, final GoatIDispatcher<GoatUser> dispatcher) {
        if (locker.allowClick("signIn")) {
            SDKTrackManager.getInstance().trackEvent(activity, "sdk_login_start");
            if (AuthManager.accessTokenIsExist(activity)) {
                GoatIDispatcherCallback<GoatUser> iDispatcherCallback = new GoatIDispatcherCallback<GoatUser>() {
                    @Override
                    public void onError(Exception e) {
                        // An error is tracked separately from a failure, but it always falls back
                        // to defaultLogin regardless of WamGb.
                        SDKTrackManager.getInstance().trackEvent(activity, "sdk_login_error");
                        defaultLogin(activity, dispatcher);
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        SDKTrackManager.getInstance().trackEvent(activity, "sdk_login_failure");
                        if (MetaData.getInstance(activity).isWamGb()) {
                            // The membership UI is given a callback object before it is launched.
                            // Only isUseEfunSDK and onActivityResult are routed back into this
                            // instance, so results from that UI reach the same PluginManager and
                            // WebViewDialogManager handling.
                            MembershipManager.registerMembershipCallbacks(new MembershipApi() {
                                @Override
                                public boolean isUseEfunSDK(Context context) {
                                    return SDKBase.this.isUseEfunSDK(context);
                                }

                                @Override
                                public void onActivityResult(FragmentActivity fragmentActivity, int requestCode, int resultCode, Intent data) {
                                    SDKBase.this.onActivityResult(fragmentActivity, requestCode, resultCode, data);
                                }

                                @Override
                                public void signIn(FragmentActivity fragmentActivity, GoatIDispatcher<GoatUser> userDispatcher) {
                                }

                                @Override
                                public void signInWithGoatID(FragmentActivity fragmentActivity, GoatIDispatcher<GoatUser> userDispatcher) {
                                }

                                @Override
                                public void bindWithThird(FragmentActivity fragmentActivity, String type, UiUpdatedCallback callback) {
                                }

                                @Override
                                public void signInWithThird(FragmentActivity fragmentActivity, String type, UiUpdatedCallback callback) {

                                }

                                @Override
                                public void startProfile(FragmentActivity fragmentActivity, GoatIDispatcher<GoatUser> userDispatcher, GoatIDispatcher<None> logoutDispatcher) {

                                }
                            });
                            MembershipManager.launchChangeLoginUi(activity, dispatcher);
                        } else {
                            SDKBase.this.defaultLogin(activity, dispatcher);
                        }
                    }

                    @Override
                    public void onSuccess(String msg, GoatUser goatUser) {
                        // The register event is tracked before the caller is notified, but
                        // sdk_login_success is tracked only after the caller's dispatcher has run.
                        if (goatUser.isCreate()) {
                            SDKTrackManager.getInstance().trackRegisterEvent(activity);
                        }
                        GoatIDispatcherManager.getInstance().onSuccess(dispatcher, msg, goatUser);
                        SDKTrackManager.getInstance().trackEvent(activity, "sdk_login_success");
                    }
                };
                // The loading wrapper shows progress around the request, and the
                // iDispatcherCallback inside it decides what happens on error, failure or success.
                GoatHttpApi.signInWithAccessToken(activity, new GoatIDispatcherWithLoading<GoatUser>(activity, iDispatcherCallback), new TypeToken<Resp<GoatUser>>() {
                });
            } else {
                defaultLogin(activity, dispatcher);
            }
        }
    }

    public void membershipManager(Activity activity, GoatRole goatRole, GoatIDispatcher<GoatUser> onChangeAccount, final GoatIDispatcher<GoatUser> onBindSdkSuccess, final GoatIDispatcher<None> onLogout) {
    }

    /**
     * Opens the user-center login screen, which reports the result directly to the caller's
     * dispatcher.
     */
    @Override
    public void signInWithGoatID(final Activity activity, final GoatIDispatcher<GoatUser> dispatcher) {
        if (locker.allowClick("signInWithGoatID")) {
            UserCenter.launchLoginUserCenterUI(activity, dispatcher);
        }
    }

    @Override
    public void signInWithAccount(Activity activity, String username, String password, GoatIDispatcher<GoatUser> dispatcher) {
        // Empty credentials are rejected with a toast before the locker is consulted, and the
        // dispatcher is not called.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            Toaster.show(activity, "username or password is empty");
            return;
        }
        if (locker.allowClick("signInWithAccount")) {
            GoatHttpApi.loginByUsernameAndPwd(activity, new SignInWithAccount(username, password), new GoatIDispatcherWithLoading<GoatUser>(activity, dispatcher), new TypeToken<Resp<GoatUser>>() {
            });
        }
    }

    @Override
    public void signInWithThird(final Activity activity, final String type, final GoatIDispatcher<GoatUser> dispatcher) {
        // Only "facebook" and "google" are accepted. Any other type shows a toast and returns
        // without calling the dispatcher.
        if (!type.equals("facebook") && !type.equals("google")) {
            Toaster.show(activity, type + " Login is not support yet");
            return;
        }
        if (locker.allowClick("signInWithThird")) {
            // Runs after the plugin login succeeds. It reads openId and openUserInfo from the
            // plugin result and exchanges them with the server for a GoatUser.
            GoatIDispatcherSuccess<JsonObject> iDispatcherCallback = new GoatIDispatcherSuccess<JsonObject>() {
                @Override
                public void onSuccess(String msg, JsonObject data) {
                    String openId = data.get("openId").getAsString();
                    String openUserInfo = data.get("openUserInfo").getAsString();

                    SignInWithThird signInWithThird = new SignInWithThird(type, openId, openUserInfo);
                    final MetaData metaData = MetaData.getInstance(activity);
                    // With WamGb set, a WamLoginByThird payload is serialised to JSON and attached
                    // to the request. Its tag is "fb" for Facebook and "google" for every other
                    // accepted type.
                    if (metaData.isWamGb()) {
                        WamLoginByThird payload;
                        if (type.equals("facebook")) {
                            payload = new WamLoginByThird(openId, "fb");
                        } else {
                            payload = new WamLoginByThird(openId, "google");
                        }
                        signInWithThird.payload = GsonUtils.toJson(payload);
                    }
                    GoatHttpApi.signInWithThird(activity, signInWithThird, new GoatIDispatcherWithLoading<GoatUser>(activity, dispatcher), new TypeToken<Resp<GoatUser>>() {
                    });
                }
            };
            // "facebook" goes to the Facebook plugin, and the only other type that can reach this
            // point, "google", goes to the Firebase plugin.
            if ("facebook".equals(type)) {
                PluginFacebook.getInstance().login(activity, iDispatcherCallback);
            } else {
                PluginFirebase.getInstance().login(activity, iDispatcherCallback);
            }
        }
    }

    /**
     * All three fields are required, and the captcha code would normally come from sendGuardCode.
     */
    @Override
    public void bindWithAccount(Activity activity, String username, String password, String code, GoatIDispatcher<GoatUser> dispatcher) {
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password) || TextUtils.isEmpty(code)) {
            Toaster.show(activity, "username or password or captcha is empty");
            return;
        }
        if (locker.allowClick("bindWithAccount")) {
            GoatHttpApi.bindWithUsernameAndPwd(activity, new BindWithAccount(username, password, code), new GoatIDispatcherWithLoading<GoatUser>(activity, dispatcher), new TypeToken<Resp<GoatUser>>() {
            });
        }
    }

    /**
     * Follows the same plugin path as signInWithThird, but the server call is onlyBindThird and no
     * WamGb payload is attached.
     */
    @Override
    public void bindWithThird(final Activity activity, final String type, final GoatIDispatcher<GoatUser> dispatcher) {
        if (!type.equals("facebook") && !type.equals("google")) {
            Toaster.show(activity, type + " Binding is not support yet");
            return;
        }
        if (locker.allowClick("bindWithThird")) {
            GoatIDispatcherSuccess<JsonObject> iDispatcherCallback = new GoatIDispatcherSuccess<JsonObject>() {
                @Override
                public void onSuccess(String msg, JsonObject data) {
                    String openId = data.get("openId").getAsString();
                    String openUserInfo = data.get("openUserInfo").getAsString();
                    GoatHttpApi.onlyBindThird(activity, new OnlyBindThird(type, openId, openUserInfo), new GoatIDispatcherWithLoading<GoatUser>(activity, dispatcher), new TypeToken<Resp<GoatUser>>() {
                    });
                }
            };
            if ("facebook".equals(type)) {
                PluginFacebook.getInstance().login(activity, iDispatcherCallback);
            } else {
                PluginFirebase.getInstance().login(activity, iDispatcherCallback);
            }
        }
    }

    @Override
    public void changePassword(Activity activity, String originPassword, String newPassword, GoatIDispatcher<None> dispatcher) {
        if (TextUtils.isEmpty(originPassword) || TextUtils.isEmpty(newPassword)) {
            Toaster.show(activity, "password or newPassword is empty");
            return;
        }
        // Identical passwords are reported as a success immediately. No request is sent and the
        // locker is not consulted.
        if (originPassword.equals(newPassword)) {
            GoatIDispatcherManager.getInstance().onSuccess(dispatcher, "Successfully", new None());
            return;
        }
        if (locker.allowClick("changePassword")) {
            GoatHttpApi.changePassword(activity, new ChangePassword(originPassword, newPassword), new GoatIDispatcherWithLoading<None>(activity, dispatcher), new TypeToken<Resp<None>>() {
            });
        }
    }

    /**
     * Sends the username, the new password and the captcha code in one request. All three must be
     * non-empty.
     */
    @Override
    public void forgotPassword(Activity activity, String username, String password, String code, GoatIDispatcher<None> dispatcher) {
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password) || TextUtils.isEmpty(code)) {
            Toaster.show(activity, "username or password or captcha is empty");
            return;
        }
        if (locker.allowClick("forgotPassword")) {
            GoatHttpApi.forgotPassword(activity, new ForgotPassword(username, password, code), new GoatIDispatcherWithLoading<None>(activity, dispatcher), new TypeToken<Resp<None>>() {
            });
        }
    }

    @Override
    public void sendGuardCode(Activity activity, String email, GoatIDispatcher<None> dispatcher) {
        if (TextUtils.isEmpty(email)) {
            Toaster.show(activity, "Email is empty");
            return;
        }
        if (locker.allowClick("sendGuardCode")) {
            // The purpose string is always "bind_email", so this method only requests codes for
            // that purpose.
            GoatHttpApi.sendCaptchaToEmail(activity, new SendGuardCode(email, "bind_email"), new GoatIDispatcherWithLoading<None>(activity, dispatcher), new TypeToken<Resp<None>>() {
            });
        }
    }

    @Override
    public void share(Activity activity, String message, SharePicture sharePicture, GoatIDispatcher<None> dispatcher) {
        // The locker is the only check here, and message and sharePicture are passed to
        // PluginManager unchecked.
        if (locker.allowClick("share")) {
            PluginManager.getInstance().share(activity, message, sharePicture, dispatcher);
        }
    }

    @Override
    public void getAnnouncement(Activity activity, GoatIDispatcher<JsonObject> dispatcher) {
        if (locker.allowClick("getAnnouncement")) {
            GoatHttpApi.getAnnouncement(activity, new GoatIDispatcherWithLoading<JsonObject>(activity, dispatcher), new TypeToken<Resp<JsonObject>>() {
            });
        }
    }

    @Override
    public void getAnnouncementList(Activity activity, String language, int currentPage, int pageSize, GoatIDispatcher<JsonObject> callback) {
        if (locker.allowClick("getAnnouncementList")) {
            // GetAnnouncementList takes pageSize before currentPage, which is the reverse of this
            // method's parameter order.
            GoatHttpApi.getAnnouncementList(activity, new GetAnnouncementList(language, pageSize, currentPage), new GoatIDispatcherWithLoading<JsonObject>(activity, callback), new TypeToken<Resp<JsonObject>>() {
            });
        }
    }

    @Override
    public void getAnnouncementDetail(Activity activity, String id, int index, GoatIDispatcher<JsonObject> iDispatcher) {
        if (locker.allowClick("getAnnouncementDetail")) {
            GoatHttpApi.getAnnouncementDetail(activity, new GetAnnouncementDetail(id, index), new GoatIDispatcherWithLoading<JsonObject>(activity, iDispatcher), new TypeToken<Resp<JsonObject>>() {
            });
        }
    }

    @Override
    public void getCsUnReadStatus(Activity activity, GoatIDispatcher<JsonObject> iDispatcher) {
        if (locker.allowClick("getCsUnReadStatus")) {
            GoatHttpApi.getUnReadStatus(activity, new GoatIDispatcherWithLoading<JsonObject>(activity, iDispatcher), new TypeToken<Resp<JsonObject>>() {
            });
        }
    }

    /**
     * Needs no lock and no login check. The role is persisted locally first, so later calls such
     * as startCustomService can read it even if the upload fails.
     */
    @Override
    public void trackRole(Activity activity, GoatRole goatRole, HashMap<String, String> hashMap) {
        AuthManager.persistedGoatRole(activity, goatRole);
        // The result is only logged on success, and the caller gets no callback.
        GoatHttpApi.uploadRoleInfo(activity, new UploadRoleInfo(goatRole.getGoatServerId(), goatRole.getGoatServerName(), goatRole.getGoatRoleId(), goatRole.getGoatRoleName()), new GoatIDispatcherSuccess<None>() {
            @Override
            public void onSuccess(String msg, None data) {
                Log.i("VelsaVik", "Game Role success");
            }
        }, new TypeToken<Resp<None>>() {
        });
        // Called right after the upload request is issued, without waiting for its result.
        PluginFirebase.getInstance().relationRole(activity);
    }

    @Override
    public void setCloudCustomData(Activity activity, String clientData, GoatIDispatcher<None> dispatcher) {
        // Empty data returns silently, so the dispatcher is never invoked.
        if (TextUtils.isEmpty(clientData)) {
            return;
        }
        if (locker.allowClick("setCloudCustomData")) {
            // Unlike the other requests, the dispatcher is passed without the loading wrapper, so
            // no progress is shown.
            GoatHttpApi.setCloudCustomData(activity, new SetCloudCustomData(clientData), dispatcher, new TypeToken<Resp<None>>() {
            });
        }
    }

    /**
     * Only the server logout request is made here, with its outcome going to the caller's
     * dispatcher.
     */
    @Override
    public void logout(Activity activity, GoatIDispatcher<None> dispatcher) {
        if (locker.allowClick("logout")) {
            GoatHttpApi.logout(activity, new GoatIDispatcherWithLoading<None>(activity, dispatcher), new TypeToken<Resp<None>>() {
            });
        }
    }

    @Override
    public void startCustomService(Activity activity, GoatRole goatRole) {
        // The role is persisted before any check, so it is saved even when the toasts below abort
        // the call.
        AuthManager.persistedGoatRole(activity, goatRole);
        // A null config means the earlier config load did not produce one, and the user is asked
        // to restart instead.
        if (ConfigStorage.getCfg() == null) {
            Toaster.show(activity, "Sorry, please close the game and open it again");
            return;
        }

        String csUrl = ConfigStorage.getCfg().getCsUrl();
        if (TextUtils.isEmpty(csUrl)) {
            Toaster.show(activity, "Sorry, Something is wrong, please close the game and open it again");
            return;
        }

        // On the Efun path no login check is made. On the other path both a current user and an
        // access token are required before the support page opens.
        if (SdkSwitch.getInstance().isUseEfunSDK(activity)) {
            if (locker.allowClick("startCustomService")) {
                WebViewDialogManager.getInstance().openEfunCs(activity);
            }
        } else {
            if (AuthManager.currentLoginUser(activity) == null || !AuthManager.accessTokenIsExist(activity)) {
                Toaster.show(activity, "Sorry, please login again");
                return;
            }
            if (locker.allowClick("startCustomService")) {
                WebViewDialogManager.getInstance().openCs(activity);
            }
        }
    }

    @Override
    public void startProfile(final Activity activity, GoatRole goatRole, GoatIDispatcher<GoatUser> onChangeAccount, GoatIDispatcher<GoatUser> onBindSdkSuccess, GoatIDispatcher<None> onLogout) {
        // The role is persisted only when the locker allows the call, unlike trackRole and
        // startCustomService.
        if (locker.allowClick("startProfile")) {
            AuthManager.persistedGoatRole(activity, goatRole);
            UserCenter.launchProfileUserCenterUI(activity, onChangeAccount, onBindSdkSuccess, onLogout);
        }
    }

    /**
     * The result goes to PluginManager first, then to WebViewDialogManager, which receives only
     * the codes and data and not the activity.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        PluginManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        WebViewDialogManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

}
