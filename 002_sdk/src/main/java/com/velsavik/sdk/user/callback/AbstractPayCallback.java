/*
 * On any reply whose errCode is 0, asks PayManager to verify local purchases. A missing errCode
 * reads as -1 and triggers nothing, and errors are ignored.
 */
package com.velsavik.sdk.user.callback;

import com.velsavik.sdk.pay.PayManager;

import org.json.JSONObject;

public abstract class AbstractPayCallback implements ResponseListener {
    @Override
    public void onResponse(int requestType, JSONObject result) {
        final int errCode = result.optInt("errCode", -1);
        if (errCode == 0) {
            PayManager.getInstance().verifyLocalPurchases();
        }
    }

    @Override
    public void onError(int requestType, String errMsg) {
    }
}
