/*
 * Default handler keyed by request code. Code 0 stores server URLs from the data on success and
 * shows a test-environment toast in debug builds. Codes 5 and 9 report the message as a plain
 * success or failure, and other codes are ignored.
 */
package com.velsavik.sdk.callback2;

import com.velsavik.sdk.internal.CallbackManager2;
import com.velsavik.sdk.internal.GameConfig;
import com.velsavik.sdk.internal.UserSessionStore;
import com.velsavik.sdk.util.ToastUtils;

import org.json.JSONObject;

public class BaseCallback implements ResponseCallback {
    @Override
    public void onResponse(int requestCode, JSONObject result) {
        int errCode = result.optInt("errCode", -1);
        String message = result.optString("message", "");
        JSONObject data = result.optJSONObject("data");
        switch (requestCode){
            case 0:
                if(errCode == 0){
                    UserSessionStore.getInstance().applyServerUrls(data);
                }
                // The debug toast is shown whatever the errCode is, even when the URL update was
                // skipped.
                if(GameConfig.getInstance().isDebug()){
                    ToastUtils.showToast("Currently for test environments.");
                }
                break;
            case 5:
            case 9:
                if(errCode == 0){
                    CallbackManager2.getInstance().notifySuccess(message);
                }else {
                    CallbackManager2.getInstance().notifyFailure(errCode, message);
                }
                break;
        }
    }

    @Override
    public void onError(int requestCode, String message) {
        switch (requestCode){
            case 5:
            case 9:
                // Only codes 5 and 9 get a failure notification on transport errors, with code -1;
                // other request codes end silently here.
                CallbackManager2.getInstance().notifyFailure(-1,message);
                break;
        }
    }
}
