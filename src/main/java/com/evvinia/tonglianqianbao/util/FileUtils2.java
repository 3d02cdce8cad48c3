package com.evvinia.tonglianqianbao.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Picture files for the photo pickers: a new camera file, the file path behind a picked Uri, and
 * bitmaps decoded small enough for upload.
 */
public class FileUtils2 {
    private static final int MAX_SIDE = 1024;

    /** A new jpg name in the app's picture folder (the caller creates the file). */
    public static File createImageFile(Context context) {
        File dir = context.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
        if (dir == null) dir = context.getFilesDir();
        if (!dir.exists()) dir.mkdirs();
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    /** The file path of a file:// or content:// Uri, or null when it has none. */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) return null;
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) return uri.getPath();
        return queryImagePath(context, uri);
    }

    /** The MediaStore data column of a content Uri, or null. */
    public static String queryImagePath(Context context, Uri uri) {
        String result = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                if (index > -1) result = cursor.getString(index);
            }
        } catch (RuntimeException e) {
            result = null;
        } finally {
            if (cursor != null) cursor.close();
        }
        return result;
    }

    /** Decode options that shrink the picture at path to at most MAX_SIDE pixels a side. */
    public static BitmapFactory.Options getDecodeOptions(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, MAX_SIDE);
        options.inJustDecodeBounds = false;
        return options;
    }

    /** The picture at path, decoded with its longer side near reqSize pixels. */
    public static Bitmap decodeSampledBitmap(String path, int reqSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, reqSize);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** A bitmap scaled down to at most MAX_SIDE pixels a side (the same one when already smaller). */
    public static Bitmap compressBitmap(Bitmap bitmap) {
        if (bitmap == null) return null;
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (side <= MAX_SIDE) return bitmap;
        float scale = MAX_SIDE / (float) side;
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }

    private static int sampleSize(BitmapFactory.Options options, int reqSize) {
        int size = 1;
        int side = Math.max(options.outWidth, options.outHeight);
        while (side / (size * 2) >= reqSize) size *= 2;
        return size;
    }
}
