package com.evvinia.tonglianqianbao.util.base64;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PushbackInputStream;

/**
 * Reads what Base64Encoder writes: 4 characters to up to 3 bytes; line breaks and other
 * characters outside the alphabet are skipped.
 */
public class Base64Decoder extends BlockDecoder {

	@Override
	protected int getBytesPerAtom() {
		return 4;
	}

	@Override
	protected int getBytesPerLine() {
		return 72;
	}

	private static int value(int c) {
		if (c >= 'A' && c <= 'Z') return c - 'A';
		if (c >= 'a' && c <= 'z') return c - 'a' + 26;
		if (c >= '0' && c <= '9') return c - '0' + 52;
		if (c == '+') return 62;
		if (c == '/') return 63;
		return -1;
	}

	@Override
	protected void decodeAtom(PushbackInputStream in, OutputStream out, int len) throws IOException {
		int[] v = new int[4];
		int n = 0;
		while (n < 4) {
			int c = in.read();
			if (c == -1) {
				if (n == 0) throw new CEStreamExhausted();
				break;
			}
			if (c == '=') {
				break;
			}
			int d = value(c);
			if (d >= 0) v[n++] = d;
		}
		if (n >= 2) out.write((v[0] << 2) | (v[1] >>> 4));
		if (n >= 3) out.write(((v[1] & 0x0f) << 4) | (v[2] >>> 2));
		if (n == 4) out.write(((v[2] & 0x03) << 6) | v[3]);
	}

	/** The bytes of an encoded text. */
	public byte[] decode(String text) throws IOException {
		return decodeString(text);
	}
}
