package com.velsavik.sdk.util;

import android.util.Base64;

public class TextUtil {

    /**
     * Plain text of a value stored with CryptoUtils.encode (Base64); "" for an empty one.
     */
    public static String decrypt(String encoded) {
        if (encoded == null || encoded.isEmpty()) {
            return "";
        }
        return new String(Base64.decode(encoded, Base64.DEFAULT));
    }
}
