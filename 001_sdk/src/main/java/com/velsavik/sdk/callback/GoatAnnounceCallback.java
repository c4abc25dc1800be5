/*
 * Reports a JSONArray on success, or a code and message.
 */
package com.velsavik.sdk.callback;

import org.json.JSONArray;

public interface GoatAnnounceCallback {

    void onSuccess(JSONArray data);

    void onFailure(int code, String msg);
}
