/*
 * Computes the MD5 digest of a string and returns it as a 32-character lowercase hex string.
 */
package com.velsavik.sdk.util;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * md5工具类
 */

public class Md5Utils {

    /**
     * md5加密
     * <p>
     * 结果全部为小写字母
     * </p>
     *
     * @param str
     * @return String
     * @throws RuntimeException
     */
    public static String md5(String str) {
        // Null or empty input returns null rather than the digest of the empty string.
        if(TextUtils.isEmpty(str)){
            return null;
        }
        StringBuffer buf = new StringBuffer();
        byte[] bytes = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so digests match other systems only when
            // they encode the same way.
            md5.update(str.getBytes());
            bytes = md5.digest();
            int i;
            for (int offset = 0; offset < bytes.length; offset++) {
                // Java bytes are signed, so adding 256 maps -1 to 255; values under 16 get a
                // leading zero, so 10 becomes "0a", keeping two digits per byte.
                i = bytes[offset];
                if (i < 0) {
                    i += 256;
                }
                if (i < 16) {
                    buf.append("0" + Integer.toHexString(i));
                } else {
                    buf.append(Integer.toHexString(i));
                }
            }

        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("" + e);
        }

        return buf.toString();
    }

}
