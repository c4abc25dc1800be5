/*
 * Exposes the SDK's public entry point as a lazily created singleton. Initialization sets up
 * device id, networking, payment, Facebook and core services once and registers
 * GoatLifecycleCallbacks. Most calls first check initialized, store the caller's callback in
 * CallbackDispatcher and post their work to the main thread, where ApiFacade requests and the
 * Google, Facebook and payment helpers run between showing and hiding the loading view. Results
 * reach the caller through CallbackDispatcher, while UserSessionStore keeps the token, login type
 * and credentials. The host must forward onActivityResult so the helpers and the web recharge page
 * (request 1044) can finish their flows.
 */
package com.velsavik.sdk.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.velsavik.sdk.user.ApiFacade;
import com.velsavik.sdk.user.callback.AccountCallback;
import com.velsavik.sdk.user.callback.BaseCallback;
import com.velsavik.sdk.user.callback.EmailLoginCallback;
import com.velsavik.sdk.user.callback.GuestLoginCallback;
import com.velsavik.sdk.user.callback.LoginCallback;
import com.velsavik.sdk.user.callback.MessageCallback;
import com.velsavik.sdk.user.callback.ResponseListener;
import com.velsavik.sdk.user.callback.SessionCallback;
import com.velsavik.sdk.auth.EfunAccountHelper;
import com.velsavik.sdk.cafebazaar.BazaarPayHelper;
import com.velsavik.sdk.callback.GoatAnnounceCallback;
import com.velsavik.sdk.callback.GoatBindCallback;
import com.velsavik.sdk.callback.GoatInviteCallback;
import com.velsavik.sdk.callback.GoatLoginCallback;
import com.velsavik.sdk.callback.GoatPayCallback;
import com.velsavik.sdk.callback.GoatPermissionCallback;
import com.velsavik.sdk.callback.GoatRegisterCallback;
import com.velsavik.sdk.callback.GoatResetPasswordCallback;
import com.velsavik.sdk.callback.GoatSendEmailCallback;
import com.velsavik.sdk.callback.GoatShareCallback;
import com.velsavik.sdk.entity.GoatPayEntity;
import com.velsavik.sdk.entity.GoatTrackingEventEntity;
import com.velsavik.sdk.entity.GoatUserEntity;
import com.velsavik.sdk.google.FirebaseDynamicLinksHelper;
import com.velsavik.sdk.google.GoogleLoginHelper;
import com.velsavik.sdk.google.RemoteConfigHelper;
import com.velsavik.sdk.pay.PayManager;
import com.velsavik.sdk.permissions.GTPermissions;
import com.velsavik.sdk.permissions.OnPermission;
import com.velsavik.sdk.permissions.Permission;
import com.velsavik.sdk.social.FacebookHelper;
import com.velsavik.sdk.util.AppInfoUtil;
import com.velsavik.sdk.util.ContextUtil;
import com.velsavik.sdk.util.DebugLogger;
import com.velsavik.sdk.util.DeviceUtil;
import com.velsavik.sdk.util.FastClickUtils;
import com.velsavik.sdk.util.IpUtil;
import com.velsavik.sdk.util.Logger;
import com.velsavik.sdk.view.MVMainActivity;
import com.velsavik.sdk.view.RechargeView;
import com.velsavik.sdk.view.ViewNavigator;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoatSdk {

    /**
     * The JVM initializes the holder class on the first getInstance call, so the instance is
     * created lazily and only once without explicit locking.
     */
    private static class SingletonHolder {
        private static GoatSdk instance = new GoatSdk();
    }

    public static GoatSdk getInstance() {
        return GoatSdk.SingletonHolder.instance;
    }

    /**
     * A static flag that GoatLifecycleCallbacks reads and clears on the next resume of the top
     * activity; it then opens permission settings if storage access is missing.
     */
    public static Boolean needsStorageCheck = false;

    /**
     * Guards most flow methods; it is set only in initialize, which leaves it false after a null
     * context.
     */
    public boolean initialized = false;

    private Context appContext;
    /**
     * Once found, this value is kept and returned even after the app moves to another activity;
     * GoatLifecycleCallbacks compares activity classes against it.
     */
    private Activity currentActivity;
    private Application application;

    public Context getAppContext() {
        // Without a prior initialize or initWithActivity, this requires ActivityTracker to already
        // hold an activity.
        if (appContext == null) {
            appContext = ActivityTracker.getInstance().getActivity().getApplicationContext();
        }
        return appContext;
    }

    public Activity getCurrentActivity() {
        // Fallback order: the value set by initWithActivity, then the last resumed activity from
        // ActivityTracker, then AppInfoUtil's top activity; the result can still be null.
        if (currentActivity == null) {
            currentActivity = ActivityTracker.getInstance().getActivity();
        }
        if (currentActivity == null) {
            currentActivity = AppInfoUtil.getTopActivity();
        }
        return currentActivity;
    }

    /**
     * Bound to the main looper, so posted work runs on the UI thread; even a call made on the main
     * thread is deferred until the current message finishes.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private GoatLifecycleCallbacks lifecycleCallbacks = new GoatLifecycleCallbacks();

    /** The product of the order on the web recharge page (request 1044). */
    private String rechargeSkuId;

    public void initialize(Context context) {
        // Assigned before the guard, so a repeated call still replaces the stored context while
        // skipping the setup.
        appContext = context;
        if (initialized) {
            Logger.info("GOAT SDK has been initialized1");
            return;
        }
        // A null context leaves the SDK uninitialized, so a later call with a real context can
        // still run the setup.
        if (context == null) {
            initialized = false;
            return;
        }
        Logger.info("GOAT SDK has been initialized2");
        initialized = true;

        DeviceIdManager.getInstance().initDeviceId(context);
        ContextUtil.init(appContext);
        ApiFacade.init();
        // Bazaar payment setup runs only for the "bazaar" channel, compared case-insensitively;
        // PayManager is set up for every channel.
        if ("bazaar".equalsIgnoreCase(EnvironmentConfig.getInstance().getChannel())) {
            BazaarPayHelper.getInstance().initBazaarPay(context);
        }
        PayManager.getInstance().init(context);
        FacebookHelper.getInstance().init(context);
        GoatSdkCore.getInstance().init(context);

        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(lifecycleCallbacks);
        // Because later initialize calls return at the guard, the lifecycle callbacks above are
        // registered only once.
        ApiFacade.shutdown();

        Logger.info("debug: " + EnvironmentConfig.getInstance().isDebug() + " //gameId: " + EnvironmentConfig.getInstance().getGameId());
    }

    public void initWithActivity(Activity activity) {
        // Current activity and application are set before initialize; deep link handling and the
        // remote config fetch run on every call, even when the SDK is already initialized.
        currentActivity = activity;
        appContext = activity.getApplicationContext();
        application = activity.getApplication();
        FirebaseDynamicLinksHelper.handleDeepLink(activity);
        RemoteConfigHelper.fetchRemoteConfig(activity);
        initialize(appContext);
    }

    public void initWithDebug(Activity activity, boolean isDebuggable) {
        // Must come before initWithActivity so that the debug flag is set before initialize sets
        // up the services and logs it.
        EnvironmentConfig.getInstance().setDebug(isDebuggable);
        initWithActivity(activity);
    }

    public void login(GoatLoginCallback loginCallback) {
        if (!initialized) return;
        // Stored before posting, so a second login call made before the first runnable runs
        // replaces the callback that the first flow reports to.
        CallbackDispatcher.getInstance().setLoginCallback(loginCallback);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ViewNavigator.showLoading();
                ApiFacade.getAppConfig(new SessionCallback() {
                    @Override
                    public void onResponse(int code, JSONObject data) {
                        // The super call keeps the base callback's handling of the result; the
                        // loading view is hidden on both the response and error paths.
                        super.onResponse(code, data);
                        ViewNavigator.hideLoading();
                    }

                    @Override
                    public void onError(int code, String message) {
                        super.onError(code, message);
                        ViewNavigator.hideLoading();
                    }
                });
            }
        });

    }

    public void loginWithEmail(String emailAddress, String password, GoatLoginCallback loginCallback) {
        if (!initialized) return;
        CallbackDispatcher.getInstance().setLoginCallback(loginCallback);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ViewNavigator.showLoading();
                ApiFacade.sendEvent(emailAddress, password, new SessionCallback() {
                    @Override
                    public void onResponse(int code, JSONObject data) {
                        super.onResponse(code, data);
                        ViewNavigator.hideLoading();
                        // optInt defaults to -1, so a response without errCode counts as a
                        // failure; only errCode 0 stores the email login type, address and
                        // password.
                        int errCode = data.optInt("errCode", -1);
                        if (errCode == 0) {
                            UserSessionStore.getInstance().setLocalLoginType("email");
                            UserSessionStore.getInstance().setUserName(emailAddress);
                            UserSessionStore.getInstance().setUserPassword(password);
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        super.onError(code, message);
                        ViewNavigator.hideLoading();
                    }
                });
            }
        });

    }

    public void autoLogin(GoatLoginCallback loginCallback) {
        if (!initialized) return;
        CallbackDispatcher.getInstance().setLoginCallback(loginCallback);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A null or empty stored token leads to the login flow; a stored token reloads the
                // user with getUserInfo instead.
                if (TextUtils.isEmpty(UserSessionStore.getInstance().getUserToken())) {
                    // no stored token: game 10002 logs in through the Efun account
                    if ("10002".equals(EnvironmentConfig.getInstance().getGameId())) {
                        // For game id "10002" the EfunAccountHelper login runs without the loading
                        // view; other games fetch the app config, as login does.
                        Logger.info("Efun LoginType: " + EfunAccountHelper.getLoginType(GoatSdk.this.getCurrentActivity()));
                        EfunAccountHelper.login(GoatSdk.this.getCurrentActivity());
                    } else {
                        ViewNavigator.showLoading();
                        ApiFacade.getAppConfig(new SessionCallback() {
                            @Override
                            public void onResponse(int code, JSONObject data) {
                                super.onResponse(code, data);
                                ViewNavigator.hideLoading();
                            }

                            @Override
                            public void onError(int code, String message) {
                                super.onError(code, message);
                                ViewNavigator.hideLoading();
                            }
                        });
                    }
                } else {
                    ViewNavigator.showLoading();
                    ApiFacade.getUserInfo(new SessionCallback() {
                        @Override
                        public void onResponse(int code, JSONObject data) {
                            super.onResponse(code, data);
                            ViewNavigator.hideLoading();
                        }

                        @Override
                        public void onError(int code, String message) {
                            super.onError(code, message);
                            ViewNavigator.hideLoading();
                        }
                    });
                }
            }
        });

    }

    public void loadUserInfo(GoatLoginCallback loginCallback) {
        if (!initialized) return;
        CallbackDispatcher.getInstance().setLoginCallback(loginCallback);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(UserSessionStore.getInstance().getUserToken())) {
                    ViewNavigator.showLoading();
                    ApiFacade.getUserInfo(new SessionCallback() {
                        @Override
                        public void onResponse(int code, JSONObject data) {
                            // Unlike the other flows, this callback does not call super, so it
                            // decides the outcome itself.
                            ViewNavigator.hideLoading();
                            int errCode = data.optInt("errCode", -1);
                            JSONObject userObj = data.optJSONObject("data");
                            GoatUserEntity goatUserEntity = UserSessionStore.getInstance().parseUserEntity(userObj);
                            // Success needs errCode 0 and a parsed user entity. Anything else
                            // clears the stored token and shows message page 0, so the next
                            // autoLogin takes the no-token path.
                            if (errCode == 0 && goatUserEntity != null) {
                                CallbackDispatcher.getInstance().onLoginSuccess(goatUserEntity);
                            } else {
                                UserSessionStore.getInstance().clearUserToken();
                                ViewNavigator.showMessagePage(0);
                            }
                        }

                        @Override
                        public void onError(int code, String message) {
                            // A transport error shows message page 0 but keeps the stored token.
                            ViewNavigator.hideLoading();
                            ViewNavigator.showMessagePage(0);
                        }
                    });
                } else {
                    // Without a token, no request is made and message page 0 opens directly.
                    ViewNavigator.showMessagePage(0);
                }
            }
        });

    }

    public void loginWithSocial(Activity activity, String loginType, GoatLoginCallback loginCallback) {
        if (!initialized) return;
        CallbackDispatcher.getInstance().setLoginCallback(loginCallback);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // loginType is matched case-insensitively, so "Google" also selects Google; any
                // other value starts nothing, and the stored login callback is not called.
                if ("google".equalsIgnoreCase(loginType)) {
                    ViewNavigator.showLoading();
                    GoogleLoginHelper.getInstance().login(activity, GoogleLoginHelper.LoginType.LOGIN, new GuestLoginCallback() {
                        @Override
                        public void onResponse(int code, JSONObject data) {
                            super.onResponse(code, data);
                            ViewNavigator.hideLoading();
                            int errCode = data.optInt("errCode", -1);
                            if (errCode == 0) {
                                UserSessionStore.getInstance().setLocalLoginType("google");
                            }
                        }

                        @Override
                        public void onError(int code, String message) {
                            super.onError(code, message);
                            ViewNavigator.hideLoading();
                        }
                    });
                } else if ("facebook".equalsIgnoreCase(loginType)) {
                    ViewNavigator.showLoading();
                    FacebookHelper.getInstance().login(activity, FacebookHelper.FacebookAction.LOGIN, new GuestLoginCallback() {
                        @Override
                        public void onResponse(int code, JSONObject data) {
                            super.onResponse(code, data);
                            ViewNavigator.hideLoading();
                            int errCode = data.optInt("errCode", -1);
                            if (errCode == 0) {
                                UserSessionStore.getInstance().setLocalLoginType("facebook");
                            }
                        }

                        @Override
                        public void onError(int code, String message) {
                            super.onError(code, message);
                            ViewNavigator.hideLoading();
                        }
                    });
                }
            }
        });


    }

    public void register(String emailAddress, String password, String verificationCode, GoatRegisterCallback registerCallback) {
        if (!initialized) return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Here the callback is stored inside the runnable on the main thread, whereas
                // login stores it before posting.
                CallbackDispatcher.getInstance().setRegisterCallback(registerCallback);
                ApiFacade.bindAccount(emailAddress, password, verificationCode, new LoginCallback());
            }
        });

    }

    public void resetPassword(String emailAddress, String oldPassword, GoatResetPasswordCallback passwordCallback) {
        if (!initialized) return;

        // Runs on the caller's thread, with no posting or loading view; the result is handled by
        // BaseCallback.
        CallbackDispatcher.getInstance().setResetPasswordCallback(passwordCallback);
        ApiFacade.changePassword(emailAddress, oldPassword, new BaseCallback());
    }

    public void logout() {
        if (!initialized) return;

        // The refreshToken request is made first. The local token and user id are then cleared and
        // Facebook and Google sign out, so the next autoLogin finds no token.
        ApiFacade.refreshToken();
        UserSessionStore.getInstance().clearUserToken();
        UserSessionStore.getInstance().clearUserId();

        FacebookHelper.getInstance().logout();
        GoogleLoginHelper.getInstance().signOut();
    }


    public void bindAccount(String emailAddress, String password, String currentSinUp, String bindingSocial, GoatBindCallback bindCallback) {
        if (!initialized) return;
        CallbackDispatcher.getInstance().setBindCallback(bindCallback);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // bindingSocial is compared case-sensitively, unlike loginType in loginWithSocial,
                // so "Google" falls through to the unknown-type failure.
                if ("common".equals(bindingSocial)) {
                    // The "common" path shows no loading view.
                    ApiFacade.sendEmailCode(emailAddress, password, currentSinUp, new EmailLoginCallback() {
                        @Override
                        public void onResponse(int code, JSONObject data) {
                            super.onResponse(code, data);
                        }

                        @Override
                        public void onError(int code, String message) {
                            super.onError(code, message);
                        }
                    });
                } else if ("google".equals(bindingSocial)) {
                    ViewNavigator.showLoading();
                    GoogleLoginHelper.getInstance().bind(GoatSdk.this.getCurrentActivity(), new AccountCallback() {
                        @Override
                        public void onResponse(int code, JSONObject data) {
                            super.onResponse(code, data);
                            ViewNavigator.hideLoading();
                            int errCode = data.optInt("errCode", -1);
                            if (errCode == 0) {
                                UserSessionStore.getInstance().setLocalLoginType("google");
                            }
                        }

                        @Override
                        public void onError(int code, String message) {
                            super.onError(code, message);
                            ViewNavigator.hideLoading();
                        }
                    });
                } else if ("facebook".equals(bindingSocial)) {
                    ViewNavigator.showLoading();
                    FacebookHelper.getInstance().bindAccount(GoatSdk.this.getCurrentActivity(), new AccountCallback() {
                        @Override
                        public void onResponse(int code, JSONObject data) {
                            super.onResponse(code, data);
                            ViewNavigator.hideLoading();
                            int errCode = data.optInt("errCode", -1);
                            if (errCode == 0) {
                                UserSessionStore.getInstance().setLocalLoginType("facebook");
                            }
                        }

                        @Override
                        public void onError(int code, String message) {
                            super.onError(code, message);
                            ViewNavigator.hideLoading();
                        }
                    });
                } else {
                    // An unknown type reports -1 through the stored bind callback without making a
                    // request.
                    CallbackDispatcher.getInstance().onBindFailure(-1, "unknown bindingSocial type.");
                }
            }
        });


    }

    public void openBindPanel(GoatBindCallback callback) {
        if (!initialized) return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                CallbackDispatcher.getInstance().setBindCallback(callback);
                ViewNavigator.showBindPage();
            }
        });
    }


    public void showLoginPanel(GoatLoginCallback loginCallback) {
        if (!initialized) return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                CallbackDispatcher.getInstance().setLoginCallback(loginCallback);
                ViewNavigator.showMessagePage(1);
            }
        });

    }

    public void sendVerificationEmail(String emailAddress, GoatSendEmailCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // There is no initialized check here. A fast repeat is dropped before its callback
                // is stored, so the earlier callback stays registered and the new one is never
                // called.
                if (FastClickUtils.isFastDoubleClick()) {
                    DebugLogger.log("Too frequent operation");
                    return;
                }

                CallbackDispatcher.getInstance().setSendEmailCallback(callback);
                ViewNavigator.showLoading();
                ApiFacade.requestRole(emailAddress, new MessageCallback() {
                    @Override
                    public void onResponse(int code, JSONObject data) {
                        super.onResponse(code, data);
                        ViewNavigator.hideLoading();
                    }

                    @Override
                    public void onError(int code, String message) {
                        super.onError(code, message);
                        ViewNavigator.hideLoading();
                    }
                });
            }
        });
    }

    public void resetPasswordWithCode(String emailAddress, String verificationCode, String password, GoatResetPasswordCallback passwordCallback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // No initialized check here; the email, new password and code go to
                // ApiFacade.uploadFirebase, and BaseCallback handles the result.
                CallbackDispatcher.getInstance().setResetPasswordCallback(passwordCallback);
                ApiFacade.uploadFirebase(emailAddress, password, verificationCode, new BaseCallback());
            }
        });
    }

    public void pay(Activity activity, GoatPayEntity goatPayEntity, GoatPayCallback payCallback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                CallbackDispatcher.getInstance().setPayCallback(payCallback);

                // The channel selects the payment path: "VelsaVik" opens the web recharge page,
                // "bazaar" uses the Bazaar helper, and any other channel, including null, uses
                // PayManager.
                if ("VelsaVik".equalsIgnoreCase(EnvironmentConfig.getInstance().getChannel())) {
                    Intent intent = RechargeView.makeIntent(activity, goatPayEntity);
                    // When no intent can be built, the failure goes straight to payCallback rather
                    // than through CallbackDispatcher.
                    if (intent != null) {
                        GoatSdkCore.getInstance().trackAddToCart(activity, goatPayEntity.getAmount() + "", goatPayEntity.getCurrency());
                        // Kept for onActivityResult. For example, paying for sku "gem_100" stores
                        // it here, and a later RESULT_OK for request 1044 reports
                        // onPaySuccess("gem_100"). A second recharge started before the first
                        // returns overwrites it.
                        rechargeSkuId = goatPayEntity.getSkuId();
                        activity.startActivityForResult(intent, 1044);
                    } else {
                        payCallback.onFailure(-1, "RechargeView makeIntent failure");
                    }

                } else if ("bazaar".equalsIgnoreCase(EnvironmentConfig.getInstance().getChannel())) {
                    BazaarPayHelper.getInstance().bazaarPay(activity, goatPayEntity);

                } else {
                    PayManager.getInstance().startPurchase(activity, goatPayEntity);
                }

            }
        });

    }

    public void startPay(Activity activity, GoatPayEntity goatPayEntity, GoatPayCallback payCallback) {
        // Runs on the caller's thread without an initialized check; the pay callback is stored
        // before verifyPreRegPurchase starts.
        CallbackDispatcher.getInstance().setPayCallback(payCallback);
        PayManager.getInstance().verifyPreRegPurchase(activity, goatPayEntity);
    }

    public void trackEvent(Activity activity, GoatTrackingEventEntity goatTrackingEventEntity) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                GoatSdkCore.getInstance().trackEvent(activity, goatTrackingEventEntity);
            }
        });
    }

    public void reportOrderStatus(int status, String orderANumber, String transID, String details) {
        // Passes the status, order number, transaction id and details to ApiFacade.requestApi
        // without posting or an initialized check.
        ApiFacade.requestApi(status, orderANumber, transID, details, new BaseCallback());
    }

    public void share(Activity activity, String quote, GoatShareCallback shareCallback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                CallbackDispatcher.getInstance().setShareCallback(shareCallback);
                FacebookHelper.getInstance().shareLink(activity, quote);
            }
        });

    }

    public void shareImage(Activity activity, Bitmap image, GoatShareCallback shareCallback) {
        // Unlike share, this method and invite run on the caller's thread without posting or an
        // initialized check.
        CallbackDispatcher.getInstance().setShareCallback(shareCallback);
        FacebookHelper.getInstance().sharePhoto(activity, image);
    }


    public void invite(Activity activity, String message, GoatInviteCallback inviteCallback) {

        CallbackDispatcher.getInstance().setInviteCallback(inviteCallback);
        FacebookHelper.getInstance().sendGameRequest(activity, message);
    }

    public String getAccountId() {
        // Returns the stored device UUID; getAccountToken below returns the stored advertising id.
        return UserSessionStore.getInstance().getDeviceUuid();
    }

    public String getAccountToken() {
        return UserSessionStore.getInstance().getAdvertisingId();
    }

    public String getChannel() {
        return EnvironmentConfig.getInstance().getChannel();
    }

    public String getDeviceInfo() {
        return DeviceUtil.getDeviceInfo();
    }

    public String getSystemInfo() {
        // Reads the network type through getAppContext, so it relies on that method's fallback.
        return IpUtil.getNetworkType(getAppContext());
    }

    public void showFloatView(Activity activity) {
        if (!initialized) return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Opens the privacy page through WebPageController; hideFloatView opens the terms
                // page.
                WebPageController.getInstance().showPrivacyPage(activity);
            }
        });
    }

    public void hideFloatView(Activity activity) {
        if (!initialized) return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                WebPageController.getInstance().showTermsPage(activity);
            }
        });
    }

    public void updateRoleInfo(Activity activity, String roleId, String roleName, int roleLevel, int serverId, String serverName) {

        // Saving the role does not depend on initialized, but the privacy page that showFloatView
        // opens afterwards does.
        UserSessionStore.getInstance().saveRole(roleId, roleName, roleLevel, serverId, serverName);
        showFloatView(activity);
    }

    public void openUrl(String url) {
        // Starts the web page from the cached current activity, with its fallback order.
        openWebView(getCurrentActivity(), url);
    }

    public void openWebView(Activity activity, String url) {
        if (!initialized) return;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, MVMainActivity.class);
                intent.putExtra("winType", "Web");
                intent.putExtra("URL", url);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Static and without an initialized check. Success needs errCode 0 and a data array; otherwise
     * onFailure gets errCode (-1 when missing) and the message (empty when missing), and a
     * transport error gives -1.
     */
    public static void fetchAnnouncements(Activity activity,GoatAnnounceCallback callback) {
        CallbackDispatcher.getInstance().setAnnounceCallback(callback);
        ApiFacade.logout(new ResponseListener() {
            @Override
            public void onResponse(int code, JSONObject data) {
                int errCode = data.optInt("errCode", -1);
                String message = data.optString("message", "");
                JSONArray noticeArray = data.optJSONArray("data");
                if (errCode == 0 && noticeArray != null) {
                    callback.onSuccess(noticeArray);
                } else {
                    callback.onFailure(errCode, message);
                }
            }

            @Override
            public void onError(int code, String message) {
                callback.onFailure(-1, message);
            }
        });
    }

    public static void requestNotice(final String pid) {
        ApiFacade.queryOrder(pid, new BaseCallback());
    }

    public void configureActivity(Activity activity) {
        AppInfoUtil.setupActivity(activity);
    }

    public void requestStoragePermission(Activity activity, final GoatPermissionCallback callback) {
        CallbackDispatcher.getInstance().setPermissionCallback(callback);
        // A null activity falls back to getCurrentActivity; target is final so that the tracking
        // call, the runnable and the listener all use the same activity.
        final Activity target = (activity == null) ? GoatSdk.this.getCurrentActivity() : activity;

        // Tracked on the caller's thread before the check, so the event is sent even when
        // permission is already granted.
        AdjustTracker.getInstance().trackEvent(target, "start_permisson_gt");

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // An existing grant calls onGranted without making a request.
                if (GTPermissions.isHasPermission(target, Permission.Group.STORAGE)) {
                    callback.onGranted();
                } else {
                    try {
                        GTPermissions.with(target)
                                .constantRequest()
                                .permission(Permission.Group.STORAGE)
                                .request(new OnPermission() {
                                    @Override
                                    public void hasPermission(List<String> granted, boolean isAll) {
                                        // onGranted runs for any granted result, whether or not
                                        // isAll is true.
                                        callback.onGranted();
                                    }

                                    @Override
                                    public void noPermission(List<String> denied, boolean quick) {
                                        callback.onDenied();
                                        // The settings page opens after onDenied only when
                                        // noPermission reports quick as true.
                                        if (quick) {
                                            ViewNavigator.showPermissionSettings(target);
                                        }
                                    }
                                });
                    } catch (Exception e) {
                        // 回调失败信息
                        callback.onDenied();
                        // Any exception from building or sending the request counts as a denial
                        // and also opens settings.
                        ViewNavigator.showPermissionSettings(target);
                    }
                }
            }
        });
    }

    public void destroyPayment() {
        PayManager.getInstance().onDestroy();
    }

    public void onCleanup() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each result is passed to all five helpers, whichever of them started the activity; this
        // method itself handles only request 1044.
        FacebookHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        GoogleLoginHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        PayManager.getInstance().handleActivityResult(requestCode, resultCode, data);
        BazaarPayHelper.getInstance().handlerResult(requestCode, resultCode, data);
        WebPageController.getInstance().onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1044) {
            // Any result code other than RESULT_OK, such as RESULT_CANCELED, is reported as a -1
            // failure with the cancel message.
            if (resultCode == Activity.RESULT_OK) {
                CallbackDispatcher.getInstance().onPaySuccess(rechargeSkuId);
            } else {
                CallbackDispatcher.getInstance().onPayFailure(-1, "Recharge cancelled");
            }
        }
    }
}
