/*
 * Downloads a file from a URL on whatever thread runs this Runnable, saves it under a "download"
 * subfolder of the given directory, and reports start, fractional progress, finish with the saved
 * File, or error through BSDownloadCallback. With encrypted set, the whole body is collected in
 * memory and decrypted with AesCipher, using a key from BSBandJniHelper's configuration, before
 * anything is written. Otherwise each chunk is written as it arrives. The streams are fields so
 * the finally block can close whichever of them were opened.
 */
package com.caltevan.bsbandlib.sdk;

import com.caltevan.bsbandlib.cmd.AesCipher;
import com.caltevan.bsbandlib.cmd.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class BSDownloadRequest implements Runnable {
	private static final String LOG_TAG = "FirmwareDownloadRequest";
	
	private String urlString;
	private URL url;
	private URLConnection connection;

	private BSDownloadCallback callback;
	
	private InputStream inputStream;
	private OutputStream outputStream;
	private int contentLength = 0;
	private String downloadDir;
	
	/**
	 * Kept as a float so that dividing by contentLength gives a fraction from 0 to 1 rather than
	 * integer 0; for example 4096 of 16384 bytes gives 0.25.
	 */
	private float downloadedBytes = 0;
	private boolean encrypted = false;
	
	public BSDownloadRequest(String urlString, String downloadDir, boolean encrypted,
			BSDownloadCallback callback) {
		super();
		this.encrypted = encrypted;
		this.urlString = urlString;
		// The stored directory always ends in "/download/", so "/sdcard/app" becomes
		// "/sdcard/app/download/".
		this.downloadDir = downloadDir + "/download/";
		this.callback = callback;
	}

	@Override
	public void run() {
		try {
			url = new URL(this.urlString);
			connection = url.openConnection();

			inputStream = connection.getInputStream();
			contentLength = connection.getContentLength();

			// getContentLength returns -1 when the server sends no length. Such responses, and
			// empty ones, are reported as errors and nothing is written.
			if (contentLength <= 0) {
				callback.onDownloadError();
				inputStream.close();
			} else {
				callback.onDownloadStart(contentLength);
				
				File dir = new File(downloadDir);
				if (!dir.exists()) {
					dir.mkdir();
				}

				// The substring keeps the leading slash of the last URL segment, so
				// ".../fw/band.zip" gives "/band.zip".
				String fileName = urlString.substring(urlString.lastIndexOf("/"));
				if (downloadDir.lastIndexOf("/") != downloadDir.length() - 1) {
					downloadDir += "/";
				}
				
				fileName = downloadDir + fileName;
				
				Logger.info(LOG_TAG, "fileName=" + fileName +" len=" +contentLength);
				
				File file = new File(fileName);
				int len = contentLength;
				
				if (file.exists()) {
					file.delete();
				}
				
				outputStream = new FileOutputStream(file);
				
				// The buffer holds at most 8192 bytes but shrinks for smaller bodies; a 3000-byte
				// body gets a 3000-byte buffer.
				byte[] tempBuff = new byte[Math.min(len, 8192)];
				byte[] outputBuff = null;
				int total = contentLength;
				
				if (encrypted) {
					while ((len = inputStream.read(tempBuff)) > 0) {
						Logger.debug(LOG_TAG, "len=" + len + " total=" + total);
						downloadedBytes += len;
						
						callback.onDownloadProgress(downloadedBytes / contentLength);
						
						// Each chunk is appended by copying into a new array of the combined
						// length, because decryption needs the complete ciphertext in one array.
						if (outputBuff == null) {
							outputBuff = new byte[len];
							System.arraycopy(tempBuff, 0, outputBuff, 0, len);
						} else {
							byte[] newBuff = new byte[len + outputBuff.length];
							System.arraycopy(outputBuff, 0, newBuff, 0, outputBuff.length);
							System.arraycopy(tempBuff, 0, newBuff, outputBuff.length, len);
							outputBuff = newBuff;
						}
					}

					// A null result from decrypt is reported as an error and returns early, and
					// the finally block still closes both streams.
					byte[] result = AesCipher.decrypt(BSBandJniHelper.getInstance().getConfig(BSBandJniHelper.BSConfigJniKey.CONFIG_JNI_KEY_AES256_KEY_DOWNLOAD),
							outputBuff);
					if (result != null) {
						outputStream.write(result, 0, result.length);
					}
					else {
						callback.onDownloadError();
						return;
					}
				}
				else {
					while ((len = inputStream.read(tempBuff)) > 0) {
						Logger.debug(LOG_TAG, "len=" + len + " total=" + total);
						downloadedBytes += len;
						
						callback.onDownloadProgress(downloadedBytes / contentLength);
						
						outputStream.write(tempBuff, 0, len);
					}
				}

				// Closing here means the file is complete before onDownloadFinish hands it out;
				// the finally block then repeats the close calls.
				outputStream.close();
				inputStream.close();

				callback.onDownloadFinish(file);
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
			callback.onDownloadError();
		} catch (IOException e) {
			e.printStackTrace();
			callback.onDownloadError();
		} finally {
			try {
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Every callback runs on the thread executing run(), not on any particular UI thread.
	 */
	public interface BSDownloadCallback {
		void onDownloadStart(int totalLen);

		void onDownloadProgress(float progress);

		void onDownloadFinish(File file);
		
		void onDownloadError();
	}
}
