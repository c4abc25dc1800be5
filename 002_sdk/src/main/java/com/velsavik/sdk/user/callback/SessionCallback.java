/*
 * Handles session replies for several request types. First it lets AbstractPayCallback verify
 * purchases. Then it tracks registration on a successful type 3 reply and sets the local login
 * type for types 2 and 3. Next it treats an explicit nonzero code on type 10 as a rejected token.
 * Otherwise it ends with one login success or failure event.
 */
package com.velsavik.sdk.user.callback;

import com.velsavik.sdk.entity.GoatUserEntity;
import com.velsavik.sdk.internal.AdjustTracker;
import com.velsavik.sdk.internal.CallbackDispatcher;
import com.velsavik.sdk.internal.GoatSdk;
import com.velsavik.sdk.internal.GoatSdkCore;
import com.velsavik.sdk.internal.UserSessionStore;
import com.velsavik.sdk.user.ApiFacade;
import com.velsavik.sdk.util.Logger;

import org.json.JSONObject;

public class SessionCallback extends AbstractPayCallback {
    @Override
    public void onResponse(int requestType, JSONObject result) {
        // Runs the purchase check first, so it happens even when the rest of the method reports
        // failure.
        super.onResponse(requestType, result);
        final int errCode = result.optInt("errCode", -1);
        final String errMsg = result.optString("message", "");
        final JSONObject dataResult = result.optJSONObject("data");

        GoatUserEntity user = UserSessionStore.getInstance().parseUserEntity(dataResult);
        if (errCode == 0 && requestType == 3) {
            //设置用户注册标记位
          GoatSdkCore.getInstance().trackRegistration(GoatSdk.getInstance().getAppContext());
        }

        // Set whatever the errCode is, so a failed type 2 or 3 reply still changes the stored
        // login type.
        if (requestType == 2) {
            //设置用户登录方式标記
            UserSessionStore.getInstance().setLocalLoginType("email");
        } else if (requestType == 3) {
            //设置用户本地登录方式标記
            UserSessionStore.getInstance().setLocalLoginType("visitor");
        }

        // rejected token: drop it, then retry as visitor or report the failure
        if (requestType == 10 && errCode != 0 && errCode != -1) {

            // -1 is optInt's default when the reply has no code, so only an explicit nonzero code
            // clears the token. For example, type 10 with errCode 2 lands here, while a missing
            // code falls through to the failure report below.
            Logger.error("removeToken");
            UserSessionStore.getInstance().clearUserToken();
            if ("visitor".equalsIgnoreCase(UserSessionStore.getInstance().getUserLoginType())) {
                // A visitor restarts from the app-config request with a new SessionCallback and
                // gets no event yet; any other login type gets a login failure at once.
                ApiFacade.getAppConfig(new SessionCallback());
            }else {
                CallbackDispatcher.getInstance().onLoginFailure(errCode, errMsg);
            }

            // Returning here keeps the success or failure reporting below from sending a second
            // event.
            return;
        }


        if (errCode == 0 && user != null) {
            AdjustTracker.getInstance().addUserIdSessionParameter();
            CallbackDispatcher.getInstance().onLoginSuccess(user);
        } else {
            CallbackDispatcher.getInstance().onLoginFailure(errCode, errMsg);
        }
    }

    @Override
    public void onError(int requestType, String errMsg) {
        super.onError(requestType, errMsg);
        // After the parent's empty onError, every transport error becomes a login failure with
        // code -1.
        CallbackDispatcher.getInstance().onLoginFailure(-1, errMsg);
    }
}
