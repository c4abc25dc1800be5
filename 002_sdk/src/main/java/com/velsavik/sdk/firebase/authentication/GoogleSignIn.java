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
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.a_2;
import com.google.android.gms.auth.api.signin.c_2;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.e_2;
import com.google.android.gms.tasks.g;
import com.google.gson.w;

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
         * @param idToken  idToken
         * @param userInfo userInfo
         */
        void onSuccess(String idToken, w userInfo);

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
        int resultCode = e_2.a().b(activity);
        // Any nonzero code is treated as unavailable. The user sees a toast and possibly a
        // resolution dialog, and the method returns without calling the callback.
        if (resultCode != 0) {
            Toaster.show(activity, "Google Play Services is not available.");
            try {
                if (e_2.a().b(resultCode)) {
                    Dialog dialog = e_2.a().a(activity, resultCode, 0, new DialogInterface.OnCancelListener() {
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

        GoogleSignInOptions.a_2 builder = new GoogleSignInOptions.a_2(GoogleSignInOptions.f);
        // The caller's client id is applied to the options before the client and its sign-in
        // intent are created from them.
        builder.a(clientId);
        builder.b();
        c_2 mSignInClient = a_2.a(activity, builder.a());
        mSignInClient.j();

        Intent signInIntent = mSignInClient.h();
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
            g<GoogleSignInAccount> task = a_2.a(data);
            try {
                GoogleSignInAccount acct = task.a(ApiException.class);
                // A null account is reported through onFailure with a generic message rather than
                // as an exception.
                if (null == acct) {
                    if (null != socialSignInCallback) {
                        socialSignInCallback.onFailure("Something is wrong,Please try again");
                    }
                    return;
                }
                String idToken = acct.p();
                // On success userInfo always carries the keys token, email, nick and avatar.
                // avatar falls back to an empty string when acct.r() is null.
                w obj = new w();
                obj.a("token", acct.q());
                obj.a("email", acct.m());
                obj.a("nick", acct.l());
                if (null != acct.r())
                    obj.a("avatar", acct.r().toString());
                else
                    obj.a("avatar", "");
                if (null != socialSignInCallback) {
                    socialSignInCallback.onSuccess(idToken, obj);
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
