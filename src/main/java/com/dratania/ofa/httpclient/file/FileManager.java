/*
 * Uploads local files to the server and writes or deletes bitmap files on disk. One shared
 * instance owns a background HandlerThread. Each upload call checks its paths, builds an
 * UploadTask that carries the session, token, server file name, platform code and the shared
 * SourceStore, and posts it to that thread. Uploads therefore run one at a time in call order and
 * report through the UploadListener on that thread. The bitmap helpers return the path they wrote,
 * and the delete helpers rebuild the same directory-plus-name path.
 */
package com.dratania.ofa.httpclient.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.dratania.ofa.utils.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 处理与文件上传，存储相关的请求
 */
public class FileManager {
    private static final String LOG_TAG = "FileManager";
    /**
     * Started in the constructor and never quit, so every queued UploadTask runs on this one
     * thread.
     */
    private HandlerThread uploadThread;
    private static FileManager instance = null;
    public String cacheDir = null;
    private SourceStore sourceStore;

    private FileManager(Context context) {
        uploadThread = new HandlerThread("showWhileUpload");
        uploadThread.start();
        getSourceStore(context);
        cacheDir = context.getCacheDir().getAbsolutePath();
    }

    /**
     * The first caller's Context builds the instance; contexts passed on later calls are ignored.
     */
    public static FileManager getInstance(Context context) {
        if (instance == null) {
            instance = new FileManager(context);

        }
        return instance;
    }

    public void uploadFile(String filePath, String fileName, String token, String sessionId, UploadListener listener) {
        uploadFileWithPlatform(filePath, fileName, token, sessionId, UploadConstants.DEFAULT_PLATFORM, listener);
    }

    public void uploadFileDefault(String filePath, String fileName, String token, String sessionId, UploadListener listener) {
        uploadFileWithPlatform(filePath, fileName, token, sessionId, UploadConstants.DEFAULT_PLATFORM, listener);
    }

    /**
     * Same as uploadFile except that the upload header carries platform code "00005" instead of
     * UploadConstants.DEFAULT_PLATFORM.
     */
    public void uploadFileAlternate(String filePath, String fileName, String token, String sessionId, UploadListener listener) {
        uploadFileWithPlatform(filePath, fileName, token, sessionId, "00005", listener);
    }

    /**
     * 上传文件
     *
     * @param localPath      本地文件路径
     * @param filePath       上送到服务器的文件名
     * @param token          token
     * @param sessionId      sessionId
     * @param platFormNumber platform
     * @param listener       上传状态监听器
     */
    public void uploadFileWithPlatform(String localPath, String filePath, String token, String sessionId,
                                       String platFormNumber, UploadListener listener) {
        // A null or empty local path reports f1010 and an empty server name reports f1011, or the
        // problem is only logged when there is no listener; in both cases nothing is queued.
        if (localPath == null || "".equals(localPath)) {
            if (listener != null) {
                listener.onError("f1010", "本地路径不能为空");
            } else {
                Logger.debug(LOG_TAG, "上送路径不能为空");
            }
            return;
        }
        if (filePath == null || "".equals(filePath)) {
            if (listener != null) {
                listener.onError("f1011", "服务器路径不能为空");
            } else {
                Logger.debug(LOG_TAG, "上送文件名不能为空");
            }
            return;
        }
        // Existence isn't checked here; a missing file surfaces later when the task computes its
        // CRC, as error f1002.
        File file = new File(localPath);
        UploadTask uploadTask = new UploadTask(localPath);
        uploadTask.setSourceStore(sourceStore);
        uploadTask.setFile(file);
        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionid", sessionId);
        params.put("token", token);
        params.put("filename", filePath);
        params.put("platform", platFormNumber);
        uploadTask.applyParams(params);
        uploadTask.setListener(listener);
        runOnUploadThread(uploadTask);
    }

    /**
     * A new Handler per call still posts to the same looper, so tasks run sequentially in posting
     * order.
     */
    private void runOnUploadThread(Runnable task) {
        Looper loop = uploadThread.getLooper();
        Handler handler = new Handler(loop);
        handler.post(task);
    }

    /**
     * 将Bitmap保存到缓存
     */
    public String saveBitmapToCache(Bitmap bm, String fileName) {
        return saveBitmapToDir(bm, cacheDir, fileName);
    }

    /**
     * 将Bitmap保存到指定文件夹，失败时返回空字符串
     */
    public String saveBitmapToDir(Bitmap bm, String dir, String fileName) {
        // Returns the written path, or "" when compression fails or any exception occurs; null
        // parts become "", e.g. dir "/data/c" and name "a.jpg" give "/data/c/a.jpg", while a null
        // dir gives "/a.jpg".
        String filePath = "";
        try {
            String fNameStr = "";
            if (fileName != null) {
                fNameStr = fileName;
            }
            String dirStr = "";
            if (dir != null) {
                dirStr = dir;
            }
            filePath = dirStr + File.separator + fNameStr;

            FileOutputStream fos = new FileOutputStream(filePath);
            try {
                // Always a quality-100 JPEG whatever the name's extension; a failed compress
                // returns "" but leaves the opened file on disk.
                if (!bm.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                    filePath = "";
                }
                fos.flush();
            } finally {
                fos.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug(LOG_TAG, e.getMessage());
            filePath = "";
        }
        return filePath;
    }

    /**
     * 删除缓存文件
     */
    public void deleteCacheFile(String fileName) {
        deleteFile(cacheDir, fileName);
    }

    /**
     * 删除指定目录文件
     */
    public void deleteFile(String dir, String fileName) {
        String fNameStr = "";
        if (fileName != null) {
            fNameStr = fileName;
        }
        String dirStr = "";
        if (dir != null) {
            dirStr = dir;
        }
        String filePath = dirStr + File.separator + fNameStr;
        File file = new File(filePath);
        FileUtil.deleteFile(file);
    }

    /**
     * Returns the text after the last separator, e.g. "/sdcard/x/a.jpg" gives "a.jpg"; it gives ""
     * for null or empty input, a name with no separator or only a leading one such as "/a.jpg",
     * and a path ending in a separator.
     */
    public static String getFileName(String fileStr) {
        String fileName = "";
        if (fileStr == null || "".equals(fileStr)) {
            return fileName;
        }
        int index = fileStr.lastIndexOf(File.separator);
        if (index > 0 && index + 1 < fileStr.length()) {
            fileName = fileStr.substring(index + 1);
        }
        return fileName;
    }

    private SourceStore getSourceStore(Context context) {
        if (sourceStore == null) {
            sourceStore = new SourceStore(context);
        }
        return sourceStore;
    }

    /**
     * Writes a quality-80 JPEG to external storage, named by the current time in milliseconds with
     * no extension, and returns that path, or null when compression fails or opening or writing
     * throws IOException, unlike saveBitmapToDir which returns "".
     */
    public static String saveBitmapToExternal(Bitmap bitmap) throws IOException {
        String dir = Environment.getExternalStorageDirectory() + File.separator + new Date().getTime();
        Logger.debug(LOG_TAG, "tofile" + dir);
        File file = new File(dir);
        try {
            FileOutputStream ops = new FileOutputStream(file);
            try {
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 80, ops)) {
                    ops.flush();
                } else {
                    dir = null;
                }
            } finally {
                ops.close();
            }
        } catch (FileNotFoundException e) {
            dir = null;
        } catch (IOException e) {
            dir = null;
        }
        return dir;
    }
}
