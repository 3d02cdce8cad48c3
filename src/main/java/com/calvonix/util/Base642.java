package com.calvonix.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * <p>
 * This class consists exclusively of static methods for encoding and decoding
 * data with the Base64 encoding scheme.
 * </p>
 */
public class Base642 {

	private final static Base64Transcoder codec = new Base64Codec();

	/**
	 * Encodes all bytes from the specified byte array into a newly-allocated
	 * byte array using the Base64 encoding scheme. The returned byte array is
	 * of the length of the resulting bytes.
	 * 
	 * @param src
	 *            the byte array to encode
	 * @return A newly-allocated byte array containing the resulting encoded
	 *         bytes.
	 */
	public static byte[] encode(byte[] src) {
		int len = (src.length + 2) / 3 * 4;
		ByteArrayOutputStream ret = new ByteArrayOutputStream(len);
		try {
			codec.encode(src, 0, src.length, ret);
		} catch (IOException e) {
			throw new RuntimeException("exception encoding base64 string: " + e);
		}
		return ret.toByteArray();
	}

	/**
	 * Decodes all bytes from the input String using the Base64 encoding scheme,
	 * writing the results into a newly-allocated output byte array. The
	 * returned byte array is of the length of the resulting bytes.
	 * 
	 * @param src
	 *            the string to decode
	 * @return A newly-allocated byte array containing the decoded bytes.
	 */
	public static byte[] decode(String src) {
		ByteArrayOutputStream dest = new ByteArrayOutputStream(
				((src.length() / 4) * 3));
		try {
			codec.decode(src, dest);
		} catch (IOException e) {
			throw new RuntimeException("exception decoding base64 string: " + e);
		}
		return dest.toByteArray();
	}
}
