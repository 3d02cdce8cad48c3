package com.calvonix.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public class Sha512Hasher {

	/** Used building output as Hex */
    private static final char[] DIGITS = { '0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    /**
    * Computes the SHA-512 digest of the given bytes and returns it as a
    * 128 character lower-case hex string, or null on failure.
    */
    private static String sha512Hex(byte[] bytes) {
        try {
        	MessageDigest mDigest = MessageDigest.getInstance("SHA-512");
    		mDigest.update(bytes);
    		bytes = mDigest.digest();
        	// SHA-512 gives 64 bytes, two hex chars each, so the loop runs 128 >> 1 = 64 times.
        	char[] chars = new char[128];
        	int k = 0;
        	for (int i = 0; i < chars.length >> 1; ++i) {
        	// The byte is sign-extended to int before the shift and the mask keeps only the high
        	// nibble, e.g. 0xA7 (-89) gives 'a' then '7'.
        	chars[k++] = DIGITS[(bytes[i] >>> 4) & 0X0F];
        	chars[k++] = DIGITS[bytes[i] & 0X0F];
        	}

        	return new String(chars);
        } catch (Exception e) {
			e.printStackTrace();
        }
        return null;
    }

	public static String hashString(String text) {
		String hashStr = "";
		try {
			hashStr = sha512Hex(text.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// "" only if UTF-8 is unsupported; null if hashing fails.
		return hashStr;
	}
}
