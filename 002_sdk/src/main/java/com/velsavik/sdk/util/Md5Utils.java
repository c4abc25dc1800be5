/*
 * Returns the MD5 digest of a string as 32 lower-case hex characters, or null for null or empty
 * input.
 */
package com.velsavik.sdk.util;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
  public static String md5(String src) {
    if (TextUtils.isEmpty(src)) {
      return null;
    }
    StringBuffer md5Sb = new StringBuffer();
    try {
      MessageDigest md = MessageDigest.getInstance("MD5");
      // getBytes encodes the string with the platform default charset.
      md.update(src.getBytes());
      byte[] bytes = md.digest();
      for (int i = 0; i < bytes.length; i++) {
        // Bytes below 0x10 need a leading zero so that each byte gives two digits; for example,
        // 0x0a becomes "0a" rather than "a".
        if ((bytes[i] & 0xff) < 0x10) {
          md5Sb.append("0" + Integer.toHexString(0xFF & bytes[i]));
        } else {
          md5Sb.append(Integer.toHexString(0xFF & bytes[i]));
        }
      }
      return md5Sb.toString();
    } catch (NoSuchAlgorithmException e) {
      throw new RuntimeException(e + "");
    }
  }
}
