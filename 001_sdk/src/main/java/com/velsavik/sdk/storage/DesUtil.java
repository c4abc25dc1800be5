/*
 * Decrypts stored strings that were DES-encrypted and Base64-encoded, using the key and marker
 * suffix from EncryptConfig. decryptIfSuffixed is the entry point: text without the suffix passes
 * through unchanged, and marked text has the suffix removed before decryption.
 */
package com.velsavik.sdk.storage;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesUtil {
    private static String hexDigits = "0123456789ABCDEF";

    // Only values carrying the configured suffix are encrypted; others are returned unchanged.
    public static String decryptIfSuffixed(String text) {
        // replace removes every occurrence of the suffix, not only the trailing one, before the
        // remainder is Base64-decoded.
        if (text.endsWith(EncryptConfig.getSuffix())) {
            String key = EncryptConfig.getKey();
            text = text.replace(EncryptConfig.getSuffix(), "");
            return decrypt(text, key);
        } else {
            return text;
        }
    }

    /**
     * Returns null rather than throwing when the key, Base64 text or padding is invalid, and only
     * prints the exception; DESKeySpec uses the first 8 key bytes and throws if there are fewer.
     */
    public static String decrypt(String text, String key) {
        String result = null;
        try {
            SecureRandom sr = new SecureRandom();
            DESKeySpec desKey = new DESKeySpec(key.getBytes());
            // 创建一个密匙工厂，然后用它把DESKeySpec转换成一个SecretKey对象
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey securekey = keyFactory.generateSecret(desKey);
            // Cipher 对象实际完成加密操作
            Cipher cipher = Cipher.getInstance("DES");
            // 用密匙初始化 Cipher 对象
            cipher.init(Cipher.DECRYPT_MODE, securekey, sr);
            // 正式执行解密操作
            byte[] resultBytes = cipher.doFinal(Base64.decode(text, Base64.DEFAULT));
            // Decrypted bytes are turned into text with the platform default charset.
            result = new String(resultBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
