/*
 * Stand-in for com.adjust.sdk.OnEventTrackingFailedListener (Adjust SDK v4).
 */
package com.adjust.sdk;

public interface OnEventTrackingFailedListener {
    void onFinishedEventTrackingFailed(AdjustEventFailure eventFailureResponseData);
}
