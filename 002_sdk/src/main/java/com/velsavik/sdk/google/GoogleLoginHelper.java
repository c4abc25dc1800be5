/*
 * Runs Google Sign-In and hands the resulting account to the backend, either to log in or to bind
 * it to the current account. login checks Play Services and the client id from resources, builds
 * options that request an ID token and email, and starts the sign-in activity. The host activity
 * must forward its onActivityResult here so the result can be read. The singleton keeps the login
 * type, listener and client from the latest login call, so a second call made before the first
 * result arrives replaces them.
 */
package com.velsavik.sdk.google;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.velsavik.sdk.internal.ActivityTracker;
import com.velsavik.sdk.internal.UserSessionStore;
import com.velsavik.sdk.user.ApiFacade;
import com.velsavik.sdk.user.callback.ResponseListener;
import com.velsavik.sdk.util.DebugLogger;
import com.velsavik.sdk.util.Logger;
import com.velsavik.sdk.util.ResUtils;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

public class GoogleLoginHelper {
  /**
   * onActivityResult only handles results carrying this request code and ignores all others.
   */
  private final int REQUEST_CODE = 10012;
  /**
   * The mode of the latest login call; onActivityResult uses it to choose between login and
   * binding.
   */
  private LoginType loginType;
  private ResponseListener loginListener;
  private GoogleSignInClient signInClient;

  private static class GoogleLoginHolder {
    private static final GoogleLoginHelper instance = new GoogleLoginHelper();
  }

  public static GoogleLoginHelper getInstance() {
    return GoogleLoginHelper.GoogleLoginHolder.instance;
  }

  /**
   * The listener is stored before any check because every failure path reports through
   * loginListener, so it must not be null.
   */
  public void login(@NonNull Activity activity, LoginType loginType, ResponseListener listener) {
    this.loginType = loginType;
    this.loginListener = listener;
    Logger.info("socialLogin type: " + loginType);
    int googlePlayServicesStatus = GoogleApiAvailability
        .getInstance().isGooglePlayServicesAvailable(activity);
    // Any status other than SUCCESS ends the login with an error. Before that, the Play Services
    // resolution dialog is shown if the user can fix the problem.
    if (googlePlayServicesStatus != ConnectionResult.SUCCESS) {
      Logger.error(" ConnectionResult.FAILURE");
      DebugLogger.log("Google Play Services is not available.");
      try {
        if (GoogleApiAvailability.getInstance().isUserResolvableError(googlePlayServicesStatus)) {
          // The dialog uses request code 0 and an empty cancel handler, so cancelling it does
          // nothing more; the error is reported just below either way.
          Dialog dlg = GoogleApiAvailability.getInstance().getErrorDialog(activity,
              googlePlayServicesStatus, 0, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
              });
          dlg.show();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

      // This error is reported whether or not a dialog was shown.
      loginListener.onError(-1, "Google Play Services is not available.");
      return;
    }

    // getString returns "" when the resource is missing, which the empty check below catches.
    // requestIdToken needs this id for getIdToken to return a token.
    String googleClientId = ResUtils.getString(activity, "goat_games_google_client_id");
    Log.e("googleClientId: ", googleClientId);
    if (TextUtils.isEmpty(googleClientId)) {
      loginListener.onError(-1, "google client id is null.");
      return;
    }


    GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        .requestIdToken(googleClientId)
        .requestEmail()
        .build();

    // isDestroyed exists only from API level 17, which is why this check is gated on SDK_INT.
    if ((Build.VERSION.SDK_INT >= 17) && (activity == null || activity.isDestroyed() || activity.isFinishing())) {
      loginListener.onError(-1, "Activity has been destroyed.");
      return;
    }

    try {
      if (Build.VERSION.SDK_INT >= 17 && (activity == null || activity.isDestroyed() || activity.isFinishing())) {
        signInClient = GoogleSignIn.getClient(ActivityTracker.getInstance().getActivity(), gso);
      }
      signInClient = GoogleSignIn.getClient(activity, gso);
      // Signing out first clears the cached default account, so the account picker is shown again
      // instead of reusing the last Google account.
      signOut();
      activity.startActivityForResult(signInClient.getSignInIntent(), REQUEST_CODE);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void bind(Activity activity, ResponseListener listener) {
    login(activity, LoginType.BINDING, listener);
  }

  public void signOut() {
    if (signInClient != null) {
      signInClient.signOut();
    }
  }

  public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    if (REQUEST_CODE == requestCode) {
      Logger.info("google login activity result resultCode: " + resultCode);
      Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
      try {
        // getResult throws ApiException when sign-in failed or was cancelled. The catch then
        // reports "Google login failed" to the stored listener.
        GoogleSignInAccount account = task.getResult(ApiException.class);
        // The Google account id serves as the open id for both login and binding.
        String openId = account.getId();
        JSONObject open_bind_info = new JSONObject();
        open_bind_info.put("token", account.getIdToken());
        open_bind_info.put("email", account.getEmail());
        open_bind_info.put("nick", account.getDisplayName());
        // accounts without a profile photo have no photo URL
        open_bind_info.put("avatar", account.getPhotoUrl() == null ? "" : account.getPhotoUrl().toString());
        // The open id is stored as soon as the request is sent, not after the backend confirms it.
        if (loginType == LoginType.LOGIN) {
          ApiFacade.loginWithParams(openId, open_bind_info.toString(), "google", loginListener);
          UserSessionStore.getInstance().setGpOpenId(openId);
        } else if (loginType == LoginType.BINDING) {
          ApiFacade.resetPassword(open_bind_info.toString(), openId, "google", loginListener);
          UserSessionStore.getInstance().setGpOpenId(openId);
        }
        Logger.info("getId: " + account.getId() + account.getEmail());
      } catch (Exception e) {
        if (loginListener !=null) {
          loginListener.onError(-1, "Google login failed");
        }
      }
    }
  }

  public enum LoginType {
    LOGIN,
    BINDING
  }
}
