/*
 * Forwards only the errCode and message of a response to message listeners. errCode 0 is success;
 * anything else, including a missing errCode read as -1, is failure. The request code and data are
 * ignored, and transport errors become a failure with -1.
 */
package com.velsavik.sdk.callback2;

import com.velsavik.sdk.internal.CallbackManager2;

import org.json.JSONObject;

public class MessageCallback extends BaseCallback {



    @Override
    public void onResponse(int requestCode, JSONObject result) {
        int errCode = result.optInt("errCode", -1);
        String message = result.optString("message", "");

        if(errCode == 0){
            CallbackManager2.getInstance().notifyMessageSuccess(message);
        }else {
            CallbackManager2.getInstance().notifyMessageFailure(errCode,message);
        }
    }

    @Override
    public void onError(int requestCode, String message) {
        CallbackManager2.getInstance().notifyMessageFailure(-1,message);
    }
}
