/*
 * Runs a Google sign-in flow as a process-wide singleton. login checks Play Services availability,
 * builds sign-in options with the caller's client id and launches the sign-in activity under a
 * fixed request code. The result comes back only when the host forwards onActivityResult, which
 * matches that code, reads the account and reports through the callback stored by the most recent
 * login. Account fields are packed into a Gson object for the caller.
 */
package com.velsavik.sdk.firebase.authentication;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.velsavik.sdk.common.utils.Toaster;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.gson.JsonObject;

/**
 * ================================================
 * Description: google sign in
 */
public class GoogleSignIn {

    private GoogleSignIn() {
    }

    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully built
     * object.
     */
    private volatile static GoogleSignIn instance;

    public static GoogleSignIn getInstance() {
        if (instance == null) {
            synchronized (GoogleSignIn.class) {
                if (instance == null) {
                    instance = new GoogleSignIn();
                }
            }
        }
        return instance;
    }

    /**
     * google sign in request code
     */
    private final static int requestCode = 10012;

    /**
     * sign in callback
     */
    private static SignInCallback socialSignInCallback;

    /**
     * 登录回调
     */
    public interface SignInCallback {
        /**
         * 登录成功
         *
         * @param openId   the Google account id
         * @param userInfo userInfo
         */
        void onSuccess(String openId, JsonObject userInfo);

        /**
         * faiure
         *
         * @param msg msg
         */
        void onFailure(String msg);
    }

    public void login(final Activity activity, String clientId, SignInCallback callback) {
        // Stored statically before any check, so a later login replaces it and the result of an
        // earlier attempt goes to the newer callback.
        socialSignInCallback = callback;
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        // Any nonzero code is treated as unavailable. The user sees a toast and possibly a
        // resolution dialog, and the method returns without calling the callback.
        if (resultCode != 0) {
            Toaster.show(activity, "Google Play Services is not available.");
            try {
                if (GoogleApiAvailability.getInstance().isUserResolvableError(resultCode)) {
                    Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(activity, resultCode, 0, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                        }
                    });
                    dialog.show();
                }
            } catch (Exception e) {
                // Errors while building or showing the dialog are printed and swallowed, so this
                // path does not throw out of login.
                e.printStackTrace();
            }
            return;
        }

        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        // The caller's client id is applied to the options before the client and its sign-in
        // intent are created from them.
        builder.requestIdToken(clientId);
        builder.requestEmail();
        GoogleSignInClient mSignInClient = com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(activity, builder.build());
        mSignInClient.signOut();

        Intent signInIntent = mSignInClient.getSignInIntent();
        activity.startActivityForResult(signInIntent, requestCode);
    }

    /**
     * 处理登录返回结果
     *
     * @param resultCode resultCode
     * @param data       data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with any other request code are ignored.
        if (GoogleSignIn.requestCode == requestCode) {
            Task<GoogleSignInAccount> task = com.google.android.gms.auth.api.signin.GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount acct = task.getResult(ApiException.class);
                // A null account is reported through onFailure with a generic message rather than
                // as an exception.
                if (null == acct) {
                    if (null != socialSignInCallback) {
                        socialSignInCallback.onFailure("Something is wrong,Please try again");
                    }
                    return;
                }
                String openId = acct.getId();
                // On success userInfo always carries the keys token, email, nick and avatar.
                // avatar falls back to an empty string when acct.getPhotoUrl() is null.
                JsonObject obj = new JsonObject();
                obj.addProperty("token", acct.getIdToken());
                obj.addProperty("email", acct.getEmail());
                obj.addProperty("nick", acct.getDisplayName());
                if (null != acct.getPhotoUrl())
                    obj.addProperty("avatar", acct.getPhotoUrl().toString());
                else
                    obj.addProperty("avatar", "");
                if (null != socialSignInCallback) {
                    socialSignInCallback.onSuccess(openId, obj);
                }
            } catch (Exception e) {
                // Any exception from reading the task or the account goes to onFailure with its
                // message, which may be null.
                e.printStackTrace();
                if (null != socialSignInCallback) {
                    socialSignInCallback.onFailure(e.getMessage());
                }
            }
        }
    }


}
