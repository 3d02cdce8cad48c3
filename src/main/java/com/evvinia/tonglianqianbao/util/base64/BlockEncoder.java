package com.evvinia.tonglianqianbao.util.base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 支持基于“块”的编码工具（如base64）的通用编码器
 * 
 */
public abstract class BlockEncoder {

	/**
	 * Created by beginEncoding. endLine writes through it, so it has to be set before the first
	 * line ends.
	 */
	protected PrintStream pStream;

	/**
	 * Prepare the encoding. By default, this wraps the output in a PrintStream.
	 */
	protected void beginEncoding(OutputStream aStream) throws IOException {
		pStream = new PrintStream(aStream);
	}

	/**
	 * Encode the suffix for the entire object.
	 */
	protected void endEncoding(OutputStream aStream) throws IOException {
	}

	/**
	 * Encode the beginning of each line. On input to this method, length is the number of bytes that should be encoded on this
	 * line. It is not necessary to use this parameter. The default implementation does nothing.
	 */
	protected void beginLine(OutputStream aStream, int length) throws IOException {
	}

	/**
	 * Encode and then output the end of the current line. This is line oriented. By default, println for the platform is called.
	 */
	protected void endLine(OutputStream aStream) throws IOException {
		pStream.println();
	}

	/**
	 * Fills tempBuffer one byte at a time. A count below its length means the stream ended, and 0
	 * means nothing was left.
	 */
	protected int readBlock(InputStream instream, byte tempBuffer[]) throws IOException {
		int i = 0;
		for (; i < tempBuffer.length; i++) {
			int j = instream.read();
			if (j == -1) {
				break;
			}
			tempBuffer[i] = (byte) j;
		}
		return (i);
	}

	/**
	 * 调用此方法编码字节流
	 * 
	 * @exception IOException
	 *                if reading or writing fails
	 */

	public void encodeStream(InputStream instream, OutputStream outstream) throws IOException {
		byte tempBuffer[] = new byte[getBytesPerLine()];
		int thisOffset = 0;
		int bytesLeft;

		beginEncoding(outstream);

		// A full line is followed by endLine. The loop stops after a short line without calling
		// it, so the last line gets no line break. If the input is an exact multiple of the line
		// size, every line ends with a break and a zero-byte read ends the loop.
		loop: while (true) {
			bytesLeft = readBlock(instream, tempBuffer);
			if (bytesLeft == 0) {
				break loop;
			}
			thisOffset = 0;
			beginLine(outstream, bytesLeft);
			while (thisOffset < bytesLeft) {
				// The last atom of a line may be short: with 3-byte atoms and 10 bytes the sizes
				// are 3, 3, 3, 1.
				if (thisOffset + getBytesPerAtom() <= bytesLeft) {
					encodeAtom(outstream, tempBuffer, thisOffset, getBytesPerAtom());
				} else {
					encodeAtom(outstream, tempBuffer, thisOffset, (bytesLeft - thisOffset));
				}
				thisOffset += getBytesPerAtom();
			}
			if (bytesLeft < getBytesPerLine()) {
				break loop;
			}

			endLine(outstream);
		}

		endEncoding(outstream);
	}

	/**
	 * 编码字节块
	 * 
	 */

	public void encodeBytes(byte inbytes[], OutputStream outstream) throws IOException {
		ByteArrayInputStream bas = new ByteArrayInputStream(inbytes);
		this.encodeStream(bas, outstream);
	}

	/**
	 * 编码字节串 将字节串转换为字符串
	 * 
	 */

	public String encodeToString(byte inbytes[]) {

		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		ByteArrayInputStream bIn = new ByteArrayInputStream(inbytes);
		try {
			this.encodeStream(bIn, bOut);
			// "8859_1" maps each byte to one char, so the encoded bytes come back as a string
			// one-for-one.
			return bOut.toString("8859_1");
		} catch (Exception IOException) {
			throw new Error("CharacterEncoder.encode internal error");
		}
	}

	/**
	 * ByteBuffer转byte数组
	 * 
	 * @param bb
	 * @return
	 */
	private byte[] toByteArray(ByteBuffer bb) {
		byte[] bytes = null;
		// The backing array is reused only when it spans the whole buffer. In that case the
		// position is moved to the limit so the buffer reads as consumed, as after get. Otherwise
		// the remaining bytes are copied. Either way bb is left with nothing remaining.
		if (bb.hasArray()) {
			bytes = bb.array();
			if ((bytes.length != bb.capacity()) || (bytes.length != bb.remaining())) {
				bytes = null;
			} else {
				((Buffer) bb).position(bb.limit());
			}
		}
		if (bytes == null) {
			bytes = new byte[bb.remaining()];
			bb.get(bytes);
		}
		return bytes;
	}

	/**
	 * 编码ByteBuffer 使用#encodeBytes 方法
	 */

	public void encodeBuffer(ByteBuffer bb, OutputStream outstream) throws IOException {

		byte[] inbytes = toByteArray(bb);
		this.encodeBytes(inbytes, outstream);
	}

	/**
	 * 编码ByteBuffer 使用#encodeToString方法 编码并返回一个字符串形式的编码
	 */

	public String encodeBufferToString(ByteBuffer bb) {
		byte[] inbytes = toByteArray(bb);
		return encodeToString(inbytes);
	}

	/**
	 * Unlike encodeStream, this calls endLine after every line, including the last short one, so
	 * non-empty output always ends with a line break. Empty input writes no line.
	 */
	public void encodeStreamWhile(InputStream instream, OutputStream outstream) throws IOException {
		byte tempBuffer[] = new byte[getBytesPerLine()];
		int thisOffset = 0;
		int bytesLeft;

		beginEncoding(outstream);

		loop: while (true) {
			bytesLeft = readBlock(instream, tempBuffer);
			if (bytesLeft == 0) {
				break loop;
			}
			thisOffset = 0;
			beginLine(outstream, bytesLeft);
			while (thisOffset < bytesLeft) {
				if (thisOffset + getBytesPerAtom() <= bytesLeft) {
					encodeAtom(outstream, tempBuffer, thisOffset, getBytesPerAtom());
				} else {
					encodeAtom(outstream, tempBuffer, thisOffset, (bytesLeft - thisOffset));
				}
				thisOffset += getBytesPerAtom();
			}
			endLine(outstream);
			if (bytesLeft < getBytesPerLine()) {
				break loop;
			}
		}

		endEncoding(outstream);

	}

	public void encodeBytesWhile(byte inbytes[], OutputStream outstream) throws IOException {
		ByteArrayInputStream bas = new ByteArrayInputStream(inbytes);
		this.encodeStreamWhile(bas, outstream);
	}

	public String encodeBytesToStringWhile(byte inbytes[]) {
		String encoding = null;

		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		ByteArrayInputStream bIn = new ByteArrayInputStream(inbytes);
		try {
			this.encodeStreamWhile(bIn, bOut);
		} catch (Exception IOException) {
			throw new Error("CharacterEncoder.encodeBuffer internal error");
		}

		// This uses the platform default charset, not "8859_1" as encodeToString does.
		encoding = bOut.toString();
		return encoding;
	}

	public void encodeBufferWhile(ByteBuffer bb, OutputStream outstream) throws IOException {
		byte[] inbytes = toByteArray(bb);
		this.encodeBytesWhile(inbytes, outstream);
	}

	public String encodeBufferToStringWhile(ByteBuffer bb) {
		byte[] inbytes = toByteArray(bb);
		return encodeBytesToStringWhile(inbytes);
	}

	/*
	 * return 字节大小
	 */
	protected abstract int getBytesPerAtom();

	/*
	 * return #字节/行
	 */
	protected abstract int getBytesPerLine();

	/*
	 * 编码 data 中从 offset 开始的 len 个字节并写入 outstream
	 */
	protected abstract void encodeAtom(OutputStream outstream, byte data[], int offset, int len) throws IOException;

}
