package com.calvonix.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts identity fields for the identity backend: AES (ECB, PKCS5 padding) under a 16-character
 * key, Base64 encoded with Base642.
 */
public class CryptoUtil {

	public static String encrypt(String plain, String key16) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key16.getBytes("UTF-8"), "AES"));
			return new String(Base642.encode(cipher.doFinal(plain.getBytes("UTF-8"))), "UTF-8");
		} catch (Exception e) {
			throw new IllegalStateException("encrypt failed", e);
		}
	}
}
