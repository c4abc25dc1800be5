/*
 * Encrypts and decrypts the Efun account data kept in "Efun.db" (login name and password): DES
 * under the key of DesKeyStore, Base64 text, ended by the cipher marker. Decryption is
 * DesDecryptor's; a value without the marker is returned as it is.
 */
package com.velsavik.sdk.common.utils.cipher;

import android.util.Base64;

import com.velsavik.sdk.auth.DesDecryptor;
import com.velsavik.sdk.auth.DesKeyStore;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class EfunCipher {

    public static String encryptEfunData(String data) {
        try {
            DESKeySpec dks = new DESKeySpec(DesKeyStore.getKey().getBytes());
            SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(dks);
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new SecureRandom());
            return Base64.encodeToString(cipher.doFinal(data.getBytes()), Base64.DEFAULT) + DesKeyStore.getCipherMarker();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public static String decryptEfunData(String data) {
        return DesDecryptor.decryptIfMarked(data);
    }
}
