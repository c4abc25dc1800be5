package com.velsavik.sdk.pay.util;

/**
 * Result of an in-app billing operation: the store's response code (0 is success) or one of
 * IabHelper2's own codes (-1001 and below), with a message.
 */
public class IabResult2 {
    int response;
    String message;

    public IabResult2(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult2: " + message + " (response: " + response + ")";
    }
}
