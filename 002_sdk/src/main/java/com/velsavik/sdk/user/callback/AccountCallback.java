/*
 * Turns a bind reply into a single bind event. Success needs errCode 0 and a user parsed from the
 * data object; anything else gives a failure carrying the server code and message. A transport
 * error gives a failure with code -1.
 */
package com.velsavik.sdk.user.callback;

import com.velsavik.sdk.entity.GoatUserEntity;
import com.velsavik.sdk.internal.CallbackDispatcher;
import com.velsavik.sdk.internal.UserSessionStore;

import org.json.JSONObject;

public class AccountCallback implements ResponseListener {
  @Override
  public void onResponse(int requestType, JSONObject result) {
    final int errCode = result.optInt("errCode", -1);
    final String errMsg = result.optString("message", "");
    final JSONObject dataResult = result.optJSONObject("data");
    GoatUserEntity user = UserSessionStore.getInstance().parseUserEntity(dataResult);
    if (errCode == 0 && user != null) {
      CallbackDispatcher.getInstance().onBindSuccess(user);
    } else {
      CallbackDispatcher.getInstance().onBindFailure(errCode, errMsg);
    }
  }

  @Override
  public void onError(int requestType, String errMsg) {
    CallbackDispatcher.getInstance().onBindFailure(-1, errMsg);
  }
}
