/*
 * Checks whether external storage is mounted and creates directory paths, raising an exception
 * when one cannot be made.
 */
package com.calvonix.app;

import android.os.Environment;

import java.io.File;

public class StorageUtils {

	public static boolean isExternalStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static void createDir(String path) throws Exception {
		File dir = new File(path);
		if (!dir.exists() && !dir.mkdirs()) {
			throw new Exception("cannot create " + path);
		}
	}
}
