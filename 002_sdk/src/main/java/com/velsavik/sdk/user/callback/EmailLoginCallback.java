/*
 * Handles an email login reply by sending bind events, not login events. errCode 0 with a parsed
 * user gives bind success and records email as the local login type. Any other reply, or a
 * transport error with code -1, gives bind failure. BaseCallback's handling is fully replaced.
 */
package com.velsavik.sdk.user.callback;

import com.velsavik.sdk.entity.GoatUserEntity;
import com.velsavik.sdk.internal.CallbackDispatcher;
import com.velsavik.sdk.internal.UserSessionStore;

import org.json.JSONObject;

public class EmailLoginCallback extends BaseCallback {
    @Override
    public void onResponse(int code, JSONObject result) {
        final int errCode = result.optInt("errCode", -1);
        final String errMsg = result.optString("message", "");
        final JSONObject dataResult = result.optJSONObject("data");

        GoatUserEntity user = UserSessionStore.getInstance().parseUserEntity(dataResult);
        if (errCode == 0 && user != null) {
            CallbackDispatcher.getInstance().onBindSuccess(user);
            // Set after the dispatch, so listeners run before the stored login type changes.
            UserSessionStore.getInstance().setLocalLoginType("email");
        } else {
            CallbackDispatcher.getInstance().onBindFailure(errCode, errMsg);
        }
    }

    @Override
    public void onError(int code, String errMsg) {
        CallbackDispatcher.getInstance().onBindFailure(-1, errMsg);
    }
}
