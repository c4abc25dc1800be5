/*
 * The Java API a game calls (implemented by SDKBase, used through GoatSDK): start-up, sign-in and
 * account calls, announcements, events, roles, payments and device information. Results come back
 * through the GoatIDispatcher the game passes.
 */
package com.velsavik.sdk.base.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.velsavik.sdk.bean.GoatEventParams;
import com.velsavik.sdk.bean.GoatPay;
import com.velsavik.sdk.bean.GoatRole;
import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.bean.None;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.velsavik.sdk.share.SharePicture;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;

/**
 * Calls report through the GoatIDispatcher they take, and a dispatcher receives only the outcomes
 * whose sub-interface it implements.
 */
public interface SDKApi {

    String getSdkVersion();

    @Deprecated
    void addTestingDevices(List<String> testingDevices);

    void initSDK(Application application, Activity activity);

    String getAdvertisingId(Context context);

    String getDeviceId(Context context);

    String getAndroidId(Context context);

    String getPlatform(Context context);

    void logEvent(Context context, String eventName);

    void logEvent(Context context, String eventName, GoatEventParams params);

    /**
     * preRegister and purchase take the same GoatPay and report a JsonObject, so one callback type
     * serves both.
     */
    void preRegister(Activity activity, GoatPay goatPay, GoatIDispatcher<JsonObject> callback);

    void purchase(Activity activity, GoatPay goatPay, GoatIDispatcher<JsonObject> callback);

    String getLanguage(Activity activity);

    void setLanguage(Activity activity, String ietfLanguageTag);

    void startPrivacyPolicy(Activity activity, GoatIDispatcher<String> callback);

    /**
     * All three sign-in forms deliver a GoatUser: signIn with no credentials, signInWithAccount
     * with username and password, and signInWithThird with a type naming the third party.
     */
    void signIn(Activity activity, GoatIDispatcher<GoatUser> dispatcher);

    void signInWithAccount(Activity activity, String username, String password, GoatIDispatcher<GoatUser> dispatcher);

    void signInWithThird(Activity activity, String type, GoatIDispatcher<GoatUser> dispatcher);

    /**
     * Binding mirrors sign-in: an account bind also carries a code, while a third-party bind
     * carries only the type.
     */
    void bindWithAccount(Activity activity, String username, String password, String code, GoatIDispatcher<GoatUser> dispatcher);

    void bindWithThird(Activity activity, String type, GoatIDispatcher<GoatUser> dispatcher);

    /**
     * These three calls report None on success; changePassword proves the user with the original
     * password, while forgotPassword takes a code instead.
     */
    void changePassword(Activity activity, String originPassword, String newPassword, GoatIDispatcher<None> dispatcher);

    void forgotPassword(Activity activity, String username, String password, String code, GoatIDispatcher<None> dispatcher);

    void sendGuardCode(Activity activity, String email, GoatIDispatcher<None> dispatcher);

    void share(Activity activity, String message, SharePicture sharePicture, GoatIDispatcher<None> dispatcher);

    void getAnnouncement(Activity activity, GoatIDispatcher<JsonObject> dispatcher);

    /**
     * The list is paged: currentPage and pageSize choose the slice in the given language, and
     * getAnnouncementDetail picks one entry by id and index.
     */
    void getAnnouncementList(Activity activity, String language, int currentPage, int pageSize, GoatIDispatcher<JsonObject> callback);

    void getAnnouncementDetail(Activity activity, String id, int index, GoatIDispatcher<JsonObject> dispatcher);

    void getCsUnReadStatus(Activity activity, GoatIDispatcher<JsonObject> dispatcher);

    /**
     * Takes extra string pairs besides the GoatRole and gets no dispatcher, so the caller learns
     * nothing of the outcome.
     */
    void trackRole(Activity activity, GoatRole goatRole, HashMap<String, String> params);

    void setCloudCustomData(Activity activity, String clientData, GoatIDispatcher<None> dispatcher);

    void logout(Activity activity, GoatIDispatcher<None> dispatcher);

    void startCustomService(Activity activity, GoatRole goatRole);

    /**
     * The host has to forward its activity results here; nothing is returned.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
