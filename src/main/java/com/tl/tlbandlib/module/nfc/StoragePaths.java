package com.tl.tlbandlib.module.nfc;

import android.content.Context;

import java.io.File;

/**
 * Where the H5 package lives: the unpacked pages, the downloaded zip and the unpack folder, all
 * under the app's files dir.
 */
public class StoragePaths {

    public static final String ROOT_FOLDER_NAME = "TLBandSDK";

    private static String dir(Context context, String name) {
        return context.getFilesDir().getAbsolutePath() + File.separator + ROOT_FOLDER_NAME + File.separator + name;
    }

    public static String getResourceDir(Context context) {
        return dir(context, "www");
    }

    public static String getDownloadDir(Context context) {
        return dir(context, "download");
    }

    public static String getTmpDir(Context context) {
        return dir(context, "tmp");
    }
}
