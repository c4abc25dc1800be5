/*
 * Gives the Unity launcher one static call per SDK feature. Each call passes its arguments
 * straight to GoatSdk and returns nothing, so every result reaches the game only through the
 * callback it passes. The class keeps no state of its own: gtInit hands GoatSdk the activity and
 * debug flag, and the other calls use the same GoatSdk singleton, except gtSetUserInfo and
 * gtAnnouncement, which call static methods.
 */
package com.velsavik.sdk;

import android.app.Activity;
import android.content.Intent;

import com.velsavik.sdk.callback.GoatAnnounceCallback;
import com.velsavik.sdk.callback.GoatBindCallback;
import com.velsavik.sdk.callback.GoatLoginCallback;
import com.velsavik.sdk.callback.GoatPayCallback;
import com.velsavik.sdk.callback.GoatResetPasswordCallback;
import com.velsavik.sdk.callback.GoatSendEmailCallback;
import com.velsavik.sdk.entity.GoatPayEntity;
import com.velsavik.sdk.entity.GoatTrackingEventEntity;
import com.velsavik.sdk.internal.GoatSdk;

/**
 * The static entry a Unity game's launcher (unitysdk/UnityToAndroidActivity) calls; each method
 * hands on to the matching method of internal/GoatSdk.
 */
public class GoatPlatform {

    public static void gtInit(Activity activity, boolean isDebuggable) {
        GoatSdk.getInstance().initWithDebug(activity, isDebuggable);
    }

    /**
     * The host activity has to forward its own onActivityResult here; the request code, result
     * code and intent reach GoatSdk unchanged.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        GoatSdk.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stops payments first, then runs the rest of GoatSdk's cleanup, always in this order.
     */
    public static void onDestroy() {
        GoatSdk.getInstance().destroyPayment();
        GoatSdk.getInstance().onCleanup();
    }

    public static void gtLogin(GoatLoginCallback callback) {
        GoatSdk.getInstance().autoLogin(callback);
    }

    public static void gtAccountLogin(String account, String password, GoatLoginCallback callback) {
        GoatSdk.getInstance().loginWithEmail(account, password, callback);
    }

    public static void gtSocialLogin(Activity activity, String loginType, GoatLoginCallback callback) {
        GoatSdk.getInstance().loginWithSocial(activity, loginType, callback);
    }

    /**
     * A social bind sends no account, password or code; the three nulls and bindingSocial make up
     * the social path of the shared bindAccount call.
     */
    public static void gtBindingSocial(String bindingSocial, GoatBindCallback callback) {
        GoatSdk.getInstance().bindAccount(null, null, null, bindingSocial, callback);
    }

    /**
     * An account bind uses the same bindAccount call as the social one, with the fixed type
     * "common" in the place of a social type.
     */
    public static void gtBindingAccount(String account, String password, String code, GoatBindCallback callback) {
        GoatSdk.getInstance().bindAccount(account, password, code, "common", callback);
    }

    public static void gtSendEmail(String account, GoatSendEmailCallback callback) {
        GoatSdk.getInstance().sendVerificationEmail(account, callback);
    }

    /**
     * Here the user is proven by a code, where gtChangePassword needs the old password; both
     * report through a GoatResetPasswordCallback.
     */
    public static void gtResetPassword(String account, String code, String newPassword, GoatResetPasswordCallback callback) {
        GoatSdk.getInstance().resetPasswordWithCode(account, code, newPassword, callback);
    }

    public static void gtChangePassword(String oldPassword, String newPassword, GoatResetPasswordCallback callback) {
        GoatSdk.getInstance().resetPassword(oldPassword, newPassword, callback);
    }

    /**
     * The activity and the role and server details go to updateRoleInfo as they are.
     */
    public static void gtCustomService(Activity activity, String roleId, String roleName, int roleLevel, int serverId, String serverName) {
        GoatSdk.getInstance().updateRoleInfo(activity, roleId, roleName, roleLevel, serverId, serverName);
    }

    public static void gtLogOut() {
        GoatSdk.getInstance().logout();
    }

    /**
     * Only the token is passed on, to a static GoatSdk method.
     */
    public static void gtSetUserInfo(String token) {
        GoatSdk.requestNotice(token);
    }

    public static void gtPay(Activity activity, GoatPayEntity payEntity, GoatPayCallback callback) {
        GoatSdk.getInstance().pay(activity, payEntity, callback);
    }

    /**
     * roleLevel arrives as text here, unlike the int level of gtCustomService, and reaches
     * reportOrderStatus unchanged.
     */
    public static void gtBindRole(int serverId, String roleId, String roleName, String roleLevel) {
        GoatSdk.getInstance().reportOrderStatus(serverId, roleId, roleName, roleLevel);
    }

    public static void gtTrackEvent(Activity activity, GoatTrackingEventEntity eventEntity) {
        GoatSdk.getInstance().trackEvent(activity, eventEntity);
    }

    /**
     * The announcements come back only through callback.
     */
    public static void gtAnnouncement(Activity activity, GoatAnnounceCallback callback) {
        GoatSdk.fetchAnnouncements(activity, callback);
    }
}
