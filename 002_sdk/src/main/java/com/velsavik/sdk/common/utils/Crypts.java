/*
 * Static helpers for an MD5 hex digest and for Base64 text conversion, using the platform default
 * charset.
 */
package com.velsavik.sdk.common.utils;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Crypts {

    public static String md5(String key) {
        final StringBuilder stringBuffer = new StringBuilder();
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(key.getBytes());
            byte[] array = md5.digest();
            for (byte anArray : array) {
                // Bytes under 0x10 get a leading zero so each byte gives exactly two lowercase hex
                // digits, 32 characters in all; for example 0x0a becomes 0a.
                if ((0xFF & anArray) < 0x10)
                    stringBuffer.append("0").append(Integer.toHexString(0xFF & anArray));
                else
                    stringBuffer.append(Integer.toHexString(0xFF & anArray));
            }
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("" + e);
        }
        return stringBuffer.toString();
    }

    public static String base64Encode(final String key){
        // Base64.DEFAULT wraps long output and ends it with a newline.
        return Base64.encodeToString(key.getBytes(),Base64.DEFAULT);
    }

    public static String base64Decode(final String key){
        return new String(Base64.decode(key.getBytes(),Base64.DEFAULT));
    }

}
