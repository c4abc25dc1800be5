package com.velsavik.sdk.testing;

import com.velsavik.sdk.common.interfaces.GoatIDispatcherCallback;

/** What a dispatcher was told: "success: msg", "failure: code msg" or "error: msg". */
public class Outcome<T> implements GoatIDispatcherCallback<T> {
    public volatile String said;
    public volatile T data;

    @Override
    public void onSuccess(String msg, T result) {
        data = result;
        said = "success: " + msg;
    }

    @Override
    public void onFailure(int code, String msg) {
        said = "failure: " + code + " " + msg;
    }

    @Override
    public void onError(Exception e) {
        said = "error: " + e.getMessage();
    }
}
