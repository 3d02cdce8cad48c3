/*
 * Writes bitmaps as JPEG files into a pic_temp folder on external storage. saveCaptureImage reuses
 * one fixed file name and records it in lastSavedPath, while saveNamedImage builds a new
 * prefix-and-timestamp name on each call.
 */
package com.calvonix.app.zxing.camera2;

import android.graphics.Bitmap;
import android.os.Environment;

import com.calvonix.support.AppLogger;
import com.calvonix.util.ImageUtils;

import java.io.File;

public class CaptureImageSaver {

    private static final File externalDir = Environment.getExternalStorageDirectory();
    private static final String tempDirName = "pic_temp";

    private static String cacheDirPath = "";

    public static String lastSavedPath = "";

    private static String getCacheDir() throws Exception {

        // The path is built and the folder created only on the first call; later calls return the
        // cached path without checking the folder.
        if (cacheDirPath.equals("")) {
            cacheDirPath = externalDir.getAbsolutePath() + "/" + tempDirName;
            File temp = new File(cacheDirPath);

            if (!temp.exists()) {
                temp.mkdir();
            }
        }

        return cacheDirPath;
    }

    public static String saveCaptureImage(Bitmap bitmap) {
        String imgPath = "";
        try {
            // If this throws, imgPath stays empty, and the file path becomes just the name under
            // the root.
            imgPath = getCacheDir();
        } catch (Exception e) {
            AppLogger.logDebug("Exception--->  ", e.getMessage());
        }

        String imgName = "zt_imgCaptureFace";

        // The name is the same on every call, so each capture overwrites the last one.
        String photoName = imgPath + "/" + imgName + ".jpg";

        ImageUtils.saveBitmap(bitmap, photoName, Bitmap.CompressFormat.JPEG);
        lastSavedPath = photoName;
        return lastSavedPath;
    }

    public static String saveNamedImage(Bitmap bitmap,String prefix) {
        String imgPath = "";
        try {
            imgPath = getCacheDir();
        } catch (Exception e) {
            AppLogger.logDebug("Exception--->  ", e.getMessage());
        }

        long timestamp = System.currentTimeMillis();

        // Example: prefix face at millisecond 1234 gives .../face_1234.jpg; lastSavedPath is not
        // updated here.
        String imgName = imgPath + "/" + prefix + "_" + timestamp + ".jpg";

        ImageUtils.saveBitmap(bitmap, imgName, Bitmap.CompressFormat.JPEG);

        return imgName;
    }
}
