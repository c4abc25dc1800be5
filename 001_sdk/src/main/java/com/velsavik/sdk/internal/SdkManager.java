/*
 * Process-wide facade that game code calls for init, login, account binding, payment, sharing,
 * permissions and tracking. initialize runs once: it sets up the backend client, the payment,
 * Facebook and analytics helpers, and registers SdkLifecycleCallbacks. Many entry points return
 * silently until that has happened. Most calls first register the game's callback with
 * CallbackManager2 and then start a request, usually posted to the main thread; its response
 * handler hides the loading dialog and stores session data. The cached activity and context are
 * filled by attachActivity or lazily from ActivityTracker, and the host must forward
 * onActivityResult so that social login, purchases and the toolbar receive their results.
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
import com.velsavik.sdk.api.SdkApi;
import com.velsavik.sdk.callback2.AccountSwitchCallback;
import com.velsavik.sdk.callback2.BaseCallback;
import com.velsavik.sdk.callback2.EmailLoginCallback;
import com.velsavik.sdk.callback2.MessageCallback;
import com.velsavik.sdk.callback2.ResponseCallback;
import com.velsavik.sdk.callback2.UserCallback;
import com.velsavik.sdk.callback2.UserInfoCallback;
import com.velsavik.sdk.callback2.VisitorCallback;
import com.velsavik.sdk.facebook.FacebookHelper;
import com.velsavik.sdk.google.DynamicLinkHelper;
import com.velsavik.sdk.google.GoogleLoginManager;
import com.velsavik.sdk.google.GoogleSignInInitializer;
import com.velsavik.sdk.pay.GooglePayManager;
import com.velsavik.sdk.permissions.GTPermissions;
import com.velsavik.sdk.permissions.OnPermission;
import com.velsavik.sdk.permissions.Permission;
import com.velsavik.sdk.storage.EfunDatabase;
import com.velsavik.sdk.util.ActivityUtils;
import com.velsavik.sdk.util.AppInitializer;
import com.velsavik.sdk.util.ClickGuard;
import com.velsavik.sdk.util.DeviceInfo;
import com.velsavik.sdk.util.SdkLog;
import com.velsavik.sdk.util.NetworkUtils;
import com.velsavik.sdk.util.ToastUtils;
import com.velsavik.sdk.view.DialogManager;
import com.velsavik.sdk.view.MVMainActivity;
import com.velsavik.sdk.view.RechargeView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SdkManager {

    private Context context;
    private Activity activity;
    private Application application;

    /**
     * Set true by the first initialize call that gets a non-null context. Many entry points return
     * without effect, and without touching their callback, while it is false.
     */
    public boolean initialized = false;
    /**
     * Static and shared by all callers. SdkLifecycleCallbacks reads and clears it when the current
     * activity resumes, then shows the storage permission page if access is still missing.
     */
    public static Boolean storagePermissionPending = false;

    /**
     * Holder idiom: the JVM creates the instance when getInstance first touches this class, and
     * class initialization makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static SdkManager instance = new SdkManager();
    }

    /**
     * Bound to the main looper, so posted runnables that show dialogs or start activities run on
     * the UI thread whatever thread the caller is on.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public Context getContext() {
        // Filled lazily from ActivityTracker's current activity when neither initialize nor
        // attachActivity has set it.
        if (context == null) {
            context = ActivityTracker.getInstance().getCurrentActivity().getApplicationContext();
        }
        return context;
    }

    public Activity getActivity() {
        // Cached once found. ActivityTracker is tried first, then ActivityUtils' top activity, and
        // later calls return the cached activity until attachActivity replaces it. Can still
        // return null when neither source has an activity.
        if (activity == null) {
            activity = ActivityTracker.getInstance().getCurrentActivity();
            if (activity == null) {
                activity = ActivityUtils.getTopActivity();
            }
        }
        return activity;
    }

    public static SdkManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Initializes the SDK once with the application context
     */
    public void initialize(Context context) {
        // Stored before the guard, so a repeated call still replaces the context even though the
        // rest of the setup is skipped.
        this.context = context;
        if (initialized) {
            SdkLog.info("GOAT SDK has been initialized1");
            return;
        }

        // A null context leaves initialized false, so a later call can retry the full setup.
        if (context != null) {
            SdkLog.info("GOAT SDK has been initialized2");
            // Set first, so later calls stop at the guard above and the lifecycle callbacks are
            // registered at most once per process.
            initialized = true;

            // Core services, AppInitializer and SdkApi are set up before the store-specific
            // payment helper and the other integrations.
            ServiceInitializer.getInstance().init(context);
            AppInitializer.init(context);
            SdkApi.init();

            // The Bazaar helper is set up only for the "bazaar" platform, compared ignoring case.
            // Google Play billing is set up on every platform.
            if ("bazaar".equalsIgnoreCase(GameConfig.getInstance().getPlatform())) {
                BazaarPayHelper.getInstance().initBazaarPay(context);
            }
            GooglePayManager.getInstance().init(context);
            FacebookHelper.getInstance().init(context);
            AnalyticsManager.getInstance().init(context);

            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(lifecycleCallbacks);
            SdkApi.shutdown();
            SdkLog.info("debug: " + GameConfig.getInstance().isDebug() + " //gameId: " + GameConfig.getInstance().getGameId());

        } else {
            initialized = false;
        }
    }

    /**
     * The field initializer runs at construction, before any method call, so this object is ready
     * when initialize registers it.
     */
    private SdkLifecycleCallbacks lifecycleCallbacks = new SdkLifecycleCallbacks();

    /**
     * attach activity
     */
    public void attachActivity(Activity activity) {
        // The activity must be non-null. Its application context replaces any earlier context
        // before initialize receives it.
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.application = activity.getApplication();
        // Deep links and Google sign-in are handled on every attach, even when the SDK is already
        // initialized.
        DynamicLinkHelper.handleDeepLink(activity);
        GoogleSignInInitializer.init(activity);
        initialize(this.context);
    }

    public void attachActivityWithFlag(Activity activity, boolean enableLog) {
        // The debug flag is set before attachActivity, so the debug log in initialize reflects it.
        GameConfig.getInstance().setDebug(enableLog);
        attachActivity(activity);
    }

    /**
     * Guest login
     */
    public void loginGuest(GoatLoginCallback callback) {
        // Before initialization the call does nothing: the callback is neither registered nor
        // invoked.
        if (!initialized) {
            return;
        }
        // Registered before the request is posted, so CallbackManager2 already holds this callback
        // when the response arrives.
        CallbackManager2.getInstance().register(callback);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                {
                    DialogManager.showLoading();
                    // The session fetch starts the guest session. Each override calls super first
                    // and only adds hiding the loading dialog.
                    SdkApi.fetchSession(new AccountSwitchCallback() {
                        @Override
                        public void onResponse(int cmd, JSONObject json) {
                            super.onResponse(cmd, json);
                            DialogManager.hideLoading();
                        }

                        @Override
                        public void onError(int cmd, String error) {
                            super.onError(cmd, error);
                            DialogManager.hideLoading();
                        }
                    });
                }
            }
        });
    }

    /**
     * Login
     *
     * @param email    Email address
     * @param password Password
     */
    public void loginWithEmail(final String email, final String password, final GoatLoginCallback callback) {
        if (!initialized) {
            return;
        }
        CallbackManager2.getInstance().register(callback);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DialogManager.showLoading();
                SdkApi.loginWithEmail(email, password, new AccountSwitchCallback() {
                    @Override
                    public void onResponse(int cmd, JSONObject json) {
                        super.onResponse(cmd, json);
                        DialogManager.hideLoading();
                        // Credentials are cached only when errCode is 0. A missing errCode reads
                        // as -1 and counts as failure, so a failed login leaves the stored email
                        // and password untouched.
                        int errCode = json.optInt("errCode", -1);
                        if (errCode == 0) {
                            UserSessionStore.getInstance().setLocalLoginType("email");
                            UserSessionStore.getInstance().setUserName(email);
                            UserSessionStore.getInstance().setUserPassword(password);
                        }
                    }

                    @Override
                    public void onError(int cmd, String error) {
                        super.onError(cmd, error);
                        DialogManager.hideLoading();
                    }
                });
            }
        });
    }

    /**
     * Automatic login
     * Without a saved token: guest login (or the partner login for game 10002),
     * otherwise account login with the saved token.
     */
    public void loginAuto(final GoatLoginCallback callback) {
        if (!initialized) {
            return;
        }
        CallbackManager2.getInstance().register(callback);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                {
                    // With no saved token and game id "10002", the local Efun database login runs
                    // without a loading dialog. Other game ids start a session fetch instead. Any
                    // saved token goes to fetchUser in the else branch.
                    if (TextUtils.isEmpty(UserSessionStore.getInstance().getSavedToken())) {
                        if ("10002".equals(GameConfig.getInstance().getGameId())) {
                            SdkLog.info("Efun LoginType: " + EfunDatabase.getLoginType(getActivity()));
                            EfunDatabase.login(getActivity());
                        } else {
                            DialogManager.showLoading();
                            SdkApi.fetchSession(new AccountSwitchCallback() {
                                @Override
                                public void onResponse(int cmd, JSONObject json) {
                                    super.onResponse(cmd, json);
                                    DialogManager.hideLoading();
                                }

                                @Override
                                public void onError(int cmd, String error) {
                                    super.onError(cmd, error);
                                    DialogManager.hideLoading();
                                }
                            }); //start guest login
                        }
                    } else {
                        DialogManager.showLoading();
                        // With a saved token the account is reloaded through fetchUser; super runs
                        // first, then the loading dialog closes.
                        SdkApi.fetchUser(new AccountSwitchCallback() {
                            @Override
                            public void onResponse(int cmd, JSONObject json) {
                                super.onResponse(cmd, json);
                                DialogManager.hideLoading();
                            }

                            @Override
                            public void onError(int cmd, String error) {
                                super.onError(cmd, error);
                                DialogManager.hideLoading();
                            }
                        }); //Start account login

                    }
                }
            }
        });
    }

    /**
     * Restoration session
     */
    public void restoreSession(final GoatLoginCallback callback) {
        if (!initialized) {
            return;
        }
        CallbackManager2.getInstance().register(callback);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // With no saved token, layout page 0 is shown directly and the server is not
                // contacted.
                if (!TextUtils.isEmpty(UserSessionStore.getInstance().getSavedToken())) {
                    DialogManager.showLoading();
                    SdkApi.fetchUser(new AccountSwitchCallback() {
                        @Override
                        public void onResponse(int cmd, JSONObject json) {
                            // Does not call super, so the result is dispatched here. Success needs
                            // both errCode 0 and an entity parsed from data, and that entity goes
                            // straight to CallbackManager2.onSuccess.
                            DialogManager.hideLoading();
                            int errCode = json.optInt("errCode", -1);
                            JSONObject data = json.optJSONObject("data");
                            GoatUserEntity userEntity = UserSessionStore.getInstance().parseUserEntity(data);
                            if (errCode == 0 && userEntity != null) {
                                CallbackManager2.getInstance().onSuccess(userEntity);
                            } else {
                                // A rejected token is cleared before the login page opens, so the
                                // next loginAuto takes the no-token path.
                                UserSessionStore.getInstance().clearUserToken();
                                DialogManager.showLayoutPage(0);

                            }
                        }

                        @Override
                        public void onError(int cmd, String error) {
                            // A transport error keeps the saved token and only shows the login
                            // page.
                            DialogManager.hideLoading();
                            DialogManager.showLayoutPage(0);
                        }
                    }); //Start account login

                } else {
                    DialogManager.showLayoutPage(0);
                }
            }
        });
    }

    /**
     * third-party login
     *
     * @param activity
     * @param platform google/facebook
     * @param callback
     */
    public void loginWithSocial(final Activity activity, final String platform, final GoatLoginCallback callback) {
        if (!initialized) {
            return;
        }

        CallbackManager2.getInstance().register(callback);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The platform is matched ignoring case. Any value other than google or facebook
                // does nothing after registration, so the callback receives no result.
                if ("google".equalsIgnoreCase(platform)) {
                    DialogManager.showLoading();
                    GoogleLoginManager.getInstance().login(activity, GoogleLoginManager.GoogleAction.LOGIN, new VisitorCallback() {
                        @Override
                        public void onResponse(int cmd, JSONObject json) {
                            super.onResponse(cmd, json);
                            DialogManager.hideLoading();
                            // The local login type is recorded only for a successful response; the
                            // facebook branch does the same.
                            int errCode = json.optInt("errCode", -1);
                            if (errCode == 0) {
                                UserSessionStore.getInstance().setLocalLoginType("google");
                            }
                        }

                        @Override
                        public void onError(int cmd, String error) {
                            super.onError(cmd, error);
                            DialogManager.hideLoading();
                        }
                    });

                } else if ("facebook".equalsIgnoreCase(platform)) {
                    DialogManager.showLoading();
                    FacebookHelper.getInstance().login(activity, FacebookHelper.LoginAction.LOGIN, new VisitorCallback() {
                        @Override
                        public void onResponse(int cmd, JSONObject json) {
                            super.onResponse(cmd, json);
                            DialogManager.hideLoading();
                            int errCode = json.optInt("errCode", -1);
                            if (errCode == 0) {
                                UserSessionStore.getInstance().setLocalLoginType("facebook");
                            }
                        }

                        @Override
                        public void onError(int cmd, String error) {
                            super.onError(cmd, error);
                            DialogManager.hideLoading();
                        }
                    });
                }
            }
        });
    }

    /**
     * Registers an account
     */
    public void registerAccount(final String account, final String password, final String code, final GoatRegisterCallback callback) {
        if (!initialized) {
            return;
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Unlike the login methods, registration happens inside the posted runnable, so
                // the callback is replaced only when the main thread runs this.
                CallbackManager2.getInstance().register(callback);
                // The new account is created through SdkApi.bindAccount with the verification
                // code, and a UserInfoCallback handles the response.
                SdkApi.bindAccount(account, password, code, new UserInfoCallback());
            }
        });
    }

    /**
     * Reset Password
     */
    public void resetPassword(String email, String verifyCode, GoatResetPasswordCallback callback) {
        if (!initialized) {
            return;
        }

        // Not posted to the main handler: the request starts on the caller's thread and no loading
        // dialog is shown.
        CallbackManager2.getInstance().register(callback);
        SdkApi.resetPassword(email, verifyCode, new BaseCallback());
    }

    /**
     * Logout
     */
    public void logout() {
        if (!initialized) {
            return;
        }

        // Server logout is requested first, without a callback. The token and user id are then
        // cleared locally and both social sessions are signed out, whatever the server returns.
        SdkApi.logout();
        UserSessionStore.getInstance().clearUserToken();
        UserSessionStore.getInstance().clearUserId();
        FacebookHelper.getInstance().logout();
        GoogleLoginManager.getInstance().logout();
    }


    /**
     * Binds the account: "common" through the account data, "google" or "facebook" through the social platform
     */
    public void bindSocialAccount(final String email, final String socialName,
                                  final String openId, final String bindType,
                                  final GoatBindCallback callback) {
        if (!initialized) {
            return;
        }

        CallbackManager2.getInstance().register(callback);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // bindType is matched case-sensitively, unlike the platform in loginWithSocial.
                // "common" sends an email code together with the social name and open id, and
                // shows no loading dialog.
                if ("common".equals(bindType)) {
                    SdkApi.sendEmailCode(email, socialName, openId, new EmailLoginCallback() {
                        @Override
                        public void onResponse(int cmd, JSONObject json) {
                            super.onResponse(cmd, json);
                        }

                        @Override
                        public void onError(int cmd, String error) {
                            super.onError(cmd, error);
                        }
                    });

                } else if ("google".equals(bindType)) {
                    DialogManager.showLoading();
                    // Uses the cached activity field, not getActivity, so attachActivity or an
                    // earlier getActivity call must have stored an activity.
                    GoogleLoginManager.getInstance().bind(activity, new UserCallback() {
                        @Override
                        public void onResponse(int cmd, JSONObject json) {
                            super.onResponse(cmd, json);
                            DialogManager.hideLoading();
                            int errCode = json.optInt("errCode", -1);
                            if (errCode == 0) {
                                UserSessionStore.getInstance().setLocalLoginType("google");
                            }
                        }

                        @Override
                        public void onError(int cmd, String error) {
                            super.onError(cmd, error);
                            DialogManager.hideLoading();
                        }
                    });
                } else if ("facebook".equals(bindType)) {
                    DialogManager.showLoading();
                    FacebookHelper.getInstance().bind(activity, new UserCallback() {
                        @Override
                        public void onResponse(int cmd, JSONObject json) {
                            super.onResponse(cmd, json);
                            DialogManager.hideLoading();
                            int errCode = json.optInt("errCode", -1);
                            if (errCode == 0) {
                                UserSessionStore.getInstance().setLocalLoginType("facebook");
                            }
                        }

                        @Override
                        public void onError(int cmd, String error) {
                            super.onError(cmd, error);
                            DialogManager.hideLoading();
                        }
                    });
                } else {
                    // Unknown types are reported through CallbackManager2.fail with code -1, and
                    // no request is made.
                    CallbackManager2.getInstance().fail(-1, "unknown bindingSocial type.");
                }
            }
        });
    }

    /**
     * Open the binding page
     */
    public void openBindView(final GoatBindCallback callback) {
        if (!initialized) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                CallbackManager2.getInstance().register(callback);
                DialogManager.showAltPage();
            }
        });

    }


    /**
     * Open the login page
     */
    public void openLoginView(final GoatLoginCallback callback) {
        if (!initialized) {
            return;
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                //register callback
                CallbackManager2.getInstance().register(callback);
                // Shows layout page 1, while restoreSession falls back to page 0.
                DialogManager.showLayoutPage(1);
            }
        });
    }


    /**
     * Binding email page - Send Email
     */
    public void sendVerificationEmail(final String email, final GoatSendEmailCallback callback) {
        // There is no initialized check, so this runs even before initialize.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Rapid repeats are rejected with a toast before the callback is registered, so a
                // rejected call's callback is never invoked.
                if (ClickGuard.isFastDoubleClick()) {
                    ToastUtils.showToast("Too frequent operation");
                    return;
                }
                //register callback
                CallbackManager2.getInstance().register(callback);
                DialogManager.showLoading();
                // The email goes to SdkApi.loginWithToken. The MessageCallback super methods run
                // before the dialog is hidden.
                SdkApi.loginWithToken(email, new MessageCallback() {
                    @Override
                    public void onResponse(int cmd, JSONObject json) {
                        super.onResponse(cmd, json);
                        DialogManager.hideLoading();
                    }

                    @Override
                    public void onError(int cmd, String error) {
                        super.onError(cmd, error);
                        DialogManager.hideLoading();
                    }
                });
            }
        });
    }

    /**
     * changePassword
     *
     * @param email       Email address
     * @param verifyCode  Verification code
     * @param newPassword New password
     */
    public void changePassword(final String email, final String verifyCode, final String newPassword, final GoatResetPasswordCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                CallbackManager2.getInstance().register(callback);
                // Email, code and new password go to SdkApi.verifyEmail. There is no initialized
                // check and no loading dialog.
                SdkApi.verifyEmail(email, verifyCode, newPassword, new BaseCallback());
            }
        });

    }

    /**
     * In-app Purchase
     */
    public void pay(final Activity activity, final GoatPayEntity goatPayEntity, final GoatPayCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                CallbackManager2.getInstance().register(callback);
                // The store is chosen by the configured platform, ignoring case. "VelsaVik" opens
                // RechargeView and "bazaar" uses the Bazaar helper; every other value, including
                // null, goes to Google Play.
                if ("VelsaVik".equalsIgnoreCase(GameConfig.getInstance().getPlatform())) {
                    Intent intent = RechargeView.makeIntent(activity, goatPayEntity);
                    if (intent != null) {
                        // Payment is tracked with the amount as text and the currency before the
                        // recharge screen is launched.
                        AnalyticsManager.getInstance().trackPayment(activity, String.valueOf(goatPayEntity.getAmount()), goatPayEntity.getCurrency());
                        // Request code 1044 identifies this result. The host must pass it to
                        // onActivityResult, which hands it to every handler.
                        activity.startActivityForResult(intent, 1044);
                    } else {
                        // A null intent fails the passed callback directly with code -1, not
                        // through CallbackManager2.
                        callback.onFailure(-1, "RechargeView makeIntent failure");
                    }

                } else if ("bazaar".equalsIgnoreCase(GameConfig.getInstance().getPlatform())) {
                    BazaarPayHelper.getInstance().bazaarPay(activity, goatPayEntity);
                } else {
                    GooglePayManager.getInstance().startPurchase(activity, goatPayEntity);
                }
            }

        });
    }


    /**
     * google play store prepurchase
     */
    public void payDirect(final Activity activity, final GoatPayEntity goatPayEntity, final GoatPayCallback callback) {
        // Runs on the caller's thread with no initialized check and no platform switch; it always
        // goes to GooglePayManager.
        CallbackManager2.getInstance().register(callback);
        GooglePayManager.getInstance().verifyPreRegPurchase(activity, goatPayEntity);
    }

    /**
     * Track an event
     */
    public void trackEvent(final Activity activity, final GoatTrackingEventEntity eventEntity) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AnalyticsManager.getInstance().trackEvent(activity, eventEntity);
            }
        });
    }

    /**
     * Reported role information
     *
     * @param action    action
     * @param roleId    roleId
     * @param roleName  roleName
     * @param roleLevel roleLevel
     */
    public void uploadRoleInfo(int action, String roleId, String roleName, String roleLevel) {
        // Action and role details go to SdkApi.sendRequest. The BaseCallback result is not passed
        // back to the caller, and there is no initialized check.
        SdkApi.sendRequest(action, roleId, roleName, roleLevel, new BaseCallback());
    }

    /**
     * Share links - Facebook
     */
    public void shareLink(final Activity activity, final String linkUrl, final GoatShareCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                CallbackManager2.getInstance().register(callback);
                // Posted to the main thread, while shareImage and sendInvite call FacebookHelper
                // on the caller's thread.
                FacebookHelper.getInstance().shareLink(activity, linkUrl);
            }
        });
    }


    /**
     * Share image
     */
    public void shareImage(final Activity activity, final Bitmap bitmap, final GoatShareCallback callback) {
        CallbackManager2.getInstance().register(callback);
        FacebookHelper.getInstance().sharePhoto(activity, bitmap);
    }

    /**
     * Friend Invitation
     */
    public void sendInvite(final Activity activity, final String inviteUrl, final GoatInviteCallback callback) {
        CallbackManager2.getInstance().register(callback);
        FacebookHelper.getInstance().sendGameRequest(activity, inviteUrl);
    }

    /**
     * Get the user ID of the current state
     */
    public String getUserId() {
        return UserSessionStore.getInstance().getUserId();
    }


    /**
     * Get the user token for the current state
     */
    public String getUserToken() {
        return UserSessionStore.getInstance().getUserToken();
    }


    /**
     * Get gamePlatform
     * @return the configured platform
     */
    public String getChannel() {
        return GameConfig.getInstance().getPlatform();
    }

    public String getDeviceInfo() {
        return DeviceInfo.getDeviceInfo();
    }

    public String getDeviceIdentifier() {
        return NetworkUtils.getNetworkType(getContext());
    }

    public void showToolbar(final Activity activity) {
        if (!initialized) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ToolbarManager.getInstance().show(activity);
            }
        });
    }

    public void hideToolbar(final Activity activity) {
        if (!initialized) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ToolbarManager.getInstance().hide(activity);
            }
        });
    }


    /**
     * Save game role information for a toolbar
     *
     * @param roleId
     * @param roleName
     * @param roleLevel
     * @param serverId
     * @param serverName
     */
    public void updateUserInfo(Activity activity, String roleId, String roleName, int roleLevel, int serverId, String serverName) {
        // Role info is saved even before initialization. Only the toolbar step is skipped then,
        // because showToolbar returns early.
        UserSessionStore.getInstance().saveRoleInfo(roleId, roleName, roleLevel, serverId, serverName);
        //Show a toolbar
        showToolbar(activity);
    }


    /**
     * WebView
     */
    public void openWeb(final String url) {
        // Passes the activity field as stored by attachActivity or an earlier getActivity call,
        // without a fresh lookup.
        openWebView(activity, url);
    }


    public void openWebView(final Activity activity, final String url) {
        if (!initialized) {
            return;
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // MVMainActivity opens in web mode; the extras winType "Web" and URL carry the
                // mode and address.
                Intent intent = new Intent(activity, MVMainActivity.class);
                intent.putExtra("winType", "Web");
                intent.putExtra("URL", url);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Announcement
     */
    public static void fetchAnnouncements(final Activity activity, final GoatAnnounceCallback callback) {
        // The callback is registered but also called directly below. Success requires errCode 0
        // and a data array. Otherwise the errCode is passed, or -1 when it is absent, together
        // with the message, or an empty string when that is absent.
        CallbackManager2.getInstance().register(callback);
        SdkApi.getAnnouncements(new ResponseCallback() {
            @Override
            public void onResponse(int code, JSONObject json) {
                int errCode = json.optInt("errCode", -1);
                String errMsg = json.optString("message", "");
                JSONArray data = json.optJSONArray("data");
                if (errCode == 0 && data != null) {
                    callback.onSuccess(data);
                } else {
                    callback.onFailure(errCode, errMsg);
                }
            }

            @Override
            public void onError(int code, String error) {
                // Transport errors map to code -1 with the error text.
                callback.onFailure(-1, error);
            }
        });
    }

    public static void uploadFireToken(String token) {
        // The token goes to SdkApi.queryOrder with a BaseCallback, and the result is not reported
        // back.
        SdkApi.queryOrder(token, new BaseCallback());
    }

    public void prepareActivity(Activity activity) {
        ActivityUtils.prepare(activity);
    }

    public void requestStoragePermission(final Activity act, final GoatPermissionCallback callback) {
        CallbackManager2.getInstance().register(callback);

        // A null activity falls back to the cached or tracked one from getActivity.
        final Activity targetActivity = act == null ? getActivity() : act;

        // The Adjust event is sent on every request, before the grant check, including when access
        // is already granted.
        AdjustManager.getInstance().trackEvent(targetActivity, "start_permisson_gt");

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // When access is already granted, onGranted is called at once and no dialog is
                // shown.
                if (GTPermissions.isHasPermission(targetActivity, Permission.Group.STORAGE)) {
                    //already grant
                    callback.onGranted();

                } else {
                    try {
                        //start grant flow
                        GTPermissions.with(targetActivity)
                                .constantRequest()
                                .permission(Permission.Group.STORAGE)
                                .request(new OnPermission() {
                                    @Override
                                    public void hasPermission(List<String> granted, boolean isAll) {
                                        // onGranted is called whatever isAll says, so a partial
                                        // grant of the storage group is also reported as granted.
                                        callback.onGranted();
                                    }

                                    @Override
                                    public void noPermission(List<String> denied, boolean never) {
                                        callback.onDenied();
                                        // The permission page is shown only when the denial is
                                        // permanent; a plain denial just reports onDenied.
                                        if (never) {
                                            DialogManager.showPermissionPage(targetActivity);
                                        }
                                    }
                                });

                    } catch (Exception e) {
                        // Any exception while building or sending the request counts as a denial
                        // and shows the permission page.
                        callback.onDenied();
                        DialogManager.showPermissionPage(targetActivity);
                    }
                }
            }
        });
    }


    public void releasePay() {
        // Only GooglePayManager is torn down; the Bazaar helper is not touched.
        GooglePayManager.getInstance().onDestroy();
    }

    public void onAppDestroy() {

    }

    /**
     * Forwards activity results to the login, payment and toolbar handlers
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Every result goes to all five handlers in this order, whatever its request code. For
        // example, the 1044 result from pay also reaches the Facebook and Google sign-in handlers.
        FacebookHelper.getInstance().onActivityResult(requestCode, resultCode, data);

        GoogleLoginManager.getInstance().onActivityResult(requestCode, resultCode, data);

        GooglePayManager.getInstance().handleActivityResult(requestCode, resultCode, data);

        BazaarPayHelper.getInstance().handlerResult(requestCode, resultCode, data);

        ToolbarManager.getInstance().onActivityResult(requestCode, resultCode, data);

    }

}
