/*
 * Stand-in for com.adjust.sdk.AdjustEventFailure (Adjust SDK v4).
 */
package com.adjust.sdk;

public class AdjustEventFailure {
    public String eventToken;
    public String message;

    @Override
    public String toString() {
        return "Event Failure msg:" + message + " eventToken:" + eventToken;
    }
}
