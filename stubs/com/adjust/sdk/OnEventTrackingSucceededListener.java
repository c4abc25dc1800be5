/*
 * Stand-in for com.adjust.sdk.OnEventTrackingSucceededListener (Adjust SDK v4).
 */
package com.adjust.sdk;

public interface OnEventTrackingSucceededListener {
    void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccessResponseData);
}
