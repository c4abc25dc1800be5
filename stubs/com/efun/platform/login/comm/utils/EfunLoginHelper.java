/*
 * Stand-in for the Efun platform SDK (a third-party sign-in and billing platform): the last sign-in response it keeps on the device (JSON in the app's preferences),
 * cleared on sign-out.
 */
package com.efun.platform.login.comm.utils;

import android.content.Context;
import android.text.TextUtils;

import com.efun.platform.login.comm.bean.LoginParameters;

import org.json.JSONException;
import org.json.JSONObject;

public class EfunLoginHelper {

    private static final String PREFERENCES = "efun_login";
    private static final String KEY = "login_response";

    public static String fetchLoginReponse(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY, "");
    }

    /**
     * Null when there is no response or it cannot be read.
     */
    public static LoginParameters paresLoginResult(String response) {
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(response);
            LoginParameters parameters = new LoginParameters();
            parameters.setCode(json.optString("code"));
            parameters.setMessage(json.optString("message"));
            parameters.setSign(json.optString("sign"));
            parameters.setTimestamp(json.optLong("timestamp"));
            parameters.setUserId(json.optLong("userId"));
            parameters.setLoginType(json.optString("loginType"));
            return parameters;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Kept by the stand-in after a sign-in (null clears it).
     */
    public static void saveLoginResponse(Context context, LoginParameters parameters) {
        String response = "";
        if (parameters != null) {
            try {
                response = new JSONObject().put("code", parameters.getCode()).put("message", parameters.getMessage())
                        .put("sign", parameters.getSign()).put("timestamp", parameters.getTimestamp())
                        .put("userId", parameters.getUserId()).put("loginType", parameters.getLoginType()).toString();
            } catch (JSONException e) {
                response = "";
            }
        }
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(KEY, response).apply();
    }
}
