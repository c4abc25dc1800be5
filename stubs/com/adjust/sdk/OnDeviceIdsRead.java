/*
 * Stand-in for com.adjust.sdk.OnDeviceIdsRead (Adjust SDK v4).
 */
package com.adjust.sdk;

public interface OnDeviceIdsRead {
    void onGoogleAdIdRead(String googleAdId);
}
