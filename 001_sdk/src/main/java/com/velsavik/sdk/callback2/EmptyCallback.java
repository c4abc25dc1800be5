/*
 * Response handler that ignores both results and errors, for requests whose outcome is not needed.
 */
package com.velsavik.sdk.callback2;

import org.json.JSONObject;

public class EmptyCallback implements ResponseCallback {


    @Override
    public void onResponse(int requestCode, JSONObject result) {
    }

    @Override
    public void onError(int requestCode, String message) {

    }
}
