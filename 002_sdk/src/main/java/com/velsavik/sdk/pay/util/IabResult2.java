package com.velsavik.sdk.pay.util;

/**
 * What an IabHelper2 call ended with: the billing service's response code (0 is success) or the
 * helper's own code, and a message.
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
        return response != 0;
    }
}
