/*
 * Reports an email login. Success notifies login listeners with the parsed user and then records
 * "email" as the local login type. Any other result, including a null parsed user, reports login
 * failure.
 */
package com.velsavik.sdk.callback2;

import com.velsavik.sdk.entity.GoatUserEntity;
import com.velsavik.sdk.internal.CallbackManager2;
import com.velsavik.sdk.internal.UserSessionStore;

import org.json.JSONObject;

public class EmailLoginCallback extends BaseCallback {

    @Override
    public void onResponse(int requestCode, JSONObject result) {
        int errCode = result.optInt("errCode", -1);
        String message = result.optString("message", "");
        JSONObject data = result.optJSONObject("data");
        GoatUserEntity user = UserSessionStore.getInstance().parseUserEntity(data);
        if (errCode == 0 && user != null) {
            // Listeners are notified before the login type is stored, so code running
            // synchronously inside them still sees the previous type.
            CallbackManager2.getInstance().notifyLoginSuccess(user);
            UserSessionStore.getInstance().setLocalLoginType("email");
        } else {
            CallbackManager2.getInstance().notifyLoginFailure(errCode, message);
        }
    }

    @Override
    public void onError(int requestCode, String message) {
        // Transport errors become a login failure with code -1, and BaseCallback's onError is not
        // called.
        CallbackManager2.getInstance().notifyLoginFailure(-1, message);
    }
}
