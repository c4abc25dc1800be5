/*
 * Handles replies according to the request type number. Type 0 stores URLs from a successful
 * reply, and types 5 and 9 both report password-reset success or failure. Any other type is
 * ignored. Subclasses can call onError here to reuse the reset-failure handling.
 */
package com.velsavik.sdk.user.callback;

import com.velsavik.sdk.internal.CallbackDispatcher;
import com.velsavik.sdk.internal.EnvironmentConfig;
import com.velsavik.sdk.internal.UserSessionStore;
import com.velsavik.sdk.util.DebugLogger;

import org.json.JSONObject;

public class BaseCallback implements ResponseListener {
  @Override
  public void onResponse(int requestType, JSONObject result) {
    final int errCode = result.optInt("errCode", -1);
    final String errMsg = result.optString("message", "");
    final JSONObject dataResult = result.optJSONObject("data");
    switch (requestType) {
      case 0:
        if (errCode == 0) {
          UserSessionStore.getInstance().applyUrls(dataResult);
        }
        // Runs whatever the errCode is, so the test-environment notice is also logged for failed
        // replies.
        if (EnvironmentConfig.getInstance().isTestEnvironment()) {
          DebugLogger.log("Currently for test environments.");
        }
        break;
      // Falls through to case 9, so both types share the reset reporting.
      case 5:

      case 9:
        if (errCode == 0) {
          CallbackDispatcher.getInstance().onResetPasswordSuccess(errMsg);
        } else {
          CallbackDispatcher.getInstance().onResetPasswordFailure(errCode, errMsg);
        }
        break;
    }
  }

  @Override
  public void onError(int requestType, String errMsg) {
    switch (requestType) {
      case 5:

      case 9:
        CallbackDispatcher.getInstance().onResetPasswordFailure(-1, errMsg);
        break;
    }
  }
}
