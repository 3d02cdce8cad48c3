package com.caltevan.bsbandlib.util;

import org.zeroturnaround.zip.ZipUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File helpers for the firmware packages the upgraders unpack.
 */
public class FileUtils {

    /** Deletes a file, or a folder with everything in it. */
    public static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** Unpacks zip into dir (made if missing); false when zip is not a readable archive. */
    public static boolean unzip(File zip, File dir) {
        if (zip == null || !zip.isFile()) {
            return false;
        }
        dir.mkdirs();
        ZipUtil.unpack(zip, dir);
        return true;
    }

    /** The first file named name under dir, searching sub-folders when recursive; null if none. */
    public static File findFile(File dir, String name, boolean recursive) {
        File[] children = dir.listFiles();
        if (children == null) {
            return null;
        }
        for (File child : children) {
            if (child.isFile() && child.getName().equals(name)) {
                return child;
            }
        }
        if (recursive) {
            for (File child : children) {
                File found = child.isDirectory() ? findFile(child, name, true) : null;
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The file's text as UTF-8; null when it can't be read. */
    public static String readString(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** True when the file's MD5 equals md5 (hex, any case). */
    public static boolean verifyMd5(File file, String md5) {
        if (file == null || md5 == null) {
            return false;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            return HexUtils.bytesToHex(digest.digest(), false).equalsIgnoreCase(md5);
        } catch (IOException | NoSuchAlgorithmException e) {
            return false;
        }
    }
}
