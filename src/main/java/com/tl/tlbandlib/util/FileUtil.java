/*
 * Stateless file helpers: extract a zip into a freshly emptied directory, find a file or directory
 * by exact name in a tree, read a whole file as bytes or as trimmed joined text, check a file
 * against an MD5 hex string, delete a tree, and take the last segment of a URL. unpackZip clears
 * its target with deleteFileCleanly, and checkFileMD5 feeds readFileByteArr into MD5Util. Problems
 * mostly surface as null or false returns.
 */
package com.tl.tlbandlib.util;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.zeroturnaround.zip.ZipUtil;

/**
 * 文件工具
 *
 */
public class FileUtil {
    /**
     * Tag for every LogTool trace written by these helpers.
     */
    private static final String TAG = "TLSDK TAG->FileUtil";

    /**
     * 解压文件
     * @param srcFile 原文件
     * @param dstFileOfDir 存放位置路径
     * @param isDelete 是否删除原文件
     */
    public static boolean unpackZip(File srcFile, File dstFileOfDir, boolean isDelete) throws Exception {
        boolean isUnpack = false;
        // A missing, non-regular or null source, or a null destination, yields false with nothing
        // touched on disk; errors thrown by ZipUtil during extraction propagate to the caller
        // instead.
        if (srcFile == null || !srcFile.exists() || !srcFile.isFile() || dstFileOfDir == null) {
            isUnpack = false;
        } else {

            // Any existing destination, file or directory, is removed recursively so the result
            // holds only this archive's entries.
            if (dstFileOfDir.exists()) {
                deleteFileCleanly(dstFileOfDir);
            }
            // 需要先判断文件夹是否存在,不存在先创建
            dstFileOfDir.mkdirs();
            LogTool.LogE_DEBUG(TAG, "unpackZip--->" + dstFileOfDir.exists());
            // 解压到目标文件夹下
            ZipUtil.unpack(srcFile, dstFileOfDir);

            // 删除原始解压包
            if (isDelete) {
                // Reached only after unpack returned normally, so an extraction that throws keeps
                // the archive.
                srcFile.delete();
            }
            isUnpack = true;
        }

        return isUnpack;
    }

    /**
     * 从path下查找名称为fileName的文件（夹）
     *
     * @param fileName 文件（夹）名
     * @param isDstIsFile 目标是否为文件，true是文件，false是文件夹
     */
    public static File searchFile(File path, String fileName, boolean isDstIsFile) {
        LogTool.LogE_DEBUG(TAG, "searchFile--->" + "[path]:" + (path == null ? "null" : path.getAbsolutePath()) + " [fileName]:" + fileName + " [isDstIsFile]:" + isDstIsFile);
        if (path == null || !path.exists() || TextUtils.isEmpty(fileName)) {
            return null;
        }

        // The starting path itself is tested first, so passing the target directory returns it
        // directly.
        if (path.getName().equals(fileName) && ((isDstIsFile && path.isFile()) || (!isDstIsFile && path.isDirectory()))) {
            return path;
        }

        // All direct children are checked before any recursion, then subdirectories are searched
        // depth-first in listFiles order: with path/x and path/a/x, path/x wins; with path/a/b/x
        // and path/c/x, a/b/x wins if a is listed first.
        ArrayList<File> tmp = new ArrayList<File>();
        if (path.isDirectory()) {
            for (File file : path.listFiles()) {
                LogTool.LogE_DEBUG(TAG, "searchFile--->for-->[path]:" + file.getAbsolutePath() + " [name]:" + file.getName() + " [isFile]:" + file.isFile() + " [isDir]:" + file.isDirectory());
                if (file.getName().equals(fileName) && ((isDstIsFile && file.isFile()) || (!isDstIsFile && file.isDirectory()))) {
                    return file;
                }
                if (file.isDirectory()) {
                    tmp.add(file);
                }
            }
            Iterator<File> iterator = tmp.iterator();
            while (iterator.hasNext()) {
                File found = searchFile(iterator.next(), fileName, isDstIsFile);
                if (found != null) {
                    return found;
                }
            }
        }

        return null;
    }

    /**
     * 返回path对应的已存在文件，不存在时返回null
     *
     * @param path 文件路径
     */
    public static File searchFile(String path) {
        // Null or empty paths give null; exists() accepts directories as well as files, so a
        // directory path is returned too.
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        File dstFile = new File(path);
        if (dstFile == null || !dstFile.exists()) {
            return null;
        }

        return dstFile;
    }

    /**
     * 读取文件二进制数据内容
     */
    public static byte[] readFileByteArr(File file) {
        byte[] bytes = null;
        if (file != null && file.exists()) {
            int done = 0;

            ByteArrayOutputStream bos = new ByteArrayOutputStream((int) file.length());
            BufferedInputStream bis = null;
            try {
                bis = new BufferedInputStream(new FileInputStream(file));
                LogTool.LogE_DEBUG(TAG, "file size:" + file.length());
                // Chunk size is the file length clamped to 4096 bytes through 4 MiB: a 100-byte
                // file gets 4096, a 1 MiB file 1 MiB, a 10 MiB file 4 MiB chunks.
                byte[] cache = new byte[(int) Math.max(4096L, Math.min(file.length(), 4 * 1024 * 1024))];
                while ((done = bis.read(cache)) > 0) {
                    LogTool.LogE_DEBUG(TAG, "read size:" + done);
                    bos.write(cache, 0, done);
                }
                bytes = bos.toByteArray();
                LogTool.LogE_DEBUG(TAG, "read finish--->");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return bytes;
    }


    /**
     * 读取文件文本内容，每行去除首尾空白后拼接
     */
    public static String readFileStringContent(File file) {
        // Returns null for a null, missing or non-regular file; otherwise lines are trimmed and
        // joined with no separator, so "  a \n b\n" gives "ab".
        String content = null;
        int ln = 0;
        if (file != null && file.exists() && file.isFile()) {
            StringBuffer buffer = new StringBuffer();
            FileReader fr = null;
            BufferedReader br = null;
            try {
                fr = new FileReader(file);
                br = new BufferedReader(fr);

                String line = null;
                while ((line = br.readLine()) != null) {
                    System.out.println("line" + ":" + ln + " content:" + line);
                    buffer.append(line.trim());
                    ln++;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (br != null) {
                        br.close();
                    }
                    if (fr != null) {
                        fr.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Runs even after a read error was caught, so the caller then gets the lines collected
            // before it.
            content = buffer.toString();
        }

        return content;
    }

    /**
     * 校验文件的md5
     */
    public static boolean checkFileMD5(File file, String md5) {
        boolean isCheckResult = false;
        // False for a null, missing or non-regular file or an empty expected value.
        if (file != null && file.exists() && file.isFile() && !TextUtils.isEmpty(md5)) {
            // The digest is formatted lowercase and compared with case-sensitive equals, so an
            // uppercase expected hash fails; an empty or unreadable file gives a null digest, then
            // an empty string, then false.
            String fileMD5 = MD5Util.formatMD5toHexString(MD5Util.makeMD5(readFileByteArr(file)), false);

            LogTool.LogE_DEBUG(TAG, "checkFileMD5--->" + "[file]:" + fileMD5 + " [md5]:" + md5);
            if (!TextUtils.isEmpty(fileMD5) && fileMD5.equals(md5)) {
                isCheckResult = true;
            }
        }

        return isCheckResult;
    }

    /**
     * Deletes post-order, children before their directory, because File.delete refuses non-empty
     * directories; null or missing input is a no-op and failed deletes are only logged.
     */
    public static void deleteFileCleanly(File dstFile) {
        if (dstFile == null || !dstFile.exists()) {
            return;
        }
        if (dstFile.isDirectory()) {
            File[] files = dstFile.listFiles();
            for (File file : files) {
                deleteFileCleanly(file);
            }
        }
        boolean isDeleteFinish = dstFile.delete();
        LogTool.LogE_DEBUG(TAG, "deleteFileCleanly--->" + "[file]:" + dstFile.getAbsolutePath() + " [delete]" + isDeleteFinish);
    }

    /**
     * 分析url中的文件名；若url为空返回null
     */
    public static String parseFileNameFromUrl(String url) {
        String name = null;
        if (TextUtils.isEmpty(url)) {
            return name;
        }

        // The name is the text after the last slash; with no slash lastIndexOf gives -1 and the
        // whole string comes back, and a query stays attached: "h/f.zip?v=1" gives "f.zip?v=1".
        int start = url.lastIndexOf("/");
        int end = url.length();

        // Trailing slashes are stripped by recursion: "h/a/b.zip/" recurses on "h/a/b.zip" and
        // gives "b.zip"; a lone "/" recurses on an empty string and gives null.
        if (start == end - 1) {
            return parseFileNameFromUrl(url.substring(0, start));
        }

        name = url.substring(start + 1, end);
        LogTool.LogE_DEBUG(TAG, "parseFileNameFromUrl--->" + name);

        return name;
    }

}
