/*
 * Static pass-throughs that let SDK code reach the ApiClient singleton: each method calls exactly
 * one ApiClient method, passes its arguments on unchanged and keeps no state. The method reached
 * is the one named in the body, not the one the facade name suggests. For example, logout forwards
 * to getAccountInfo, refreshToken to logout and queryOrder to reportLog, so callers must be traced
 * through the body.
 */
package com.velsavik.sdk.user;

import com.velsavik.sdk.entity.GoatPayEntity;
import com.velsavik.sdk.user.callback.ResponseListener;

public class ApiFacade {

    public static void init() {
        // Sets up ApiClient's request queue; the other forwarding methods here send their requests
        // through ApiClient.
        ApiClient.getInstance().initRequestQueue();
    }

    public static void shutdown() {
        // Despite the name, this forwards to reportDeviceInit.
        ApiClient.getInstance().reportDeviceInit();
    }

    public static void getAppConfig(ResponseListener listener) {
        ApiClient.getInstance().requestSessionInfo(listener);
    }

    public static void getUserInfo(ResponseListener listener) {
        ApiClient.getInstance().refreshSession(listener);
    }

    public static void logout(ResponseListener listener) {
        ApiClient.getInstance().getAccountInfo(listener);
    }

    public static void refreshToken() {
        ApiClient.getInstance().logout();
    }

    public static void sendEvent(String path, String params, ResponseListener listener) {
        ApiClient.getInstance().loginWithPassword(path, params, listener);
    }

    public static void loginWithParams(String path, String params, String tag, ResponseListener listener) {
        ApiClient.getInstance().loginWithThirdParty(path, params, tag, listener);
    }

    public static void bindAccount(String path, String params, String tag, ResponseListener listener) {
        ApiClient.getInstance().loginWithCaptcha(path, params, tag, listener);
    }

    public static void changePassword(String path, String params, ResponseListener listener) {
        ApiClient.getInstance().changePassword(path, params, listener);
    }

    public static void resetPassword(String path, String params, String tag, ResponseListener listener) {
        ApiClient.getInstance().loginByOpenId(path, params, tag, listener);
    }

    public static void registerUser(String path, String params, ResponseListener listener) {
        ApiClient.getInstance().verifyUserToken(path, params, listener);
    }

    public static void verifyToken(String path, ResponseListener listener) {
        ApiClient.getInstance().verifyToken(path, listener);
    }

    public static void sendEmailCode(String path, String params, String tag, ResponseListener listener) {
        ApiClient.getInstance().loginByAccount(path, params, tag, listener);
    }

    public static void loadPost(String path, String params, ResponseListener listener) {
        ApiClient.getInstance().reportPushReceipt(path, params, listener);
    }

    public static void queryOrder(String path, ResponseListener listener) {
        ApiClient.getInstance().reportLog(path, listener);
    }

    public static void requestRole(String path, ResponseListener listener) {
        ApiClient.getInstance().checkUsername(path, listener);
    }

    public static void uploadFirebase(String path, String params, String tag, ResponseListener listener) {
        ApiClient.getInstance().registerAccount(path, params, tag, listener);
    }

    public static void uploadAdjust(String path, String params, String tag, ResponseListener listener) {
        // Reaches the same four-argument ApiClient.verifyOrder as the verifyOrder method below,
        // with the same argument order.
        ApiClient.getInstance().verifyOrder(path, params, tag, listener);
    }

    public static void verifyBazaarPurchase(String path, String params, String tag, ResponseListener listener) {
        // BazaarPayHelper passes the purchase's developer payload, signature and original JSON
        // here, in that order, as path, params and tag.
        ApiClient.getInstance().verifyReceipt(path, params, tag, listener);
    }

    public static void verifyOrder(String orderId, String signature, String receipt, ResponseListener listener) {
        ApiClient.getInstance().verifyOrder(orderId, signature, receipt, listener);
    }

    public static void requestApi(int path, String appid, String tag1, String tag2, ResponseListener listener) {
        // The only forwarder that takes an int as its first argument; it goes to reportRoleInfo
        // together with three strings.
        ApiClient.getInstance().reportRoleInfo(path, appid, tag1, tag2, listener);
    }

    public static void getUserRole(String appid, ResponseListener listener) {
        ApiClient.getInstance().getUserInfo(appid, listener);
    }

    public static void createOrder(GoatPayEntity appid, ResponseListener listener) {
        // BazaarPayHelper calls this with its payment params before launching a purchase, and
        // reads errCode and data.orderId from the response.
        ApiClient.getInstance().createOrder(appid, listener);
    }

    public static void verifyPurchase(String appid, String tag1, GoatPayEntity tag2, ResponseListener listener) {
        // Forwards to submitPurchase, with the GoatPayEntity passed in third place.
        ApiClient.getInstance().submitPurchase(appid, tag1, tag2, listener);
    }

}
