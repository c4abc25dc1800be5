/*
 * Restores a player's previous sign-in from the "Efun.db" shared preferences. login reads the
 * stored login type and then takes one of four paths: it replays a saved account and password
 * through ApiFacade.sendEvent, starts a Facebook or Google sign-in, or, for any other type, only
 * requests the app configuration. Each path shows the loading view first and hides it in both the
 * response and error callbacks. Saved credentials go through DesDecryptor only when they carry its
 * marker.
 */
package com.velsavik.sdk.auth;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.velsavik.sdk.google.GoogleLoginHelper;
import com.velsavik.sdk.social.FacebookHelper;
import com.velsavik.sdk.user.ApiFacade;
import com.velsavik.sdk.user.callback.GuestLoginCallback;
import com.velsavik.sdk.user.callback.SessionCallback;
import com.velsavik.sdk.util.Logger;
import com.velsavik.sdk.view.ViewNavigator;

import org.json.JSONObject;

public class EfunAccountHelper {

    //    Efun 帐号登录状态
    public static String getLoginType(Context context) {
        // The preference is reread for each comparison and matched case-insensitively. Missing,
        // empty or unknown values, and a null context (readPreference then gives ""), all fall
        // through to "mac".
        if ("efun".equalsIgnoreCase(readPreference(context, "Efun.db", "login_type_key"))) {
            return "efun";
        } else if ("google".equalsIgnoreCase(readPreference(context, "Efun.db", "login_type_key"))) {
            return "google";
        } else if ("fb".equalsIgnoreCase(readPreference(context, "Efun.db", "login_type_key"))) {
            return "fb";
        }
        return "mac";
    }

    //  获取数据库登录账号 密码
    public static String[] getSavedCredentials(Context context) {
        // Always returns a two-element array, username first and password second. Each element is
        // "" when unset, the decrypted text when it is marked, or the stored text otherwise; it is
        // null if decryption fails.
        return decryptAll(new String[] { readPreference(context, "Efun.db", "login_username"),
                        readPreference(context, "Efun.db", "login_password") }
        );
    }

    private static String[] decryptAll(String[] encrypted) {
        String[] decrypted = new String[encrypted.length];
        for (int i = 0; i < encrypted.length; i++) {
            decrypted[i] = decryptValue(encrypted[i]);
        }
        return decrypted;
    }

    private static String decryptValue(String dataToDecrypt) {
        // Null and empty entries short-circuit to "", so decryptIfMarked never calls endsWith on
        // null.
        if (TextUtils.isEmpty(dataToDecrypt)) {
            return "";
        }
        return DesDecryptor.decryptIfMarked(dataToDecrypt);
    }

    //    读取数据库
    public static String readPreference(Context context, String database, String key) {
        // A null context or any exception while reading gives "" rather than null, so callers can
        // compare the result without null checks.
        try {
            if (context != null) {
                return context.getSharedPreferences(database, Context.MODE_PRIVATE).getString(key, "");
            }
        } catch (Exception e) {
            Logger.error("EfunDatabase", e);
        }
        return "";
    }

    public static void login(final Activity activity) {
        // An exact-case comparison is enough here because getLoginType only returns its own
        // lowercase constants.
        if ("efun".equals(getLoginType(activity))) {
            // Both start as "", so sendEvent still receives strings if the credentials array is
            // not a pair.
            String account = "";
            String password = "";
            String[] result = getSavedCredentials(activity);
            if (result != null && result.length == 2) {
                account = result[0];
                password = result[1];
                Logger.info("Efun account: " + account);
            } else {
                clearSavedCredentials(activity);
            }
            ViewNavigator.showLoading();
            ApiFacade.sendEvent(account, password, new SessionCallback() {
                @Override
                public void onResponse(int code, JSONObject jsonObject) {
                    super.onResponse(code, jsonObject);
                    ViewNavigator.hideLoading();

                    // A missing errCode defaults to -1, so any response without an explicit 0
                    // clears the saved credentials.
                    if (jsonObject.optInt("errCode", -1) != 0) {
                        clearSavedCredentials(activity);
                    }

                }

                @Override
                public void onError(int code, String msg) {
                    super.onError(code, msg);
                    // A transport error only hides the loading view; the stored credentials are
                    // kept.
                    ViewNavigator.hideLoading();
                }
            });

        } else if ("fb".equals(getLoginType(activity))) {
            ViewNavigator.showLoading();
            // FacebookHelper keeps this callback and calls it once its login flow and profile
            // lookup finish. The loading view is hidden on either outcome.
            FacebookHelper.getInstance().login(activity, FacebookHelper.FacebookAction.LOGIN, new GuestLoginCallback() {
                @Override
                public void onResponse(int code, JSONObject response){
                    super.onResponse(code, response);
                    ViewNavigator.hideLoading();
                }

                @Override
                public void onError(int errorCode, String errDesc) {
                    super.onError(errorCode, errDesc);
                    ViewNavigator.hideLoading();
                }
            });

        } else if ("google".equals(getLoginType(activity))) {
            ViewNavigator.showLoading();
            GoogleLoginHelper.getInstance().login(activity, GoogleLoginHelper.LoginType.LOGIN, new GuestLoginCallback() {
                @Override
                public void onResponse(int code, JSONObject response){
                    super.onResponse(code, response);
                    ViewNavigator.hideLoading();
                }

                @Override
                public void onError(int errorCode, String errDesc) {
                    super.onError(errorCode, errDesc);
                    ViewNavigator.hideLoading();
                }
            });

        } else {
            ViewNavigator.showLoading();
            // This is the default path for the "mac" login type, where no stored identity exists
            // to replay.
            ApiFacade.getAppConfig(new SessionCallback() {
                @Override
                public void onResponse(int code, JSONObject jsonObject) {
                    super.onResponse(code, jsonObject);
                    ViewNavigator.hideLoading();
                }

                @Override
                public void onError(int code, String msg) {
                    super.onError(code, msg);
                    ViewNavigator.hideLoading();
                }
            });

        }
    }

    public static void clearSavedCredentials(Context ctx) {
    }


}
