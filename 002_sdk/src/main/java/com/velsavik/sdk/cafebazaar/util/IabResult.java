package com.velsavik.sdk.cafebazaar.util;

import com.velsavik.sdk.pay.util.IabResult2;

/**
 * What a Bazaar billing call ended with: as IabResult2, Bazaar's response code (0 is success) or
 * IabHelper2's own code, and a message.
 */
public class IabResult extends IabResult2 {

    public IabResult(int response, String message) {
        super(response, message);
    }
}
