/*
 * Reports registration outcomes. errCode 0 with a user parsed from data gives register success,
 * and anything else gives register failure with the server code and message. Replies of every
 * request type go through this path.
 */
package com.velsavik.sdk.user.callback;

import com.velsavik.sdk.entity.GoatUserEntity;
import com.velsavik.sdk.internal.CallbackDispatcher;
import com.velsavik.sdk.internal.UserSessionStore;

import org.json.JSONObject;

public class LoginCallback extends BaseCallback {
    @Override
    public void onResponse(int requestType, JSONObject result) {
        final int errCode = result.optInt("errCode", -1);
        final String errMsg = result.optString("message", "");
        final JSONObject dataResult = result.optJSONObject("data");
        GoatUserEntity user = UserSessionStore.getInstance().parseUserEntity(dataResult);
        if (errCode == 0 && user != null) {
            CallbackDispatcher.getInstance().onRegisterSuccess(user);
        } else {
            CallbackDispatcher.getInstance().onRegisterFailure(errCode, errMsg);
        }
    }

    @Override
    public void onError(int requestType, String errMsg) {
        // BaseCallback reports a reset failure for types 5 and 9, and every other type gets a
        // register failure here, so each error produces exactly one event.
        super.onError(requestType, errMsg);
        if (requestType != 5 && requestType != 9) {
            CallbackDispatcher.getInstance().onRegisterFailure(-1, errMsg);
        }
    }
}
