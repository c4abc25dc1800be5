/*
 * Handles a guest login reply. errCode 0 with a user parsed from data first adds the user id
 * session parameter to Adjust tracking and then reports login success. Any other reply, or a
 * transport error with code -1, reports login failure.
 */
package com.velsavik.sdk.user.callback;

import com.velsavik.sdk.entity.GoatUserEntity;
import com.velsavik.sdk.internal.AdjustTracker;
import com.velsavik.sdk.internal.CallbackDispatcher;
import com.velsavik.sdk.internal.UserSessionStore;

import org.json.JSONObject;

public class GuestLoginCallback implements ResponseListener {
    @Override
    public void onResponse(int requestType, JSONObject result) {
        final int errCode = result.optInt("errCode", -1);
        final String errMsg = result.optString("message", "");
        final JSONObject dataResult = result.optJSONObject("data");
        GoatUserEntity user = UserSessionStore.getInstance().parseUserEntity(dataResult);
        if (errCode == 0 && user != null) {
            // Runs before the success dispatch, so the tracking parameter is already set when
            // listeners receive the user.
            AdjustTracker.getInstance().addUserIdSessionParameter();
            CallbackDispatcher.getInstance().onLoginSuccess(user);
        } else {
            CallbackDispatcher.getInstance().onLoginFailure(errCode, errMsg);
        }
    }

    @Override
    public void onError(int requestType, String errMsg) {
        CallbackDispatcher.getInstance().onLoginFailure(-1, errMsg);
    }
}
