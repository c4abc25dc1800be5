/*
 * Reports a list of strings on success, or a code and message.
 */
package com.velsavik.sdk.callback;

import java.util.List;

public interface GoatInviteCallback {

    void onSuccess(List<String> list);

    void onFailure(int code, String msg);
}
