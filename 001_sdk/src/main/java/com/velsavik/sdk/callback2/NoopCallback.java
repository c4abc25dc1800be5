/*
 * Behaves the same as EmptyCallback: both methods do nothing for any request code or payload.
 */
package com.velsavik.sdk.callback2;

import org.json.JSONObject;

/**
 * 空实现回调，用于不需要处理回调结果的场景
 */
public class NoopCallback implements ResponseCallback {

    @Override
    public void onResponse(int requestCode, JSONObject result) {
        // 空实现，不做任何处理
    }

    @Override
    public void onError(int requestCode, String message) {
        // 空实现，不做任何处理
    }
}
