/*
 * Static entry points, each fetching the ApiClient singleton and passing its arguments to one
 * client method unchanged, with no checks, conversion or state of its own. Results arrive only
 * through the ResponseCallback given; init, shutdown and logout take none. Pair each entry with
 * its target by the call shown. Apart from logout and queryUserInfo, the public name and the
 * client method name differ, so register, for example, calls bindThirdParty.
 */
package com.velsavik.sdk.api;

import com.velsavik.sdk.callback2.ResponseCallback;
import com.velsavik.sdk.entity.GoatPayEntity;

public class SdkApi {

    public static void init() {
        ApiClient.getInstance().initQueue();
    }

    /**
     * Only calls reportDevice on the client; SdkApi itself holds nothing to release.
     */
    public static void shutdown() {
        ApiClient.getInstance().reportDevice();
    }

    public static void fetchSession(ResponseCallback callback) {
        ApiClient.getInstance().verifySession(callback);
    }

    public static void loginWithEmail(String account, String code, ResponseCallback callback) {
        ApiClient.getInstance().loginWithPassword(account, code, callback);
    }

    public static void fetchUser(ResponseCallback callback) {
        ApiClient.getInstance().fetchAccountInfo(callback);
    }

    public static void register(String account, String password, String code, ResponseCallback callback) {
        ApiClient.getInstance().bindThirdParty(account, password, code, callback);
    }

    /**
     * email, nickname and code go positionally to loginWithCaptcha in that order.
     */
    public static void bindAccount(String email, String nickname, String code, ResponseCallback callback) {
        ApiClient.getInstance().loginWithCaptcha(email, nickname, code, callback);
    }

    public static void resetPassword(String account, String code, ResponseCallback callback) {
        ApiClient.getInstance().changePassword(account, code, callback);
    }

    public static void logout() {
        ApiClient.getInstance().logout();
    }

    /**
     * nickname, avatarId and picUrl are passed, in this order, to thirdPartyLogin.
     */
    public static void changePassword(String nickname, String avatarId, String picUrl, ResponseCallback callback) {
        ApiClient.getInstance().thirdPartyLogin(nickname, avatarId, picUrl, callback);
    }

    public static void sendEmailCode(String vendor, String sceneGroup, String email, ResponseCallback callback) {
        ApiClient.getInstance().registerAccount(vendor, sceneGroup, email, callback);
    }

    public static void loginWithToken(String token, ResponseCallback callback) {
        ApiClient.getInstance().checkUsername(token, callback);
    }

    public static void verifyEmail(String phone, String vendor, String code, ResponseCallback callback) {
        ApiClient.getInstance().registerWithCaptcha(phone, vendor, code, callback);
    }

    /**
     * serverId is passed as an int and the other three as strings, in the same order, to
     * reportRole.
     */
    public static void sendRequest(
            int serverId, String vipLevel, String assetCount, String level,
            ResponseCallback callback) {

        ApiClient.getInstance().reportRole(serverId, vipLevel, assetCount, level, callback);
    }

    public static void getInvites(ResponseCallback callback) {
        ApiClient.getInstance().fetchConfig(callback);
    }

    public static void queryUserInfo(String userId, ResponseCallback callback) {
        ApiClient.getInstance().queryUserInfo(userId, callback);
    }

    /**
     * platformId is passed to verifyToken as its only data argument.
     */
    public static void loginWithThirdParty(String platformId, ResponseCallback callback) {
        ApiClient.getInstance().verifyToken(platformId, callback);
    }

    public static void updateUserRole(String roleId, String description, ResponseCallback callback) {
        ApiClient.getInstance().verifyUserToken(roleId, description, callback);
    }

    public static void getAnnouncements(ResponseCallback callback) {
        ApiClient.getInstance().fetchGameInfo(callback);
    }

    /**
     * platformOrderNo is handed to reportLog as its first argument.
     */
    public static void queryOrder(String platformOrderNo, ResponseCallback callback) {
        ApiClient.getInstance().reportLog(platformOrderNo, callback);
    }

    public static void pay(GoatPayEntity payment, ResponseCallback callback) {
        ApiClient.getInstance().createOrder(payment, callback);
    }

    /**
     * currency, price and txId go unchanged to verifyPurchase.
     */
    public static void shareContent(String currency, String price, String txId, ResponseCallback callback) {
        ApiClient.getInstance().verifyPurchase(currency, price, txId, callback);
    }

    /**
     * token and productId come before the payment entity in the call to submitOrder.
     */
    public static void payWithAccount(String token, String productId, GoatPayEntity payment, ResponseCallback callback) {
        ApiClient.getInstance().submitOrder(token, productId, payment, callback);
    }

    /**
     * The three strings go to verifyReceiptData in the order appInstanceId, purchaseToken,
     * signature.
     */
    public static void uploadFirebase(String appInstanceId, String purchaseToken, String signature, ResponseCallback callback) {
        ApiClient.getInstance().verifyReceiptData(appInstanceId, purchaseToken, signature, callback);
    }

    /**
     * roleId and roleName are passed to submitMessageReceipt.
     */
    public static void fetchRoles(String roleId, String roleName, ResponseCallback callback) {
        ApiClient.getInstance().submitMessageReceipt(roleId, roleName, callback);
    }
}
