package com.evvinia.tonglianqianbao.util.base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.nio.ByteBuffer;

/**
 * <p>
 * 某些基于“字符”的解码工具的通用解码器
 * 
 */

public abstract class BlockDecoder {

	/** Character Encoding 文件处理前 */
	protected void beginDecode(PushbackInputStream inStream, OutputStream outStream)
			throws IOException {
	}

	/** Character Encoding 文件处理后 */
	protected void endDecode(PushbackInputStream inStream, OutputStream outStream)
			throws IOException {
	}

	/** Character Encoding 读取序列头 */
	protected int readLineLength(PushbackInputStream inStream, OutputStream outStream)
			throws IOException {
		// By default every line has the fixed length getBytesPerLine; a format with a per-line
		// length header overrides this.
		return getBytesPerLine();
	}

	/** 每行解码结束时调用 */
	protected void endLine(PushbackInputStream inStream, OutputStream outStream) throws IOException {
	}

	/**
	 * 解码一个原子，默认实现直接抛出流耗尽异常
	 * 
	 * @exception CEStreamExhausted 流耗尽异常
	 */
	protected void decodeAtom(PushbackInputStream inStream, OutputStream outStream, int len)
			throws IOException {
		// A subclass that does not override this ends decoding on the first atom, with nothing
		// written.
		throw new CEStreamExhausted();
	}

	/** Character Encoding 读取字节内容 */
	protected int readBytes(InputStream in, byte buf[], int off, int len) throws IOException {
		// Returns len when the buffer is filled and the count read if the stream ends part-way. It
		// returns -1 if the stream ends before the first byte.
		int actual = -1;
		for (int i = 0; i < len; i++) {
			int b = in.read();
			if (b != -1) {
				buf[off + i] = (byte) b;
			} else {
				if (i != 0)
					actual = i;

				return actual;
			}
		}
		return len;
	}

	/**
	 * Character Encoding 解码文件。调用此方法解码文件：
	 * 
	 * @param in
	 * @param out
	 * @exception IOException 读写异常
	 */
	public void decodeStream(InputStream in, OutputStream out) throws IOException {
		int totalBytes = 0;
		PushbackInputStream pbIn = new PushbackInputStream(in);
		this.beginDecode(pbIn, out);
		try {
			// The loop has no normal exit. Decoding ends only when a hook throws
			// CEStreamExhausted, which then runs endDecode. Any other IOException propagates
			// without endDecode.
			while (true) {
				/*
				 * Character Encoding first we read this line's length (which may be a constant) Then the data, then we call endline
				 * for this line
				 */
				int lineLength = this.readLineLength(pbIn, out);
				int i;
				// Full atoms come first, and the last atom of a line takes the remainder. With
				// 4-byte atoms and lineLength 10 the sizes are 4, 4, 2. With lineLength 8, the
				// loop decodes one atom and the check below decodes the final 4.
				for (i = 0; i + this.getBytesPerAtom() < lineLength; i += this.getBytesPerAtom()) {
					this.decodeAtom(pbIn, out, this.getBytesPerAtom());
					totalBytes += this.getBytesPerAtom();
				}
				if (i + this.getBytesPerAtom() == lineLength) {
					this.decodeAtom(pbIn, out, this.getBytesPerAtom());
					totalBytes += this.getBytesPerAtom();
				} else {
					this.decodeAtom(pbIn, out, lineLength - i);
					totalBytes += (lineLength - i);
				}
				this.endLine(pbIn, out);
			}
		} catch (CEStreamExhausted e) {
			// 输入耗尽即解码结束
			this.endDecode(pbIn, out);
		}
	}

	/**
	 * Character Encoding 解码字符串
	 * 
	 * @return 解码后字节内容
	 */
	public byte[] decodeString(String str) throws IOException {
		byte decodeBuffer[] = new byte[str.length()];
		// This getBytes overload keeps only the low 8 bits of each char, so the input is expected
		// to be single-byte characters.
		str.getBytes(0, str.length(), decodeBuffer, 0);
		ByteArrayInputStream bis = new ByteArrayInputStream(decodeBuffer);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		this.decodeStream(bis, bos);
		return (bos.toByteArray());
	}

	/**
	 * Character Encoding 解码字节流
	 * 
	 * @return 解码后字节内容
	 */
	public byte[] decodeBytes(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		this.decodeStream(in, bos);
		return (bos.toByteArray());
	}

	/**
	 * Character Encoding 字符串转位字节
	 * 
	 * @param str
	 *            Character Encoding 字符串
	 * @return 解码的字节内容
	 */
	public ByteBuffer decodeToBuffer(String str) throws IOException {
		return ByteBuffer.wrap(decodeString(str));
	}

	/**
	 * Character Encoding 输入流转位字节
	 * 
	 * @param in
	 *            Character Encoding 输入流
	 * @return 解码的字节内容
	 */
	public ByteBuffer decodeStreamToBuffer(InputStream in) throws IOException {
		return ByteBuffer.wrap(decodeBytes(in));
	}

	/** 每个原子的字节数 */
	protected abstract int getBytesPerAtom();

	/** 每行的字节数 */
	protected abstract int getBytesPerLine();

}
