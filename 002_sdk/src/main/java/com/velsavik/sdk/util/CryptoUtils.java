package com.velsavik.sdk.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Utility class for RSA, and the Base64 text form used for stored passwords.
 */
public class CryptoUtils {

    public static byte[] rsaEncrypt(byte[] plainData, String publicId) throws Exception {
        // publicId must be a Base64-encoded X.509 RSA public key.
        byte[] publicKeyEncoded = Base64.decode(publicId, Base64.DEFAULT);
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(publicKeyEncoded);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        RSAPublicKey publicKey = (RSAPublicKey) keyFactory.generatePublic(x509KeySpec);

        // Encrypt
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // PKCS#1 v1.5 padding limits input to key bytes minus 11, e.g. 245 bytes for a 2048-bit
        // key. Longer input throws.
        return cipher.doFinal(plainData);
    }

    public static String encrypt(String plainData, String publicId) throws Exception {
        byte[] cipherData = rsaEncrypt(plainData.getBytes(), publicId);
        // The DEFAULT flag adds line breaks to the output.
        return Base64.encodeToString(cipherData, Base64.DEFAULT);
    }

    /**
     * Base64 text of data (decoded again by TextUtil.decrypt).
     */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.DEFAULT);
    }
}
