package com.dratania.ofa.clog.core.crash;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Class that copies stream data provides abilities to specify buffer size and
 * optional copying process listener
 * 
 */
public final class StreamCopier {

	public static final int BUFFER_SIZE = 32 * 1024; // 32 KB
	public static final int PROGRESS_THRESHOLD = 75; // %

	/**
	 * Listens and is being invoked during the copying process
	 * 
	 */
	public static interface ProgressListener {

		/**
		 * @return <b>true</b> - if copying should be continued, <b>false</b> -
		 *         if copying should be interrupted
		 */
		public boolean onProgress(int current, int total);
	}

	private StreamCopier() {
	}

	/** Copies stream from InputStream into OutputStream using default buffer */
	public static boolean copy(final InputStream original,
			final OutputStream target, final ProgressListener listener)
			throws IOException {
		return copyWithProgress(original, target, listener, BUFFER_SIZE);
	}

	public static boolean copyWithProgress(final InputStream original,
			final OutputStream target, final ProgressListener listener,
			final int bufferSize) throws IOException {
		boolean isCopied = false;
		int bytesWriten = 0;
		int next;
		final int total = original.available();
		final byte[] buffer = new byte[bufferSize];

		if (!shouldStop(listener, bytesWriten, total)) {
			while ((next = original.read(buffer, 0, bufferSize)) != -1) {
				target.write(buffer, 0, next);
				bytesWriten += next;
				if (shouldStop(listener, bytesWriten, total)) {
					return isCopied;
				}
			}
			isCopied = true;
		}
		return isCopied;
	}

	private static boolean shouldStop(final ProgressListener listener,
			final int current, final int total) {
		boolean shouldStop = false;
		if (listener != null) {
			shouldStop = !listener.onProgress(current, total);
			if (shouldStop) {
				shouldStop = current * 100 / total < PROGRESS_THRESHOLD;
			}
		}
		return shouldStop;
	}

	public static void closeQuietly(final Closeable closeable) {
		try {
			closeable.close();
		} catch (final Exception ignored) {
		}
	}
}
