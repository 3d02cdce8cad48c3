/*
 * Returns a File with a random UUID name ending in .png inside za_finance/photo on external
 * storage, creating the folder if needed. The file itself is not created. The result is null when
 * external storage is not mounted.
 */
package com.minofen.finance.util;

import android.os.Environment;

import java.io.File;
import java.util.UUID;

public class ImageFileFactory {

    public static File createImageFile() {
        File photoFolder = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File rootFolder =
                    new File(Environment.getExternalStorageDirectory(),
                            "/za_finance");
            photoFolder = new File(rootFolder, "/photo");
            if (!photoFolder.exists()) {
                photoFolder.mkdirs();
            }
        }
        File imageFile = null;
        if (photoFolder != null) {
            String photoName = UUID.randomUUID().toString() + ".png";
            imageFile = new File(photoFolder, photoName);
        }
        return imageFile;
    }

}
