/*
 * Converts between Android Bitmaps or raw bytes and Base64 strings, using Base642 for the encoding
 * and decoding and BitmapFactory to rebuild images.
 */
package com.calvonix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import com.calvonix.support.AppLogger;

/**
 * 图片Base64编码与解码
 */
public class ImageBase64 {

	/**
	 * Bitmap以流的方式编码成base64编码
	 * 
	 * @param bitmap
	 * @return 图片base64编码
	 * @throws IOException
	 */
	public static String encodeBitmap(Bitmap bitmap) throws IOException {

		// Compresses to JPEG at quality 100 in memory, logs the encoded size in KB and returns the
		// encoded bytes as a UTF-8 string; any exception yields an empty string instead.
		String imageBaseStr = "";
		try {
			ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, arrayOutputStream);
			try {
				arrayOutputStream.flush();
				arrayOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			byte[] bytes = arrayOutputStream.toByteArray();
			AppLogger.logError("照片上传时候的大小--->", Base642.encode(bytes).length
					/ 1024 + "");

			imageBaseStr = new String(Base642.encode(bytes), "utf-8");

		} catch (Exception e) {
			e.printStackTrace();
			imageBaseStr = "";
		}
		return imageBaseStr;
	}

	/**
	 * base64编码方式的图片转换成Bitmap
	 * 
	 * @return
	 */
	public static Bitmap decodeBitmap(String imageStr) {
		// BitmapFactory returns null when the decoded bytes are not a supported image.
		byte[] buffer = Base642.decode(imageStr);
		return BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
	}

	/**
	 * 字节数组编码成base64编码
	 * 
	 * @return base64编码字符串
	 * @throws IOException
	 */
	public static String encodeBytes(byte[] bytes) throws IOException {
		// Same error handling as encodeBitmap: a failure returns an empty string rather than
		// throwing.
		String imageBaseStr = "";
		try {
			imageBaseStr = new String(Base642.encode(bytes), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
			imageBaseStr = "";
		}
		return imageBaseStr;
	}
}
