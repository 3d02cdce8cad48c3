/*
 * Converts pixel data to JPEG bytes and crops bitmaps through Android's Bitmap API.
 */
package com.zaltevio.face.utilities.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ImageUtil {

    public static byte[] convertARGBDataToJpegByteArray(int[] argb, int width, int height, int quality) {
        // argb needs width*height pixels, row by row; e.g. 640x480 needs 307200 ints.
        return convertBitmapToJPEGByteArray(Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888), quality);
    }

    public static byte[] convertBitmapToJPEGByteArray(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    /** The top-left width x height part of the bitmap. */
    public static Bitmap getSubBitmap(Bitmap bitmap, int width, int height) {
        // The area must lie inside the bitmap, or createBitmap throws.
        return Bitmap.createBitmap(bitmap, 0, 0, width, height);
    }
}
