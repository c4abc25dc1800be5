/*
 * Handles login-related server responses. The parent class first runs a local purchase check on
 * success. This class then records the login type by request code and tracks a login event for
 * code 3. It reports the parsed user, or a failure, through CallbackManager2. For request code 10
 * with a real server error, it clears the stored token; a visitor then starts a new session fetch,
 * and anyone else gets a failure.
 */
package com.velsavik.sdk.callback2;

import com.velsavik.sdk.api.GoatApi;
import com.velsavik.sdk.entity.GoatUserEntity;
import com.velsavik.sdk.internal.AdjustManager;
import com.velsavik.sdk.internal.AnalyticsManager;
import com.velsavik.sdk.internal.CallbackManager2;
import com.velsavik.sdk.internal.GoatSdkManager;
import com.velsavik.sdk.internal.UserSessionStore;
import com.velsavik.sdk.util.GoatLog;

import org.json.JSONObject;

public class AccountSwitchCallback extends PayRefreshCallback implements ResponseCallback {


    @Override
    public void onResponse(int requestCode, JSONObject result) {
        // PayRefreshCallback runs first, so verifyLocalPurchases fires on errCode 0 before any
        // user notification is sent.
        super.onResponse(requestCode, result);
        int errCode = result.optInt("errCode", -1);
        String message = result.optString("message", "");
        JSONObject data = result.optJSONObject("data");
        GoatUserEntity user = UserSessionStore.getInstance().parseUserEntity(data);
        if(errCode == 0 && requestCode == 3) {
            AnalyticsManager.getInstance().trackLogin(GoatSdkManager.getInstance().getContext());
        }
        if (requestCode == 2) {
            UserSessionStore.getInstance().setLocalLoginType("email");
        } else if(requestCode == 3) {
            UserSessionStore.getInstance().setLocalLoginType("visitor");
        }
        // errCode -1 means the field was missing, and it is excluded here. Such a response on
        // request 10 keeps its token and is reported as a failure by the final branch.
        if(requestCode == 10 && errCode != 0 && errCode != -1) {
            GoatLog.warn("removeToken");
            UserSessionStore.getInstance().clearUserToken();
            // A visitor's session is refetched, and the new instance reports that outcome, so this
            // failure is not passed to listeners.
            if("visitor".equalsIgnoreCase(UserSessionStore.getInstance().getUserLoginType())){
                GoatApi.fetchSession(new AccountSwitchCallback());
            }else {
                CallbackManager2.getInstance().notifyUserFailure(errCode,message);
            }
            return;
        }

        if (errCode == 0 && user != null) {
            AdjustManager.getInstance().registerSessionUserId();
            CallbackManager2.getInstance().notifyUserSuccess(user);
        } else {
            CallbackManager2.getInstance().notifyUserFailure(errCode,message);
        }
    }

    @Override
    public void onError(int requestCode, String message) {
        super.onError(requestCode, message);
        // The parent's onError does nothing, so transport errors reach user listeners only as code
        // -1.
        CallbackManager2.getInstance().notifyUserFailure(-1, message);
    }
}
