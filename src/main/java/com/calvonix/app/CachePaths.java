/*
 * Gives the path of a pic_temp folder on external storage, building the path once and creating the
 * directory whenever it is missing.
 */
package com.calvonix.app;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class CachePaths {

	private static String cachePath;
	private static String picTempSuffix = "/pic_temp";

	private static String imageCacheDir = "image_cache";
	private static String imageTempDir = "image_temp";

	private static String[] cacheDirNames = { imageCacheDir, imageTempDir};

	public static String getCachePath() throws Exception {

		if (!StorageUtils.isExternalStorageAvailable()) {
			// Callers get an empty string, not an exception, when external storage is unavailable.
			return "";
		}

		return initCacheDir();
	}

	private static String initCacheDir() throws Exception {

		// The path is cached after the first call, but the existence check below still runs every
		// time.
		if (TextUtils.isEmpty(cachePath)) {
			cachePath = new StringBuilder(Environment
					.getExternalStorageDirectory().getPath()).append(
					picTempSuffix).toString();
		}

		File dir = new File(cachePath);

		if (!dir.exists()) {
			StorageUtils.createDir(cachePath);
		}
		return cachePath;
	}

}
