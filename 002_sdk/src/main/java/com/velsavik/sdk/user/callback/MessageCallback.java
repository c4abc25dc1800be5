/*
 * Reports the outcome of sending an email. errCode 0 gives success carrying the server message;
 * any other code, or a transport error with code -1, gives failure. The request type is ignored.
 */
package com.velsavik.sdk.user.callback;

import com.velsavik.sdk.internal.CallbackDispatcher;

import org.json.JSONObject;

public class MessageCallback extends BaseCallback {

    @Override
    public void onResponse(int requestType, JSONObject result) {
        final int errCode = result.optInt("errCode", -1);
        final String errMsg = result.optString("message", "");
        if (errCode == 0) {
            CallbackDispatcher.getInstance().onSendEmailSuccess(errMsg);
        } else {
            CallbackDispatcher.getInstance().onSendEmailFailure(errCode, errMsg);
        }
    }

    @Override
    public void onError(int requestType, String errMsg) {
        CallbackDispatcher.getInstance().onSendEmailFailure(-1, errMsg);
    }
}
