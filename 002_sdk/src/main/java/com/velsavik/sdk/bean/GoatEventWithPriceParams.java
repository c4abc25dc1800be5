/*
 * Event parameters that also carry a price; such an event is tracked as revenue.
 */
package com.velsavik.sdk.bean;

public class GoatEventWithPriceParams extends GoatEventParams {
    public double amount;
    public String currency;

    public GoatEventWithPriceParams() {
    }
}
