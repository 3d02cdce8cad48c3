/*
 * Static helpers that encrypt and decrypt with AES, using a 128-bit key derived from a string, and
 * that convert byte arrays to and from uppercase hex text. encrypt and decrypt derive the key by
 * the same steps, so a change to one must be made in the other as well.
 */
package com.dratania.ofa.crypto;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {

	public static void demo(String[] args) {
		String str = "";
		String key = "";
		
        byte[] encrypt = AesUtil.encrypt(str, key);
        byte[] decrypt = AesUtil.decrypt(encrypt, key);
        
        String str_encrypt = AesUtil.bytesToHex(encrypt);
        System.out.println("" + str_encrypt);
        
        byte[] encrypt_2 = AesUtil.hexToBytes(str_encrypt);
        decrypt = AesUtil.decrypt(encrypt_2, key);
        System.out.println("" + new String(decrypt));
		
	}
	
	public static byte[] encrypt(String str, String key) {
		byte[] result = null;
		try {
			KeyGenerator kgen = KeyGenerator.getInstance("AES");
			// The key bytes seed the SecureRandom that KeyGenerator draws from, and it is the
			// generated key, not the string, that the cipher receives.
			kgen.init(128, new SecureRandom(key.getBytes()));
			SecretKey secretKey = kgen.generateKey();
			byte[] enCodeFormat = secretKey.getEncoded();

			SecretKeySpec secretKeySpecy = new SecretKeySpec(enCodeFormat,
					"AES");

			Cipher cipher = Cipher.getInstance("AES");
			byte[] byteContent = str.getBytes("");
			cipher.init(Cipher.ENCRYPT_MODE, secretKeySpecy);
			result = cipher.doFinal(byteContent);

		} catch (Exception e) {
			// Any failure, checked or unchecked, reaches the caller as an IllegalStateException
			// that wraps the cause.
			throw new IllegalStateException(e);
		}
		return result;
	}

	public static byte[] decrypt(byte[] content, String password) {
		byte[] result = null;
		try {
			KeyGenerator kgen = KeyGenerator.getInstance("AES");
			// Uses the same derivation as encrypt, so the password here must equal the key used
			// there.
			kgen.init(128, new SecureRandom(password.getBytes()));
			SecretKey secretKey = kgen.generateKey();
			byte[] enCodeFormat = secretKey.getEncoded();

			SecretKeySpec secretKeySpecy = new SecretKeySpec(enCodeFormat,
					"AES");

			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, secretKeySpecy);
			result = cipher.doFinal(content);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return result;
	}

	public static String bytesToHex(byte[] bytes) {
		StringBuffer md5str = new StringBuffer();
		int digital;
		for (int i = 0; i < bytes.length; i++) {
			digital = bytes[i];

			// Java bytes are signed, so -1 is shifted to 255 and prints as FF.
			if (digital < 0) {
				digital += 256;
			}
			if (digital < 16) {
				md5str.append("");
			}
			md5str.append(Integer.toHexString(digital).toUpperCase());
		}
		return md5str.toString();
	}

	public static byte[] hexToBytes(String hexString) {

		// Empty input returns null rather than an empty array.
		if (hexString.length() < 1)
			return null;
		// Reads two hex digits per byte; a trailing odd digit is dropped by the integer division.
		byte[] result = new byte[hexString.length() / 2];
		for (int i = 0; i < hexString.length() / 2; i++) {
			int high = Integer.parseInt(hexString.substring(i * 2, i * 2 + 1),
					16);
			int low = Integer.parseInt(
					hexString.substring(i * 2 + 1, i * 2 + 2), 16);
			// For example, "7F" gives 7*16+15 = 127, and "FF" gives 255, which the cast stores as
			// -1; a non-hex digit makes parseInt throw NumberFormatException.
			result[i] = (byte) (high * 16 + low);
		}
		return result;
	}
}
