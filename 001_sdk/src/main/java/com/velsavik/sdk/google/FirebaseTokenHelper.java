/*
 * Obtains the Firebase instance-id token and reports it to the server in two calls: one logs in
 * with the token, and one attaches it together with msg to the user role. Each call is
 * deduplicated by saving token plus msg in the session store before sending, then clearing it when
 * the reply fails. An identical pair is therefore sent again only after a failure. Any Exception
 * or Error ends the attempt without being rethrown.
 */
package com.velsavik.sdk.google;

import android.text.TextUtils;

import com.velsavik.sdk.api.GoatApi;
import com.velsavik.sdk.callback2.ResponseCallback;
import com.velsavik.sdk.internal.GoatSdkManager;
import com.velsavik.sdk.internal.UserSessionStore;
import com.velsavik.sdk.util.GoatLog;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;

public class FirebaseTokenHelper {

    static boolean hasFirebaseInstanceId = false;

    public static void uploadToken(String msg) {

        try {
            // A failed lookup leaves the flag false, and the method returns before making any
            // Firebase call.
            hasFirebaseInstanceId = null != Class.forName("com.google.firebase.iid.FirebaseInstanceId");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(!hasFirebaseInstanceId) {
            GoatLog.error("FirebaseInstanceId class does not exist;\n");
            return;
        }

        try{
            // 先初始化 FirebaseApp 再获取 token
            FirebaseApp.initializeApp(GoatSdkManager.getInstance().getContext());
            // An empty or null token skips both uploads below.
            String tk = FirebaseInstanceId.getInstance().getToken();
            GoatLog.info("firebase token: " + tk);

            // Dedupe key: for example, token "abc" and msg "r1" give "abcr1", so a change in
            // either value causes a resend.
            final String fbTokenWithUser = tk + msg;

            if (!TextUtils.isEmpty(tk)) {
                GoatLog.info("FbTokenWithUser: " + UserSessionStore.getInstance().getFirebaseInstanceIdUserId());
                // The key is stored before the request, so a repeat call made while the request is
                // still in flight is also skipped.
                if (!fbTokenWithUser.equals(UserSessionStore.getInstance().getFirebaseInstanceIdUserId())) {

                    UserSessionStore.getInstance().setFirebaseInstanceIdUserId(fbTokenWithUser);

                    GoatApi.loginWithThirdParty(tk, new ResponseCallback() {
                        @Override
                        public void onResponse(int cmd, JSONObject response) {
                            // A missing errCode counts as -1, which is a failure; clearing the
                            // stored key lets the next call retry.
                            int errCode = response.optInt("errCode", -1);
                            if (errCode != 0) {
                                UserSessionStore.getInstance().clearFirebaseInstanceIdUserId();
                            }
                        }

                        @Override
                        public void onError(int cmd, String error) {
                            UserSessionStore.getInstance().clearFirebaseInstanceIdUserId();
                        }
                    });
                }

                // The role update keeps its own stored key, so it succeeds or retries
                // independently of the login call.
                if (!fbTokenWithUser.equals(UserSessionStore.getInstance().getFirebaseInstanceIdUser())) {

                    UserSessionStore.getInstance().setFirebaseInstanceIdUser(fbTokenWithUser);
                    GoatApi.updateUserRole(tk, msg, new ResponseCallback() {
                        @Override
                        public void onResponse(int cmd, JSONObject response) {
                            int errCode = response.optInt("errCode", -1);
                            if (errCode != 0) {
                                UserSessionStore.getInstance().clearFirebaseInstanceIdUser();
                            }
                        }

                        @Override
                        public void onError(int cmd, String error) {
                            UserSessionStore.getInstance().clearFirebaseInstanceIdUser();
                        }
                    });
                }
            }
        }catch (Exception e){
            GoatLog.errorWithThrowable("firebase token Exception: "+e.getMessage(),e);
        }catch (Error er){
        }
    }
}
