package com.velsavik.sdk.cafebazaar.util;

import com.velsavik.sdk.pay.util.IabResult2;

/**
 * Result of a Bazaar in-app billing operation: the store's response code (0 is success) or one of
 * IabHelper2's own codes (-1001 and below), with a message.
 */
public class IabResult extends IabResult2 {

    public IabResult(int response, String message) {
        super(response, message);
    }
}
