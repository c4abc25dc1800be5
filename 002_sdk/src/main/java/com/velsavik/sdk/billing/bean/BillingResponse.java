/*
 * A billing outcome posted to observers: the response code and a message for the user.
 */
package com.velsavik.sdk.billing.bean;

public class BillingResponse {
    public int code;
    public String message;

    public BillingResponse(int code) {
        this.code = code;
    }
}
