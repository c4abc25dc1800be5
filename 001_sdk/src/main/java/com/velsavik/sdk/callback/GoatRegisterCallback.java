/*
 * Reports a GoatUserEntity on success, or a code and message.
 */
package com.velsavik.sdk.callback;

import com.velsavik.sdk.entity.GoatUserEntity;

public interface GoatRegisterCallback {

    void onSuccess(GoatUserEntity userEntity);

    void onFailure(int code, String msg);
}
