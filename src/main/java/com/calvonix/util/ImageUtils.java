/*
 * Prepares photos for upload and storage. It downsamples and JPEG-compresses images into Base64
 * strings whose size in whole KB is at most 60, resolves file paths from content or file URIs, and
 * loads bitmaps under a size limit. It also saves bitmaps to disk and rotates them by their EXIF
 * orientation. loadBitmapLimitSize ties the helpers together: calculateInSampleSize picks a sample
 * size from bounds read first, then rotateBitmapByExif applies readExifRotation for the same path.
 */
package com.calvonix.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import com.calvonix.support.AppLogger;

public class ImageUtils {
    public static String compressFileToBase64(String filePath) throws Exception {
        // The first decode reads only the dimensions into options; inJustDecodeBounds is then
        // cleared so the second decode returns pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inJustDecodeBounds = false;

        float realWidth = options.outWidth;
        float realHeight = options.outHeight;
        int scale = 1;
        // Sample size is the rounded ratio of the longer side to 640 for landscape or square
        // images, or to 480 for portrait; e.g. 3264 by 2448 gives rint(5.1) = 5.
        if (realWidth >= realHeight && realWidth > 640) {
            scale = (int) Math.rint(options.outWidth / 640.0F);
        } else if (realWidth < realHeight && realHeight > 480) {
            scale = (int) Math.rint(options.outHeight / 480.0F);
        }

        if (scale <= 0) {
            scale = 1;
        }
        options.inSampleSize = scale;
        Bitmap bmp = BitmapFactory.decodeFile(filePath, options);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        // The first check uses the quality-100 output; after that, quality drops by 5 each pass
        // from 90 until the Base64 size in whole KB is 60 or less, so up to 62463 encoded bytes
        // pass.
        int quality = 90;
        while (Base642.encode(baos.toByteArray()).length / 1024 > 60) {
            baos.reset();
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            quality -= 5;
        }
        AppLogger.logError("照片上传时候的大小--->", Base642.encode(baos.toByteArray()).length / 1024 + "");
        return new String(Base642.encode(baos.toByteArray()), "utf-8");
    }

    /**
     * Returns null for schemes other than content and file, and for a content URI whose query
     * yields no row.
     */
    public static String getFilePath(Context context, Uri uri) {
        String path = null;

        String scheme = uri.getScheme();
        if ("content".equals(scheme)) {
            String[] proj = {MediaStore.Images.Media.DATA};
            // Queries only the MediaStore DATA column, so getString(0) reads the stored file path;
            // the cursor is closed whether or not a row was found.
            Cursor actualImageCursor = context.getContentResolver().query(uri, proj, null, null, null);
            if (null != actualImageCursor && actualImageCursor.moveToFirst()) {
                path = actualImageCursor.getString(0);
            }
            if (null != actualImageCursor) {
                actualImageCursor.close();
            }
        } else if ("file".equals(scheme)) {
            path = uri.getPath();
        }

        return path;
    }

    public static String compressBitmapToBase64(Bitmap bitmap) throws Exception {
        float realWidth = bitmap.getWidth();
        float realHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // Uses the larger factor so the result covers 640 by 480, e.g. 2000 by 1000 gives
        // max(0.32, 0.48) = 0.48, about 960 by 480; smaller images are enlarged.
        float scale = 640 / realWidth;
        float heightScale = 480 / realHeight;
        scale = scale > heightScale ? scale : heightScale;
        matrix.postScale(scale, scale);
        Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, (int) realWidth, (int) realHeight, matrix, true);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        // Same quality loop as compressFileToBase64, stopping once the encoded size is 60 KB or
        // less.
        int quality = 90;
        while (Base642.encode(baos.toByteArray()).length / 1024 > 60) {
            baos.reset();
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            quality -= 5;
        }
        AppLogger.logError("照片上传时候的大小--->", Base642.encode(baos.toByteArray()).length / 1024 + "kb");
        return new String(Base642.encode(baos.toByteArray()), "utf-8");
    }

    /**
     * Returns null for an empty or nonexistent path; a reqsize of 0 or less decodes at full size,
     * otherwise the sample size targets a reqsize square.
     */
    public static Bitmap loadBitmapLimitSize(String srcpath, int reqsize) {
        Bitmap bm = null;
        if (!TextUtils.isEmpty(srcpath) && new File(srcpath).exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            if (reqsize > 0) {
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(srcpath, options);
                options.inJustDecodeBounds = false;
                options.inSampleSize = calculateInSampleSize(options, reqsize, reqsize);
                AppLogger.logError("options.inSampleSize --->", options.inSampleSize + "");
            }
            bm = BitmapFactory.decodeFile(srcpath, options);
            // The result may be a new rotated copy, in which case the decoded bitmap has already
            // been recycled.
            bm = ImageUtils.rotateBitmapByExif(bm, srcpath);
            AppLogger.logDebug("getBitmapFromFileLimitSize压缩后的图片的宽高", "宽==" + options.outWidth + "\t高==" + options.outHeight);
        }
        return bm;
    }
    /**
     * Returns false for a null or recycled bitmap, or when the file cannot be created or opened,
     * or when compress fails; quality is fixed at 80.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path,
                                     Bitmap.CompressFormat format) {
        boolean savesus = false;
        if (bitmap == null || bitmap.isRecycled()) {
            return savesus;
        }
        OutputStream stream = null;
        try {
            File file = new File(path);
            // Missing parent directories are created first so that FileOutputStream can open the
            // path.
            File parent = file.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    return savesus;
                }
            }
            stream = new FileOutputStream(path);
            savesus = bitmap.compress(format, 80, stream);
            return savesus;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the stream on both the success return and the exception
            // path.
            if (null != stream) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return savesus;
    }

    /**
     * Returns 0 when the file cannot be read, has no orientation tag, or uses a flipped or
     * transposed orientation; only the three pure rotations map to degrees.
     */
    public static int readExifRotation(String srcPath) {
        int rotation = 0;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(srcPath);
        } catch (IOException ex) {
        }
        if (exif != null) {
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, -1);
            if (orientation != -1) {
                // We only recognise a subset of orientation tag values.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotation = 90;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotation = 180;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotation = 270;
                        break;
                }
            }
        }
        return rotation;
    }

    /**
     * 对一个bitmap文件进行旋转
     *
     * @param path
     * @return
     */
    public static Bitmap rotateBitmapByExif(Bitmap bitmap, String path) {
        int rotation = readExifRotation(path);
        if (rotation != 0 && bitmap != null) {
            Bitmap dst = null;
            Matrix matrix = new Matrix();
            // Rotates about the center; createBitmap then sizes the output to the rotated bounds,
            // so 90 and 270 swap width and height.
            matrix.setRotate(rotation, bitmap.getWidth() / 2f,
                    bitmap.getHeight() / 2f);
            try {
                dst = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);
                // createBitmap can return the same object, so the source is recycled only when a
                // new bitmap was made; on OutOfMemoryError the unrotated bitmap is returned.
                if (bitmap != dst) {
                    bitmap.recycle();
                    bitmap = dst;
                }
            } catch (OutOfMemoryError e) {
            }
        }
        return bitmap;
    }

    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        AppLogger.logDebug("取得图片的长宽--->  ", "宽--->" + width + "  高--->   " + height);
        int inSampleSize = 1;

        // Ratios are rounded rather than floored and the smaller one wins, e.g. 4000 by 3000
        // against 1000 by 1000 gives rint(3.0) = 3 and rint(4.0) = 4, so 3.
        if (height > reqHeight || width > reqWidth) {
            int heightRatio = (int) Math.rint((float) height / reqHeight);
            int widthRatio = (int) Math.rint((float) width / reqWidth);

            // Choose the smallest ratio as inSampleSize value.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }
}
