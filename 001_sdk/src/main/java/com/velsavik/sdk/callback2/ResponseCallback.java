package com.velsavik.sdk.callback2;

import org.json.JSONObject;

/**
 * API回调接口，用于处理API请求的响应
 */
public interface ResponseCallback {
    /**
     * 请求响应回调
     *
     * @param requestId 请求ID
     * @param result    响应结果JSON对象
     */
    void onResponse(int requestId, JSONObject result);

    /**
     * 请求错误回调
     *
     * @param requestId 请求ID
     * @param message   错误消息
     */
    void onError(int requestId, String message);
}
