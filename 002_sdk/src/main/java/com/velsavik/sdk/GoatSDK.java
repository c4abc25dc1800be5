/*
 * GoatSDK is the single entry point the game calls for sign-in, account, store, event, role and
 * payment work. Most calls pass straight to SDKBase. Several first ask isUseEfunSDK, which defers
 * to SdkSwitch, and then send the call to EfunSdk or to the base implementation. Purchase and
 * pre-registration set a callback on a shared client singleton before starting the activity or
 * service that does the billing, so the result can reach the game's dispatcher. membershipManager
 * registers a MembershipApi that routes the membership UI's actions back into this singleton, and
 * only then launches that UI.
 */
package com.velsavik.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.efun.core.tools.EfunLocalUtil;
import com.velsavik.sdk.auth.AuthManager;
import com.velsavik.sdk.base.api.SDKBase;
import com.velsavik.sdk.base.utils.SdkSwitch;
import com.velsavik.sdk.bean.GoatEventParams;
import com.velsavik.sdk.bean.GoatPay;
import com.velsavik.sdk.bean.GoatRole;
import com.velsavik.sdk.bean.GoatSku;
import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.bean.None;
import com.velsavik.sdk.billing.GoatPayActivity;
import com.velsavik.sdk.billing.GoatPayService;
import com.velsavik.sdk.billing.GoatPreRegisterService;
import com.velsavik.sdk.billing.bean.GPPay;
import com.velsavik.sdk.billing.bean.OrderInfo;
import com.velsavik.sdk.billing.clients.PurchaseClient;
import com.velsavik.sdk.billing.clients.QueryClient;
import com.velsavik.sdk.billing.clients.ReissuedClient;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherCallback;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherManager;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherSuccess;
import com.velsavik.sdk.common.utils.LifecycleCallback;
import com.velsavik.sdk.common.utils.MetaData;
import com.velsavik.sdk.common.utils.Toaster;
import com.velsavik.sdk.http.GoatHttpApi;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.request.CreateOrder;
import com.velsavik.sdk.share.SharePicture;
import com.velsavik.sdk.store.StoreApi;
import com.velsavik.sdk.store.StoreKit;
import com.velsavik.sdk.ui.core.MembershipApi;
import com.velsavik.sdk.ui.core.MembershipManager;
import com.velsavik.sdk.ui.core.UiUpdatedCallback;
import com.velsavik.sdk.webview.WebDispatcher;
import com.velsavik.sdk.webview.WebViewDialogManager;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Efun-or-base choice is made again on every call through isUseEfunSDK and is never cached in
 * this class; the click guard comes from the inherited locker field.
 */
public class GoatSDK extends SDKBase implements StoreApi {

    /**
     * The constructor is private, so getInstance is the only way to obtain the object.
     */
    private GoatSDK() {
    }

    private static GoatSDK INSTANCE;

    /**
     * The instance is created on the first call. The second null check inside the lock stops a
     * thread that passed the outer check from building a second instance after another thread
     * already built one.
     */
    public static GoatSDK getInstance() {
        if (INSTANCE == null) {
            synchronized (GoatSDK.class) {
                if (INSTANCE == null) {
                    INSTANCE = new GoatSDK();
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void bindWithAccount(@NonNull Activity activity, @NonNull String account, @NonNull String password, @NonNull String securityCode, @NonNull GoatIDispatcher<GoatUser> dispatcher) {
        super.bindWithAccount(activity, account, password, securityCode, dispatcher);
    }

    @Override
    public void bindWithThird(@NonNull Activity activity, @NonNull String thirdToken, @NonNull GoatIDispatcher<GoatUser> dispatcher) {
        super.bindWithThird(activity, thirdToken, dispatcher);
    }

    @Override
    public void changePassword(@NonNull Activity activity, @NonNull String userId, @NonNull String accessToken, @NonNull GoatIDispatcher<None> dispatcher) {
        super.changePassword(activity, userId, accessToken, dispatcher);
    }

    @Override
    public void defaultLogin(@NonNull Activity activity, @NonNull GoatIDispatcher<GoatUser> dispatcher) {
        super.defaultLogin(activity, dispatcher);
    }

    @Override
    public void forgotPassword(@NonNull Activity activity, @NonNull String account, @NonNull String code, @NonNull String password, @NonNull GoatIDispatcher<None> dispatcher) {
        super.forgotPassword(activity, account, password, code, dispatcher);
    }

    @Override
    public void getAnnouncement(@NonNull Activity activity, @NonNull GoatIDispatcher<JsonObject> dispatcher) {
        super.getAnnouncement(activity, dispatcher);
    }

    @Override
    public void getCsUnReadStatus(Activity activity, GoatIDispatcher<JsonObject> dispatcher) {
        super.getCsUnReadStatus(activity, dispatcher);
    }

    @Override
    public String getDeviceId(@NonNull Context context) {
        // With the Efun path on, the device id comes from EfunLocalUtil instead of the base
        // implementation; any other context than an activity stands for the current activity.
        if (isUseEfunSDK(context)) {
            return EfunLocalUtil.getEfunUUid(context instanceof Activity ? (Activity) context : LifecycleCallback.CREATE.getCurrentActivity());
        }
        return super.getDeviceId(context);
    }

    @Override
    public String getLanguage(@NonNull Activity activity) {
        return super.getLanguage(activity);
    }

    @Override
    public String getPlatform(@NonNull Context context) {
        return super.getPlatform(context);
    }

    @Override
    public void getProductIdDetails(@NonNull Activity activity, @NonNull List<String> productIds, @NonNull GoatIDispatcher<Map<String, GoatSku>> dispatcher) {
        // The query client is given the Application on every call, right before the SKU lookup for
        // the listed productIds, with results going to the dispatcher as a map keyed by product
        // id.
        QueryClient.getInstance().initSDK(activity.getApplication());
        QueryClient.getInstance().querySkuDetails(activity, productIds, dispatcher);
    }

    @Override
    public void initSDK(@NonNull Application application, @NonNull Activity context) {

        // Base initialisation runs first, and only then is the web bridge installed.
        super.initSDK(application, context);

        // The WebDispatcher overrides only jsAskConsume.
        WebViewDialogManager.getInstance().setJsIDispatcher(new WebDispatcher() {

            @Override
            public void jsAskConsume(String message) {
                // The activity comes from LifecycleCallback.CREATE at the moment the call arrives;
                // if there is none, the call is dropped without a toast.
                Activity act = LifecycleCallback.CREATE.getCurrentActivity();
                if (act == null) return;
                // A Toast has to be shown from a thread with a Looper, and JavaScript bridge calls
                // in a WebView arrive off the main thread, so the toast is posted to the UI
                // thread.
                act.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast. makeText(act.getApplicationContext(), "Successfully", Toast. LENGTH_LONG ).show();
                    }
                });
            }
        });

    }

    @Override
    public boolean isUseEfunSDK(Context context) {
        return SdkSwitch.getInstance().isUseEfunSDK(context);
    }

    @Override
    public void logEvent(@NonNull Context context, @NonNull String eventName) {
        // Events go to exactly one backend, either Efun or base, never both.
        if (isUseEfunSDK(context)) {
            EfunSdk.logEvent(context, eventName);
        } else {
            super.logEvent(context, eventName);
        }
    }

    @Override
    public void logout(@NonNull Activity activity, @NonNull GoatIDispatcher<None> dispatcher) {
        if (isUseEfunSDK(activity)) {
            // Only the Efun logout is guarded by locker under the key "logout"; when the guard
            // refuses, nothing runs and the dispatcher is never called. The base path here has no
            // such guard.
            if (locker.allowClick("logout")) {
                EfunSdk.logout(activity, dispatcher);
            }
        } else {
            super.logout(activity, dispatcher);
        }

    }

    @Override
    public void membershipManager(Activity activity, GoatRole goatRole, GoatIDispatcher<GoatUser> userDispatcher, GoatIDispatcher<GoatUser> bindGoatIdCallback, GoatIDispatcher<None> profileCallback) {
        // Nothing happens unless the game id from MetaData equals "10002". For any other id the
        // method returns without calling userDispatcher or profileCallback.
        if ("10002".equals(MetaData.getInstance(activity).getGameId())) {
            // The role is persisted before either path is taken, so both the Efun and the Goat
            // membership flows start with it stored.
            AuthManager.persistedGoatRole(activity, goatRole);
            if (isUseEfunSDK(activity)) {
                EfunSdk.membershipManager(activity, userDispatcher, profileCallback);
            } else {
                // The callbacks are registered before launchMembershipUi, so the UI already has
                // them when it starts calling back.
                MembershipManager.registerMembershipCallbacks(new MembershipApi() {
                    @Override
                    public void bindWithThird(FragmentActivity fragment, String thirdType, UiUpdatedCallback uiUpdatedCallback) {
                        // The UI's UiUpdatedCallback is adapted to a success-only dispatcher: a
                        // successful bind updates the UI with its tag and user.
                        GoatSDK.getInstance().bindWithThird(fragment, thirdType, new GoatIDispatcherSuccess<GoatUser>() {
                            @Override
                            public void onSuccess(String tag, GoatUser result) {
                                uiUpdatedCallback.update(tag, result);
                            }
                        });
                    }

                    @Override
                    public boolean isUseEfunSDK(Context context) {
                        return GoatSDK.getInstance().isUseEfunSDK(context);
                    }

                    @Override
                    public void onActivityResult(FragmentActivity fragment, int requestCode, int resultCode, Intent data) {
                        GoatSDK.getInstance().onActivityResult(fragment, requestCode, resultCode, data);
                    }

                    @Override
                    public void signIn(FragmentActivity fragment, GoatIDispatcher<GoatUser> dispatcher) {
                        // This isUseEfunSDK call resolves to the anonymous class's own method,
                        // which asks the singleton, so it gives the same answer as the outer
                        // class.
                        if (isUseEfunSDK(fragment)) {
                            EfunSdk.signIn(fragment, dispatcher);
                        } else {
                            // GoatSDK.super calls SDKBase.signIn directly. This skips
                            // GoatSDK.signIn, with its isWamGb and switchInit steps, because the
                            // Efun case has already been decided on the line above.
                            GoatSDK.super.signIn(fragment, dispatcher);
                        }
                    }

                    @Override
                    public void signInWithGoatID(FragmentActivity fragment, GoatIDispatcher<GoatUser> dispatcher) {
                        GoatSDK.getInstance().signInWithGoatID(fragment, dispatcher);
                    }

                    @Override
                    public void signInWithThird(FragmentActivity fragment, String thirdType, UiUpdatedCallback uiUpdatedCallback) {
                        GoatSDK.getInstance().signInWithThird(fragment, thirdType, new GoatIDispatcherSuccess<GoatUser>() {
                            @Override
                            public void onSuccess(String tag, GoatUser result) {
                                uiUpdatedCallback.update(tag, result);
                            }
                        });
                    }

                    @Override
                    public void startProfile(FragmentActivity fragment, GoatIDispatcher<GoatUser> dispatcher, GoatIDispatcher<None> profileDispatcher) {
                        // The role used is whatever AuthManager reports as current when the
                        // profile opens, not the goatRole given to membershipManager.
                        // bindGoatIdCallback is the one captured from the outer call.
                        GoatRole goatRole = AuthManager.currentLoginRole();
                        GoatSDK.getInstance().startProfile(fragment, goatRole, dispatcher, bindGoatIdCallback, profileDispatcher);
                    }
                });
                MembershipManager.launchMembershipUi(activity, userDispatcher, profileCallback);
            }
        }
    }

    @Override
    public void onActivityResult(@NonNull Activity activity, int requestCode, int resultCode, @NonNull Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void preRegister(Activity activity, GoatPay pay, final GoatIDispatcher<JsonObject> goatIDispatcher) {
        // The SKU must end in ".pre": "gem.pre" goes on to order creation, while "gem" fails at
        // once with code 1 and no order is created.
        if (!pay.getSkuId().endsWith(".pre")) {
            GoatIDispatcherManager.getInstance().onFailure(goatIDispatcher, 1, "SKU ID is not valid");
            return;
        }
        CreateOrder createOrder = new CreateOrder();
        createOrder.setSkuId(pay.getSkuId());
        // The amount is turned into text by concatenating it with an empty string, because the
        // order request takes a string.
        createOrder.setAmount(pay.getAmount() + "");
        createOrder.setCurrency(pay.getCurrency());
        createOrder.setServerId(pay.getServerId());
        createOrder.setServerName(pay.getServerName());
        createOrder.setRoleId(pay.getRoleId());
        createOrder.setRoleName(pay.getRoleName());
        createOrder.setCpOrderId(pay.getCpOrderId());
        // The payment way is read from the MetaData key GOAT_PLATFORM rather than from the pay
        // object.
        createOrder.setPayWay(MetaData.getInstance(activity).getValue("GOAT_PLATFORM"));
        createOrder.setExt(pay.getExt());

        GoatHttpApi.createOrder(activity, createOrder, new GoatIDispatcherCallback<OrderInfo>() {

            @Override
            public void onError(Exception e) {
                // A transport exception is reported to the game as a failure with code 1 and the
                // exception's message, not through onError.
                GoatIDispatcherManager.getInstance().onFailure(goatIDispatcher, 1, e.getMessage());
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                GoatIDispatcherManager.getInstance().onFailure(goatIDispatcher, errorCode, errorMsg);
            }

            @Override
            public void onSuccess(String tag, OrderInfo info) {
                // TextUtils.isEmpty is true for both null and "", so an order with no id fails
                // with code 1 and no service is started.
                if (TextUtils.isEmpty(info.orderId)) {
                    GoatIDispatcherManager.getInstance().onFailure(goatIDispatcher, 1, "Can not create the order");
                    return;
                }
                if (TextUtils.isEmpty(info.orderId)) {
                    GoatIDispatcherManager.getInstance().onFailure(goatIDispatcher, 1, "Create Order failure");
                    return;
                }

                // The callback is put on ReissuedClient before the service starts, so it is
                // already in place when the pre-register service handles the order.
                ReissuedClient.getInstance(activity.getApplication()).setPurchaseCallback(goatIDispatcher);
                Intent intent = new Intent(activity, GoatPreRegisterService.class);
                // Only the order id goes to the service; all other order details stay with the
                // server-side order.
                intent.putExtra("orderId", info.orderId);
                activity.startService(intent);

            }
        }, new TypeToken<Resp<OrderInfo>>() {
        });
    }

    @Override
    public void purchase(Activity activity, GoatPay pay, GoatIDispatcher<JsonObject> goatIDispatcher) {
        // When the "pay" click guard refuses, the call does nothing at all and the dispatcher is
        // never called.
        if (locker.allowClick("pay")) {
            if (isUseEfunSDK(activity)) {
                EfunSdk.purchase(activity, pay, goatIDispatcher);
            } else {
                try {
                    // Any running GoatPayService, the same service reissueRewardsSilently starts,
                    // is stopped before a new purchase begins. If stopping throws, the error is
                    // only printed and the purchase goes on.
                    activity.stopService(new Intent(activity, GoatPayService.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The pay callback is set on the PurchaseClient singleton before GoatPayActivity
                // starts, so the activity's outcome can be delivered to this call's dispatcher.
                PurchaseClient.getInstance(activity.getApplication()).setPayCallback(goatIDispatcher);
                // This expects a signed-in user, because the user's id is bundled with the pay
                // data into GPPay.
                GoatUser user = AuthManager.currentLoginUser(activity);
                GPPay gpPay = new GPPay(user.getUserId(), pay);
                Intent intent = new Intent(activity, GoatPayActivity.class);
                // GoatPayActivity receives the whole payment as a single extra under the key
                // "pay".
                intent.putExtra("pay", gpPay);
                activity.startActivity(intent);
            }
        }

    }

    /**
     * 无感补单
     *
     * @param activity
     */
    public void reissueRewardsSilently(Activity activity) {
        // On newer Android versions startService can throw while the app is in the background;
        // here that exception is only printed, and the caller gets no result either way.
        try {
            activity.startService(new Intent(activity, GoatPayService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendGuardCode(@NonNull Activity activity, @NonNull String userId, @NonNull GoatIDispatcher<None> dispatcher) {
        super.sendGuardCode(activity, userId, dispatcher);
    }

    @Override
    public void setCloudCustomData(@NonNull Activity activity, @NonNull String data, @NonNull GoatIDispatcher<None> dispatcher) {
        super.setCloudCustomData(activity, data, dispatcher);
    }

    @Override
    public void setLanguage(@NonNull Activity activity, String customLanguage) {
        // The custom language goes to only the active backend, Efun or base.
        if (isUseEfunSDK(activity)) {
            EfunSdk.setLanguage(activity, customLanguage);
        } else {
            super.setLanguage(activity, customLanguage);
        }
    }

    @Override
    public void share(@NonNull Activity activity, @NonNull String transaction, @NonNull SharePicture picture, @NonNull GoatIDispatcher<None> dispatcher) {
        super.share(activity, transaction, picture, dispatcher);
    }

    @Override
    public void signIn(@NonNull Activity activity, @NonNull final GoatIDispatcher<GoatUser> dispatcher) {
        // This wrapper relays error, failure and success to the game's dispatcher unchanged
        // through GoatIDispatcherManager. On the Efun path the game's own dispatcher is passed
        // straight through instead.
        GoatIDispatcherCallback<GoatUser> goatIDispatcher = new GoatIDispatcherCallback<GoatUser>() {

            @Override
            public void onError(Exception e) {
                GoatIDispatcherManager.getInstance().onError(dispatcher, e);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                GoatIDispatcherManager.getInstance().onFailure(dispatcher, errorCode, errorMsg);
            }

            @Override
            public void onSuccess(String tag, GoatUser result) {
                GoatIDispatcherManager.getInstance().onSuccess(dispatcher, tag, result);
            }
        };
        // Unless MetaData reports isWamGb, sign-in goes straight to the base implementation
        // without initialising the switch.
        if (!MetaData.getInstance(activity).isWamGb()) {
            super.signIn(activity, goatIDispatcher);
            return;
        }
        // The switch must finish initialising before the backend is chosen. If it fails, only a
        // toast is shown and the sign-in dispatcher is never called.
        SdkSwitch.getInstance().switchInit(activity, new GoatIDispatcherCallback<String>() {
            @Override
            public void onError(Exception e) {
                Toaster.show(activity, e.getMessage());
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                Toaster.show(activity, errorMsg);
            }

            @Override
            public void onSuccess(String tag, String info) {
                if (isUseEfunSDK(activity)) {
                    EfunSdk.signIn(activity, dispatcher);
                } else {
                    // GoatSDK.super is needed here because, inside the anonymous callback, a plain
                    // super would refer to the callback's own superclass.
                    GoatSDK.super.signIn(activity, goatIDispatcher);
                }
            }
        });
    }

    @Override
    public void signInWithAccount(@NonNull Activity activity, @NonNull String account, @NonNull String code, @NonNull GoatIDispatcher<GoatUser> callback) {
        super.signInWithAccount(activity, account, code, callback);
    }

    @Override
    public void signInWithGoatID(@NonNull Activity activity, @NonNull GoatIDispatcher<GoatUser> dispatcher) {
        super.signInWithGoatID(activity, dispatcher);
    }

    @Override
    public void signInWithThird(@NonNull Activity context, @NonNull String thirdToken, @NonNull GoatIDispatcher<GoatUser> dispatcher) {
        super.signInWithThird(context, thirdToken, dispatcher);
    }

    @Override
    public void startCustomService(@NonNull Activity activity, GoatRole goatRole) {
        // On the Efun path, customer service opens the Efun FAQ, and goatRole is not passed along.
        if (isUseEfunSDK(activity)) {
            EfunSdk.startFaq(activity);
        } else {
            super.startCustomService(activity, goatRole);
        }
    }

    @Override
    public void startProfile(@NonNull Activity activity, GoatRole goatRole, GoatIDispatcher<GoatUser> dispatcher, GoatIDispatcher<GoatUser> bindGoatIdCallback, GoatIDispatcher<None> profileCallback) {
        super.startProfile(activity, goatRole, dispatcher, bindGoatIdCallback, profileCallback);
    }

    @Override
    public void startStore(@NonNull Activity context, @NonNull String packageName, @NonNull GoatIDispatcher<None> callback) {
        // Only the values "review" and "google" do anything. Any other packageName, or a refused
        // click guard, leaves callback uncalled. For "google", the market opens for this app's own
        // package, and callback is not used.
        if (locker.allowClick("startStore")) {
            if (packageName.equals("review")) {
                StoreKit storeKit = new StoreKit();
                storeKit.googleReview(context, callback);
            } else if (packageName.equals("google")) {
                StoreKit storeKit = new StoreKit();
                storeKit.gotoMarket(context, context.getPackageName());
            }
        }
    }

    /**
     * 仅供测试使用
     *
     * @param activity
     * @param dispatcher
     */
    @Deprecated
    public void testSignInByEfun(@NonNull Activity activity, @NonNull final GoatIDispatcher<GoatUser> dispatcher) {
        // This always goes to EfunSdk, whatever isUseEfunSDK would say.
        EfunSdk.signIn(activity, dispatcher);
    }

    /**
     * 仅供测试使用
     *
     * @param activity
     * @param dispatcher
     */
    @Deprecated
    public void testSignInByGoat(@NonNull Activity activity, @NonNull final GoatIDispatcher<GoatUser> dispatcher) {
        // This calls the base sign-in directly, bypassing the isWamGb and switchInit handling in
        // signIn.
        super.signIn(activity, dispatcher);
    }

    @Override
    public void trackRole(Activity activity, GoatRole goatRole, HashMap<String, String> params) {
        if (isUseEfunSDK(activity)) {
            // On the Efun path the role is stored before EfunSdk.trackRole, which takes only the
            // activity, so params are not used there. The locker guard applies only to this path.
            if (locker.allowClick("trackRole")) {
                AuthManager.persistedGoatRole(activity, goatRole);
                EfunSdk.trackRole(activity);
            }
        } else {
            super.trackRole(activity, goatRole, params);
        }

    }

    @Override
    public void logEvent(@NonNull Context context, @NonNull String eventName, @Nullable GoatEventParams params) {
        // The params may be null, and they go unchanged to whichever backend is active.
        if (isUseEfunSDK(context)) {
            EfunSdk.logEvent(context, eventName, params);
        } else {
            super.logEvent(context, eventName, params);
        }

    }

    /**
     * @return sdk版本号
     */
    @Override
    public String getSdkVersion() {
        // The version is a literal string, so it changes only when this line is edited.
        return "3.0.12";
    }
}
