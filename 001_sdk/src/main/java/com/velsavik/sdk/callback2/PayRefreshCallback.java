/*
 * Base for callbacks that should recheck local purchases. Any response with errCode 0 triggers
 * verifyLocalPurchases, whatever the request code, and errors do nothing. Subclasses must call
 * super to keep this step.
 */
package com.velsavik.sdk.callback2;

import com.velsavik.sdk.pay.GooglePayManager;

import org.json.JSONObject;

public abstract class PayRefreshCallback implements ResponseCallback {

    @Override
    public void onResponse(int requestCode, JSONObject result) {
        int errCode = result.optInt("errCode", -1);
        if (errCode == 0) {
            GooglePayManager.getInstance().verifyLocalPurchases();
        }
    }

    @Override
    public void onError(int requestCode, String message) {
    }
}
