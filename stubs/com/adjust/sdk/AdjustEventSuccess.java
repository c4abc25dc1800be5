/*
 * Stand-in for com.adjust.sdk.AdjustEventSuccess (Adjust SDK v4).
 */
package com.adjust.sdk;

public class AdjustEventSuccess {
    public String eventToken;
    public String adid;

    @Override
    public String toString() {
        return "Event Success msg: eventToken:" + eventToken + " adid:" + adid;
    }
}
