/*
 * Caches the primary external storage root, read once at class load.
 */
package com.zaltevio.face.utilities.utils;

import android.os.Environment;

import java.io.File;

public class FileUtil {
    public static final File EXTERNAL_STORAGE_DIRECTORY = Environment.getExternalStorageDirectory();
}
