/*
 * Decrypts stored strings. decryptIfMarked treats a value as ciphertext only when it ends with the
 * marker from DesKeyStore, then hands the stripped text and DesKeyStore's key to decrypt, which
 * Base64-decodes it and runs DES decryption.
 */
package com.velsavik.sdk.auth;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesDecryptor {
	private static String HEX_DIGITS = "0123456789ABCDEF";

	// 解密带有加密标记的密文，未带标记时原样返回
	public static String decryptIfMarked(String ciphertext) {
		if (ciphertext.endsWith(DesKeyStore.getCipherMarker())) {
			// String.replace removes every occurrence of the marker, not only the trailing one,
			// before decryption.
			String decrypted = decrypt(ciphertext.replace(DesKeyStore.getCipherMarker(), ""),
					DesKeyStore.getKey());

			return decrypted;

		} else {
			return ciphertext;
		}
	}

	public static String decrypt(String ciphertext, String key) {
		try {
			SecureRandom sr = new SecureRandom();
			DESKeySpec dks = new DESKeySpec(key.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey secretKey = keyFactory.generateSecret(dks);

			Cipher cipher = Cipher.getInstance("DES");

			cipher.init(Cipher.DECRYPT_MODE, secretKey, sr);

			byte data[] = Base64.decode(ciphertext, Base64.DEFAULT);

			byte[] clearBytes = cipher.doFinal(data);

			return new String(clearBytes);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
}
