package com.tl.tlbandlib.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends LogTool's saved lines to a file, one file a day, under the folder given at init.
 */
class LogFileUtil {
    private static String basePath;
    private static int saveMode;

    static synchronized void initBasePath(String dirPath, int mSave) {
        basePath = dirPath;
        saveMode = mSave;
        new File(dirPath).mkdirs();
    }

    static synchronized void writeLog(String line) {
        if (basePath == null) {
            return;
        }
        Date now = new Date();
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(now);
        try (FileWriter writer = new FileWriter(new File(basePath, "tlsdk_" + day + ".log"), true)) {
            writer.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " " + line + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
