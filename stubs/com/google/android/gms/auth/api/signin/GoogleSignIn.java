/*
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (Play services auth): the
 * sign-in result the host forwards completes with the account set by setAccount, or fails as
 * cancelled (status 12501, SIGN_IN_CANCELLED) when none is set. It checks nothing the service
 * would.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    private static volatile GoogleSignInAccount account;

    private GoogleSignIn() {
    }

    /**
     * For tests: the Google account the next sign-ins complete with; null makes them cancel.
     */
    public static void setAccount(GoogleSignInAccount signInAccount) {
        account = signInAccount;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount signedIn = account;
        if (signedIn == null) {
            return Tasks.forException(new ApiException(new Status(12501, "Sign in cancelled")));
        }
        return Tasks.forResult(signedIn);
    }
}
