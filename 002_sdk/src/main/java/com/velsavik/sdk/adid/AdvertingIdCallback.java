/*
 * Receives an advertising id read by OaIdClient.
 */
package com.velsavik.sdk.adid;

public interface AdvertingIdCallback {

    void getId(String id);
}
