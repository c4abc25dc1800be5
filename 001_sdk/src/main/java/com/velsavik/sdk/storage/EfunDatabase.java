/*
 * Restores a previous sign-in from values kept in the SharedPreferences file Efun.db. getLoginType
 * maps the stored type string, ignoring case, onto one of four types and falls back to "mac".
 * login then dispatches to email login with the stored and decrypted credentials, Facebook login,
 * Google login, or a session fetch. Every branch shows the loading dialog before its request and
 * hides it in both the response and error callbacks, so each callback path must keep its
 * hideLoading call.
 */
package com.velsavik.sdk.storage;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.velsavik.sdk.api.GoatApi;
import com.velsavik.sdk.callback2.AccountSwitchCallback;
import com.velsavik.sdk.callback2.EmailLoginCallback;
import com.velsavik.sdk.callback2.VisitorCallback;
import com.velsavik.sdk.facebook.FacebookHelper;
import com.velsavik.sdk.google.GoogleLoginManager;
import com.velsavik.sdk.util.GoatLog;
import com.velsavik.sdk.view.DialogManager;

import org.json.JSONObject;

public class EfunDatabase {

	public static final String SP_NAME = "Efun.db";
	public static final String KEY_LOGIN_TYPE = "login_type_key";
	public static final String KEY_USERNAME = "login_username";
	public static final String KEY_PWD = "login_password";

	public static String getLoginType(Context context) {
		// Case is ignored, e.g. a stored "Google" yields "google"; an empty, missing or
		// unrecognised value yields "mac". The preference is read again for each comparison.
		if("efun".equalsIgnoreCase(readPreference(context, SP_NAME, KEY_LOGIN_TYPE))) {
			return "efun";
		} else if("google".equalsIgnoreCase(readPreference(context, SP_NAME, KEY_LOGIN_TYPE))) {
			return "google";
		} else if("fb".equalsIgnoreCase(readPreference(context, SP_NAME, KEY_LOGIN_TYPE))) {
			return "fb";
		} else {
			return "mac";
		}
	}

	/**
	 * Returns {username, password}; each entry is decrypted when it carries the suffix and is ""
	 * when unset.
	 */
	public static String[] getLoginCredentials(Context context) {
		String k = readPreference(context, SP_NAME, KEY_USERNAME);
		String r = readPreference(context, SP_NAME, KEY_PWD);
		return decryptAll(new String[]{k, r});
	}

	public static void clearLogin(Context context) {}

	private static String[] decryptAll(String[] data) {
		String[] res = new String[data.length];
		for (int i = 0; i < data.length; i++) res[i] = decryptValue(data[i]);
		return res;
	}

	/**
	 * Empty values return "" before decryption, but an entry can still be null when decryption of
	 * a marked value fails.
	 */
	private static String decryptValue(String val) {
		if(TextUtils.isEmpty(val)) return "";
		return DesUtil.decryptIfSuffixed(val);
	}

	/**
	 * A null context or any exception yields "", as does a missing key through the getString
	 * default.
	 */
	public static String readPreference(Context context, String spName, String key) {
		try {
			if(context == null) return "";
			SharedPreferences sharedPreferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
			String value = sharedPreferences.getString(key, "");
			return value;
		} catch (Exception e) {
			GoatLog.errorWithThrowable("EfunDatabase",e);
		}
		return "";
	}

	public static void login(final Activity activity) {
		if ("efun".equals(getLoginType(activity))) {
			String username = "";
			String pwd = "";
			String[] cre = getLoginCredentials(activity);
			// With two entries the stored username and password are used; otherwise both stay
			// empty strings.
			if (cre != null && cre.length == 2) {
				username = cre[0];
				pwd = cre[1];
				GoatLog.info("Efun account: " + username);
			} else clearLogin(activity);
			DialogManager.showLoading();
			// Email login is sent even when the credentials are empty; the server reply decides
			// the outcome.
			GoatApi.loginWithEmail(username, pwd, new EmailLoginCallback() {
				@Override
				public void onResponse(int requestCode, JSONObject csStatus) {
					super.onResponse(requestCode, csStatus);
					DialogManager.hideLoading();
					// A missing errCode counts as -1, so any reply without errCode 0 leads to
					// clearLogin.
					int errCode = csStatus.optInt("errCode", -1);
					if (errCode != 0) {
						clearLogin(activity);
					}
				}

				@Override
				public void onError(int requestCode, String errString) {
					super.onError(requestCode, errString);
					DialogManager.hideLoading();
				}
			});
		} else if ("fb".equals(getLoginType(activity))) {
			DialogManager.showLoading();
			// FacebookHelper.init must have run first; otherwise startLogin returns immediately,
			// no callback fires, and the loading dialog stays shown.
			FacebookHelper.getInstance().startLogin(activity,
					FacebookHelper.LoginAction.LOGIN, new VisitorCallback() {

						@Override
						public void onResponse(int errCode, JSONObject csStatus) {
							super.onResponse(errCode, csStatus);
							DialogManager.hideLoading();
						}

						@Override
						public void onError(int errCode, String errString) {
							super.onError(errCode, errString);
							DialogManager.hideLoading();
						}
					});
		} else if ("google".equals(getLoginType(activity))) {
			DialogManager.showLoading();
			GoogleLoginManager.getInstance().login(activity,
					GoogleLoginManager.GoogleAction.LOGIN,
					new VisitorCallback() {
						@Override
						public void onResponse(int errCode, JSONObject csStatus) {
							super.onResponse(errCode, csStatus);
							DialogManager.hideLoading();
						}

						@Override
						public void onError(int errCode, String errString) {
							super.onError(errCode, errString);
							DialogManager.hideLoading();
						}
					});
		} else {
			// Any other type, including the "mac" fallback, fetches a session without stored
			// credentials.
			DialogManager.showLoading();
			GoatApi.fetchSession(new AccountSwitchCallback() {
				@Override
				public void onResponse(int errCode, JSONObject csStatus) {
					super.onResponse(errCode, csStatus);
					DialogManager.hideLoading();
				}

				@Override
				public void onError(int errCode, String errString) {
					super.onError(errCode, errString);
					DialogManager.hideLoading();
				}
			});
		}
	}

}
