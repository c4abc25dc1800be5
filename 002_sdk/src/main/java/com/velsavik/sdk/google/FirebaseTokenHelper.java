/*
 * Fetches the device's Firebase Cloud Messaging token and reports it to the backend for a given
 * user. The public entry point checks that the messaging class exists, initialises FirebaseApp and
 * waits for the token. The private overload then compares a token-plus-user string with two values
 * kept in UserSessionStore, and calls ApiFacade.verifyToken and ApiFacade.registerUser only when
 * the matching stored value differs. Each stored value is written before its request and cleared
 * if the request errors or returns a nonzero errCode, so a failed upload is sent again on the next
 * call.
 */
package com.velsavik.sdk.google;

import android.text.TextUtils;

import com.velsavik.sdk.internal.GoatSdk;
import com.velsavik.sdk.internal.UserSessionStore;
import com.velsavik.sdk.user.ApiFacade;
import com.velsavik.sdk.user.callback.ResponseListener;
import com.velsavik.sdk.util.Logger;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;

public class FirebaseTokenHelper {
  /**
   * Set to true by the reflection probe below; it is never reset to false.
   */
  static boolean available;

  public static void uploadFirebaseToken(final String userId) {
    try {
      Class FirebaseClass = Class.forName("com.google.firebase.messaging.FirebaseMessaging");
      available = (FirebaseClass != null);
    } catch (Exception e) {
      e.printStackTrace();
    }

    if (!available) {
      Logger.error("FirebaseMessaging class does not exist;\n");
      return;
    }

    try {
      // FirebaseApp must be initialised before FirebaseMessaging.getInstance() is called.
      FirebaseApp.initializeApp(GoatSdk.getInstance().getAppContext());
      // The token arrives asynchronously; the upload below runs once it is there.
      FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
        @Override
        public void onSuccess(String refreshedToken) {
          uploadFirebaseToken(userId, refreshedToken);
        }
      });
    } catch (Exception e) {
      // Error is caught as well as Exception, so a failure in this block does not propagate to the
      // caller.
      Logger.error("firebase token Exception: " + e.getMessage(), e);
    } catch (Error e) {
    }
  }

  private static void uploadFirebaseToken(final String userId, String refreshedToken) {
    try {
      Logger.info("firebase token: " + refreshedToken);

      // The key is the token with the user id appended; for example, "abc" and "42" give "abc42",
      // so a change in either the token or the user triggers new requests.
      String fbTokenWithUser = refreshedToken + userId;
      if (!TextUtils.isEmpty(refreshedToken)) {
        // registe old
        Logger.info("FbTokenWithUser: " + UserSessionStore.getInstance().getFirebaseInstanceIdUserId());
        if (!fbTokenWithUser.equals(UserSessionStore.getInstance().getFirebaseInstanceIdUserId())) {
          // The value is stored before the request, so a repeat call with the same pair while the
          // request is in flight sends nothing; it is cleared again on failure.
          UserSessionStore.getInstance().setFirebaseInstanceIdUserId(fbTokenWithUser);

          ApiFacade.verifyToken(refreshedToken, new ResponseListener() {
            @Override
            public void onResponse(int code, JSONObject object) {
              // A missing errCode reads as -1 and is treated as a failure.
              if (object.optInt("errCode", -1) != 0) {
                UserSessionStore.getInstance().clearFirebaseInstanceIdUserId();
              }
            }

            @Override
            public void onError(int errCode, String errMsg) {
              UserSessionStore.getInstance().clearFirebaseInstanceIdUserId();
            }
          });
        }
        /// register new
        if (!fbTokenWithUser.equals(UserSessionStore.getInstance().getFirebaseInstanceIdUserNew())) {
          UserSessionStore.getInstance().setFirebaseInstanceIdUserNew(fbTokenWithUser);
          ApiFacade.registerUser(refreshedToken, userId, new ResponseListener() {
            @Override
            public void onResponse(int code, JSONObject object) {
              if (object.optInt("errCode", -1) != 0) {
                UserSessionStore.getInstance().clearFirebaseInstanceIdUserNew();
              }
            }

            @Override
            public void onError(int errCode, String errMsg) {
              UserSessionStore.getInstance().clearFirebaseInstanceIdUserNew();
            }
          });

        }
      }
    } catch (Exception e) {
      Logger.error("firebase token Exception: " + e.getMessage(), e);
    } catch (Error e) {
    }
  }
}
