/*
 * Encodes bytes as Base64 text, turning each group of up to three bytes into four characters from
 * ALPHABET. encode passes the whole array to the inherited encodeToString.
 */
package com.evvinia.tonglianqianbao.util.base64;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Base64 (RFC 2045 alphabet): 3 bytes to 4 characters, '=' padding, a line break after every 57 input bytes.
 */
public class Base64Encoder extends BlockEncoder {
	static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

	@Override
	protected int getBytesPerAtom() {
		return 3;
	}

	@Override
	protected int getBytesPerLine() {
		return 57;
	}

	@Override
	protected void encodeAtom(OutputStream out, byte[] data, int offset, int len) throws IOException {
		int b0 = data[offset] & 0xff;
		// A short last group counts its missing bytes as zero, so the shifts below still give the
		// right leading characters.
		int b1 = len > 1 ? data[offset + 1] & 0xff : 0;
		int b2 = len > 2 ? data[offset + 2] & 0xff : 0;
		// Example: the single byte 0x4D gives 0x4D>>>2 = 19, which is 'T'. Its low two bits give
		// (0x4D<<4)&0x30 = 16, which is 'Q'. The two missing positions become '=', so the result
		// is "TQ==".
		out.write(ALPHABET[b0 >>> 2]);
		out.write(ALPHABET[((b0 << 4) & 0x30) | (b1 >>> 4)]);
		out.write(len > 1 ? ALPHABET[((b1 << 2) & 0x3c) | (b2 >>> 6)] : '=');
		out.write(len > 2 ? ALPHABET[b2 & 0x3f] : '=');
	}

	/** The encoded text of bytes. */
	public String encode(byte[] bytes) {
		return encodeToString(bytes);
	}
}
