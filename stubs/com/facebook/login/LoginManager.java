/*
 * Stand-in for com.facebook.login.LoginManager (Facebook SDK login). logInWithReadPermissions
 * opens the login activity for a result (request code 64206), as the real SDK does; when the host
 * forwards that result through the registered CallbackManager, the login completes with the
 * account set by setAccount (a fresh access token for it), or is cancelled when none is set or the
 * user backed out (RESULT_CANCELED). It checks nothing the service would.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

public class LoginManager {

    private static final LoginManager instance = new LoginManager();
    private static volatile JSONObject account;

    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;
    private final List<String> permissions = new ArrayList<>();

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * For tests: the Facebook account the next logins sign in (its Graph "me" profile); a null
     * userId makes them cancel.
     */
    public static void setAccount(String userId, String name, String email) {
        if (userId == null) {
            account = null;
            return;
        }
        try {
            account = new JSONObject().put("id", userId).put("name", name).put("email", email)
                    .put("picture", new JSONObject().put("data", new JSONObject().put("url", "https://graph.facebook.com/" + userId + "/picture")));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The Graph profile of the account set by setAccount, or null.
     */
    public static JSONObject getAccount() {
        return account;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
        return this;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                JSONObject signedIn = account;
                if (signedIn == null || resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                    return true;
                }
                AccessToken token = new AccessToken(UUID.randomUUID().toString().replace("-", ""), FacebookSdk.getApplicationId(), signedIn.optString("id"), permissions);
                AccessToken.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult(token));
                return true;
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        this.permissions.clear();
        this.permissions.addAll(permissions);
        activity.startActivityForResult(new Intent().setClassName(activity, "com.facebook.FacebookActivity"),
                CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode());
    }
}
