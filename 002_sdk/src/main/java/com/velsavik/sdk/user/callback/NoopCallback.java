/*
 * Ignores every reply and error, the same as EmptyResponseListener.
 */
package com.velsavik.sdk.user.callback;

import org.json.JSONObject;

public class NoopCallback implements ResponseListener {
  @Override
  public void onResponse(int requestType, JSONObject result) {

  }

  @Override
  public void onError(int requestType, String errMsg) {

  }
}
