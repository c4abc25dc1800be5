/*
 * Reports a message string on success, or a code and message.
 */
package com.velsavik.sdk.callback;

public interface GoatSendEmailCallback {

    void onSuccess(String msg);

    void onFailure(int code, String msg);
}
