/*
 * Discards both replies and errors, for requests whose outcome needs no handling.
 */
package com.velsavik.sdk.user.callback;

import org.json.JSONObject;

public class EmptyResponseListener implements ResponseListener {
  @Override
  public void onResponse(int requestType, JSONObject result) {

  }

  @Override
  public void onError(int requestType, String errMsg) {

  }
}
