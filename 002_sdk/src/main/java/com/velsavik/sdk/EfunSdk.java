/*
 * Connects the game SDK's sign-in, logout, member center, payment, push, language, customer
 * service and event tracking to the EfunSDK singleton. Each static method reads the signed-in user
 * from AuthManager.currentLoginUser and the current role from AuthManager.currentLoginRole, copies
 * their fields into an Efun entity and passes it to EfunSDK.getInstance(). Results that come back
 * on Efun callbacks are relayed to the caller's GoatIDispatcher through GoatIDispatcherManager.
 * signIn and the member center's login branch store a GoatUser with AuthManager.persistedGoatUser,
 * and later calls such as purchase, logEvent and startCustomService read it back, so they only
 * carry a real user id after a sign-in has completed.
 */
package com.velsavik.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.efun.ads.adjust.EfunAdjustProxy;
import com.efun.core.callback.EfunPayCallBack;
import com.efun.google.EfunGoogleProxy;
import com.efun.interfaces.feature.push.EfunPush;
import com.efun.os.global.cs.entrance.EfunGlobalCsManager;
import com.efun.platform.login.comm.bean.LoginParameters;
import com.efun.platform.login.comm.callback.EfunLogoutListener;
import com.efun.platform.login.comm.callback.OnEfunLoginListener;
import com.efun.platform.login.comm.utils.EfunLoginHelper;
import com.efun.sdk.callback.EfunFaqCallback;
import com.efun.sdk.callback.EfunMemberCenterCallback;
import com.efun.sdk.entrance.EfunSDK;
import com.efun.sdk.entrance.constant.EfunLanguageEnum;
import com.efun.sdk.entrance.constant.EfunPayType;
import com.efun.sdk.entrance.entity.EfunCheckPayOrdersEntity;
import com.efun.sdk.entrance.entity.EfunFaqEntity;
import com.efun.sdk.entrance.entity.EfunLoginEntity;
import com.efun.sdk.entrance.entity.EfunLogoutEntity;
import com.efun.sdk.entrance.entity.EfunMemberCenterEntity;
import com.efun.sdk.entrance.entity.EfunPayEntity;
import com.efun.sdk.entrance.entity.EfunPushEntity;
import com.efun.sdk.entrance.entity.EfunRoleEntity;
import com.efun.sdk.entrance.entity.EfunTrackingEventEntity;
import com.velsavik.sdk.auth.AuthManager;
import com.velsavik.sdk.base.R;
import com.velsavik.sdk.base.event.SDKTrackManager;
import com.velsavik.sdk.bean.EfunUser;
import com.velsavik.sdk.bean.GoatEventParams;
import com.velsavik.sdk.bean.GoatEventWithPriceParams;
import com.velsavik.sdk.bean.GoatPay;
import com.velsavik.sdk.bean.GoatRole;
import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.bean.None;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherManager;
import com.velsavik.sdk.common.utils.LifecycleCallback;
import com.velsavik.sdk.common.utils.Toaster;
import com.velsavik.sdk.storage.LanguageStorage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;

/**
 * Has no fields and no state of its own. Every call reads user and role from AuthManager again, so
 * a role switch takes effect on the next call without any reset.
 */
class EfunSdk {
    /**
     * Asks EfunSDK to check Google purchase orders for the stored user and current role. No
     * callback is supplied, so the caller never hears the outcome.
     */
    public static void consumeOwnedPurchase(Activity activity) {
        GoatUser user = AuthManager.currentLoginUser(activity);
        GoatRole role = AuthManager.currentLoginRole();
        EfunCheckPayOrdersEntity entity = new EfunCheckPayOrdersEntity(EfunPayType.PAY_GOOGLE,
                user.getEfunId(), role.getGoatServerId(), role.getGoatRoleId(),
                role.getGoatRoleName(), String.valueOf(role.getGoatRoleLevel()));
        EfunSDK.getInstance().checkGooglePayOrderPurchase(activity, entity);
    }

    /**
     * Event sending needs an Activity. A non-Activity context falls back to the activity tracked
     * by LifecycleCallback.CREATE.
     */
    public static void logEvent(Context context, String event) {

        Activity activity = null;
        try {
            if (context instanceof Activity) {
                activity = (Activity) context;
            } else {
                activity = LifecycleCallback.CREATE.getCurrentActivity();
            }
            // With no Activity, or if resolving one throws, the event is dropped silently and
            // reaches neither Efun nor SDKTrackManager.
            if (activity == null) return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        GoatRole role = AuthManager.currentLoginRole();
        String efunId = AuthManager.currentLoginUser(activity).getEfunId();
        String serverId = role.getGoatServerId();
        String rolId = role.getGoatRoleId();
        String rolName = role.getGoatRoleName();
        String rolLevel = String.valueOf(role.getGoatRoleLevel());
        String serverName = role.getGoatServerName();

        // Role and server fields come from AuthManager's current role, not from the caller. This
        // is the same builder chain the three-argument logEvent uses for non-priced events.
        EfunTrackingEventEntity entity = new EfunTrackingEventEntity.TrackingEventBuilder(event)
                .setRoleInfo(rolId, rolName,rolLevel)
                .setServerInfo(serverId, serverName)
                .setTrackingChannel(126)
                .setUserId(efunId)
                .build();

        EfunSDK.getInstance().efunTrackEvent(activity, entity);
        // Runs after the Efun call, so every event that passes the Activity check is also logged
        // through SDKTrackManager.
        SDKTrackManager.getInstance().trackOnlyLog(activity,event);
    }

    /**
     * Success is dispatched only when Efun invokes afterLogout. There is no failure path, so the
     * callback stays silent if Efun never calls back.
     */
    public static void logout(Activity activity ,final GoatIDispatcher<None> logoutCallback){

        EfunSDK.getInstance().efunLogout(activity, new EfunLogoutEntity(new EfunLogoutListener() {
            @Override
            public void afterLogout() {
                GoatIDispatcherManager.getInstance().onSuccess(logoutCallback, "Logout successfully", new None());
            }
        }));
    }

    public static void membershipManager(final Activity activity, final GoatIDispatcher<GoatUser> signInCallback, final GoatIDispatcher<None> logoutCallback)
    {
        GoatUser user = AuthManager.currentLoginUser(activity);
        // The concatenation below turns the Efun user id into text for the builder.
        EfunUser efunUser = user.getEfunUser();
        if (null==efunUser)
        {
            Toaster.show(activity, "Please login first");
            return;
        }

        GoatRole goatRole = AuthManager.currentLoginRole();

        String userId = efunUser.userId + "";
        String serverId = goatRole.getGoatServerId();
        String serverName = goatRole.getGoatServerName();
        String roleId = goatRole.getGoatRoleId();
        String rolName = goatRole.getGoatRoleName();
        String roleLevel = goatRole.getGoatRoleLevel() + "";
        String vipLevel = goatRole.getGoatVipLevel() + "";

        // The role photo is decoded from a bundled drawable on every call, not taken from the
        // role.
        Bitmap roleImage = BitmapFactory.decodeResource(activity.getResources(), R.drawable.iv_global_login_mgr_person);

        EfunMemberCenterEntity entity = new EfunMemberCenterEntity.MemberCenterBuilder()
                .setUserId(userId)
                .setRoleInfo(roleId,rolName,roleLevel,vipLevel)
                .setServerInfo(serverId,serverName)
                .setRolePhoto(roleImage)
                .setCenterCallback(new EfunMemberCenterCallback() {
                    @Override
                    public void onProcessFinished(int i, Object o) {
                        if(1==i)
                        {
                            // The callback hands over an untyped Object. Serializing it with Gson
                            // and parsing it back copies matching field names into EfunUser.
                            Gson gson = new Gson();
                            String jsonStr = gson.toJson(o);
                            android.util.Log.e("Ok", "EFUN LOGIN : "+jsonStr);
                            EfunUser efunUser = gson.fromJson(jsonStr, EfunUser.class);
                            // Updates the already stored GoatUser instead of creating a new one,
                            // so its other fields survive. userId and efunId both take the new
                            // Efun id.
                            GoatUser user = AuthManager.currentLoginUser(activity);
                            user.setUserId(efunUser.userId+"");
                            user.setEfunUser(efunUser);
                            user.setEfunId(efunUser.userId+"");

                            AuthManager.persistedGoatUser(activity, user);
                            GoatIDispatcherManager.getInstance().onSuccess(signInCallback, "success", user);
                        }
                        else if(2==i){
                            // The logout outcome goes to logoutCallback, not signInCallback.
                            GoatIDispatcherManager.getInstance().onSuccess(logoutCallback, "success", new None());
                        }

                    }
                })
                .build();

        EfunSDK.getInstance().efunMemberCenter(activity, entity);

    }

    public static void purchase(final Activity activity , final GoatPay goatPay, final GoatIDispatcher<JsonObject> payCallback){
        Log.i("Efun", "efunPay");

        GoatUser goatUser = AuthManager.currentLoginUser(activity);
        EfunUser efunUser = goatUser.getEfunUser();

        // Without a stored EfunUser the method only shows a toast and returns, and payCallback is
        // never invoked.
        if (null==efunUser)
        {
            Toaster.show(activity, "Please login first");
            return;
        }

        // The Efun user id, stone count and amount are passed as strings built by concatenation.
        // The remaining fields come from goatPay, not from AuthManager's role.
        EfunPayEntity entity = new EfunPayEntity(EfunPayType.PAY_GOOGLE,
                efunUser.userId+"", goatPay.getServerId(), goatPay.getRoleId(),
                goatPay.getRoleName(), goatPay.getRoleLevel(), goatPay.getExt(),
                goatPay.getSkuId(), goatPay.getStone()+"", goatPay.getAmount()+"",
                new EfunPayCallBack() {
                    @Override
                    public void onPaySuccess(Bundle bundle) {
                        JsonObject object = new JsonObject();
                        object.addProperty("PayMoney", goatPay.getAmount() + "");
                        SDKTrackManager.getInstance().trackRevenueEvent(activity, goatPay);
                        GoatIDispatcherManager.getInstance().onSuccess(payCallback, "Successfully", object);

                    }
                    @Override
                    public void onPayFailure(Bundle bundle) {
                        JsonObject object = new JsonObject();
                        object.addProperty("PayMoney", goatPay.getAmount() + "");
                        object.addProperty("paySuccess", true);
                        GoatIDispatcherManager.getInstance().onFailure(payCallback, -1, "Failure");
                    }
                });
        EfunSDK.getInstance().efunPay(activity, entity);

    }


    /**
     * Registers the given user id with the push service under a fixed store value. signIn calls it
     * after a successful login.
     */
    public static void push(Activity activity ,String userId){

        EfunPushEntity entity = new EfunPushEntity.BuildLogin()
                .setStore("e00001")
                .setUserId(userId)
                .build();
        new EfunPush().onLogin(activity, entity);
    }

    /**
     * Maps the game's locale strings to EfunLanguageEnum values. language must not be null: a Java
     * string switch throws NullPointerException on null and never reaches default.
     */
    public static void setLanguage(final Activity activity ,String language){
        EfunLanguageEnum languageEnum = null;
        switch (language)
        {
            case "en_US":
                languageEnum = EfunLanguageEnum.en_US;
                break;
            case "zh_CH":
                languageEnum = EfunLanguageEnum.zh_CH;
                break;
            // zh_CN is treated the same as zh_CH.
            case "zh_CN":
                languageEnum = EfunLanguageEnum.zh_CH;
                break;
            // zh_TW maps to zh_HK, since the enum values used here have no zh_TW.
            case "zh_TW":
                languageEnum = EfunLanguageEnum.zh_HK;
                break;
            case "ko_KR":
                languageEnum = EfunLanguageEnum.ko_KR;
                break;
            case "ja_JP":
                languageEnum = EfunLanguageEnum.ja_JP;
                break;
            case "en_ID":
                languageEnum = EfunLanguageEnum.en_ID;
                break;
            case "th_TH":
                languageEnum = EfunLanguageEnum.th_TH;
                break;
            case "vi_VN":
                languageEnum = EfunLanguageEnum.vi_VN;
                break;
            case "ar_AE":
                languageEnum = EfunLanguageEnum.ar_AE;
                break;
            case "ru_RU":
                languageEnum = EfunLanguageEnum.ru_RU;
                break;
            case "de_DE":
                languageEnum = EfunLanguageEnum.de_DE;
                break;
            case "pt_PT":
                languageEnum = EfunLanguageEnum.pt_PT;
                break;
            case "fr_FR":
                languageEnum = EfunLanguageEnum.fr_FR;
                break;
            case "tr_TR":
                languageEnum = EfunLanguageEnum.tr_TR;
                break;
            case "es_ES":
                languageEnum = EfunLanguageEnum.es_ES;
                break;
            // Any locale not listed, for example "en_GB" or "es_MX", falls back to en_US.
            default:
                languageEnum = EfunLanguageEnum.en_US;
                break;
        }

        EfunSDK.getInstance().efunSetLanguage(activity, languageEnum);
    }

    public static void signIn(final Activity activity ,final GoatIDispatcher<GoatUser> signInCallback)
    {
        EfunSDK.getInstance().efunLogin(activity, new EfunLoginEntity(new OnEfunLoginListener() {
            @Override
            public void onFinishLoginProcess(LoginParameters parameters) {
                String code = parameters.getCode();
                // Only codes "1000" and "1006" count as success. Every other code, including null,
                // takes the failure branch.
                if (!("1000".equals(code) || "1006".equals(code))) {

                    // Non-numeric codes are reported as -1
                    int errorCode = 9999;
                    // Example: "1002" is parsed and reported as 1002. A null code makes
                    // Integer.parseInt throw, so the catch sets it to -1.
                    try
                    {
                        errorCode = Integer.parseInt(parameters.getCode());
                    }catch (Exception e){errorCode = -1; e.printStackTrace();}
                    finally {
                        // The finally block makes sure onFailure runs exactly once, whether or not
                        // parsing succeeded.
                        GoatIDispatcherManager.getInstance().onFailure(signInCallback,errorCode, parameters.getMessage());
                    }

                } else {

                    // Builds a fresh EfunUser and GoatUser from the login parameters. Persisting
                    // it replaces the previously stored user, including any role-independent
                    // fields it had.
                    EfunUser efunUser = new EfunUser();
                    efunUser.sign = parameters.getSign();
                    efunUser.timestamp = parameters.getTimestamp();
                    efunUser.userId = parameters.getUserId();
                    efunUser.loginType = parameters.getLoginType();

                    GoatUser user = new GoatUser();
                    user.setUserId(efunUser.userId+"");
                    user.setEfunUser(efunUser);
                    user.setEfunId(parameters.getUserId() + "");
                    AuthManager.persistedGoatUser(activity, user);
                    // Only code "1000" fires the register tracking event. A "1006" login is stored
                    // and reported the same way, but not tracked as a registration.
                    if("1000".equals(code)){
                        SDKTrackManager.getInstance().trackRegisterEvent(activity);
                    }
                    GoatIDispatcherManager.getInstance().onSuccess(signInCallback, parameters.getMessage(),user);
                    // Push registration runs after the success callback, using the id just stored.
                    push(activity, user.getUserId());
                }
            }
        }));
    }


    /**
     * Opens the customer service system with login credentials and role details in a string map.
     */
    public static void startCustomService(Activity activity) {
        GoatRole role = AuthManager.currentLoginRole();
        HashMap<String, String> map = new HashMap<>();

        String sign ="";
        String timestamp ="";
        String uid ="";

        // Prefers Efun's own saved login response for sign, timestamp and uid. The stored EfunUser
        // is the fallback.
        LoginParameters loginParameters = EfunLoginHelper.paresLoginResult(EfunLoginHelper.fetchLoginReponse(activity));
        if(null!= loginParameters){
          sign = loginParameters.getSign();
          timestamp = loginParameters.getTimestamp() + "";
          uid = String.valueOf(loginParameters.getUserId());
        }
        else
        {
            EfunUser user = AuthManager.currentLoginUser(activity).getEfunUser();
            // If neither source exists, uid, sign and timestamp are sent as empty strings instead
            // of aborting.
            if(null!=user)
            {
                sign = user.sign;
                timestamp = user.timestamp + "";
                uid = user.userId + "";
            }
        }

        map.put("uid", uid);
        map.put("sign", sign);
        map.put("timestamp", timestamp);
        // gameCode is a fixed value. Language comes from LanguageStorage, not from the last
        // setLanguage call.
        map.put("gameCode", "stgl");
        map.put("language",  LanguageStorage.getGameLanguage(activity));

        // Role and server fields come from AuthManager's current role.
        map.put("roleName", role.getGoatRoleName());
        map.put("roleId", role.getGoatRoleId());
        map.put("serverName", role.getGoatServerName());
        map.put("serverId", role.getGoatServerId());
        map.put("roleLevel", role.getGoatRoleLevel()+"");

        EfunGlobalCsManager.startCustomerServiceSystem(activity, map);

    }

    public static void startFaq(Activity activity) {
        // onFinish is empty, so nothing is reported back when the FAQ screen finishes.
        EfunFaqEntity entity = new EfunFaqEntity(new EfunFaqCallback() {
            @Override
            public void onFinish() {

            }
        });
        EfunSDK.getInstance().efunCustomerServiceFaq(activity, entity);
    }

    /**
     * Reports a role login to Efun using the same Activity lookup as logEvent. Call it after
     * AuthManager's current role has been set, because that role supplies every field.
     */
    public static void trackRole(Context context) {
        Activity activity = null;
        try {
            if (context instanceof Activity) {
                activity = (android.app.Activity) context;
            } else {
                activity = LifecycleCallback.CREATE.getCurrentActivity();
            }
            if (activity == null) return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        GoatRole role = AuthManager.currentLoginRole();
        String efunId = AuthManager.currentLoginUser(activity).getEfunId();
        String serverId = role.getGoatServerId();
        String rolId = role.getGoatRoleId();
        String rolName = role.getGoatRoleName();
        String rolLevel = String.valueOf(role.getGoatRoleLevel());
        String serverName = role.getGoatServerName();

        // The constructor takes the efun id first, then server id and name, then role id, name and
        // level. This order differs from the builder calls elsewhere in this class.
        EfunRoleEntity entity = new EfunRoleEntity(efunId, serverId, serverName, rolId, rolName, rolLevel);

        EfunSDK.getInstance().efunRoleLogin(activity, entity);
    }

    /**
     * Unlike the two-argument form, server and role fields come from params. Only the user id is
     * read from AuthManager.
     */
    public static void logEvent(Context context, String event , GoatEventParams params) {

        Activity activity = null;
        try {
            if (context instanceof Activity) {
                activity = (Activity) context;
            } else {
                activity = LifecycleCallback.CREATE.getCurrentActivity();
            }
            if (activity == null) return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        String efunId = AuthManager.currentLoginUser(activity).getEfunId();
        String serverId = params.serverId;
        String serverName = params.serverName;
        String rolId = params.roleId;
        String rolName = params.roleName;
        String rolLevel = String.valueOf(params.roleLevel);

        // Priced events go to Adjust and Firebase instead of Efun tracking, so they never reach
        // efunTrackEvent.
        if (params instanceof GoatEventWithPriceParams) {
             GoatEventWithPriceParams _params = (GoatEventWithPriceParams)params;
            // Example: amount 0.0 with currency "USD", or any amount with an empty currency, only
            // shows a toast. The event is still logged by SDKTrackManager below.
            if(_params.amount <=0.0 ||  TextUtils.isEmpty(_params.currency))
            {
                Toaster.show(activity, "Price or Currency is not support");
            }
            else
            {
                //Adjust 统计
                EfunAdjustProxy.getInstance().adjustRevenueTracking(context, event, _params.amount + "", _params.currency);
                //谷歌 统计
                Bundle bundle = new Bundle();
                // The same amount is written under both "value" and "price".
                bundle.putDouble("value", _params.amount);
                bundle.putDouble("price", _params.amount);
                bundle.putString("currency", _params.currency);
                EfunGoogleProxy.EfunFirebaseAnalytics.logEvent(activity, event, bundle);
            }
        }
        else
        {
            EfunTrackingEventEntity entity = new EfunTrackingEventEntity.TrackingEventBuilder(event)
                    .setRoleInfo(rolId, rolName,rolLevel)
                    .setServerInfo(serverId, serverName)
                    .setTrackingChannel(126)
                    .setUserId(efunId)
                    .build();

            EfunSDK.getInstance().efunTrackEvent(activity, entity);
        }
        // Runs for every branch that passed the Activity check, including the rejected-price case,
        // and forwards params as well.
        SDKTrackManager.getInstance().trackOnlyLog(activity,event,params);
    }
}
