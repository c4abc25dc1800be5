/*
 * Reports user-info queries: errCode 0 with a non-null parsed user goes to user-info success
 * listeners, and anything else goes to user-info failure.
 */
package com.velsavik.sdk.callback2;

import com.velsavik.sdk.entity.GoatUserEntity;
import com.velsavik.sdk.internal.CallbackManager2;
import com.velsavik.sdk.internal.UserSessionStore;

import org.json.JSONObject;

public class UserInfoCallback extends BaseCallback {

    @Override
    public void onResponse(int requestCode, JSONObject result) {
        int errCode = result.optInt("errCode", -1);
        String message = result.optString("message", "");
        JSONObject data = result.optJSONObject("data");
        GoatUserEntity user = UserSessionStore.getInstance().parseUserEntity(data);
        if (errCode == 0 && user != null) {
            CallbackManager2.getInstance().notifyUserInfoSuccess(user);
        } else {
            CallbackManager2.getInstance().notifyUserInfoFailure(errCode, message);
        }
    }

    @Override
    public void onError(int requestCode, String message) {
        // BaseCallback first sends a general failure for request codes 5 and 9. The check below
        // keeps those two codes from also getting a user-info failure, so each error is reported
        // once.
        super.onError(requestCode,message);
        if (requestCode != 5 && requestCode != 9) {
            CallbackManager2.getInstance().notifyUserInfoFailure(-1, message);
        }
    }
}
