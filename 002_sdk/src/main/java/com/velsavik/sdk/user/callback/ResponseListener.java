/*
 * Receives a JSON reply or an error message, tagged with the request type.
 */
package com.velsavik.sdk.user.callback;

import org.json.JSONObject;

public interface ResponseListener {
  void onResponse(int requestType, JSONObject result);

  void onError(int requestType, String errMsg);
}
