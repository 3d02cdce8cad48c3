/*
 * Decodes a barcode from an Android Bitmap on a background thread and reports the text on the UI
 * thread through a two-method callback. A static hint map, filled once when the class loads, lists
 * seventeen barcode formats and a UTF-8 character set, and ZXingView reuses the same map for
 * camera frames. The bitmap's pixels are copied into an int array, wrapped as a luminance source,
 * binarized, and passed to a new MultiFormatReader. Any decode failure becomes a null result,
 * which the callback receives as empty.
 */
package com.minofen.finance.thirdPart.qrcode.zxing;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class QrDecoder {

    /**
     * Public and shared: this class and ZXingView both hand this map to MultiFormatReader, so a
     * change here alters decoding in both paths.
     */
    public static final Map<DecodeHintType, Object> decodeHints = new EnumMap<>(DecodeHintType.class);

    static {
        // Barcode formats
        List<BarcodeFormat> formats = new ArrayList<>();
        formats.add(BarcodeFormat.AZTEC);
        formats.add(BarcodeFormat.CODABAR);
        formats.add(BarcodeFormat.CODE_39);
        formats.add(BarcodeFormat.CODE_93);
        formats.add(BarcodeFormat.CODE_128);
        formats.add(BarcodeFormat.DATA_MATRIX);
        formats.add(BarcodeFormat.EAN_8);
        formats.add(BarcodeFormat.EAN_13);
        formats.add(BarcodeFormat.ITF);
        formats.add(BarcodeFormat.MAXICODE);
        formats.add(BarcodeFormat.PDF_417);
        formats.add(BarcodeFormat.QR_CODE);
        formats.add(BarcodeFormat.RSS_14);
        formats.add(BarcodeFormat.RSS_EXPANDED);
        formats.add(BarcodeFormat.UPC_A);
        formats.add(BarcodeFormat.UPC_E);
        formats.add(BarcodeFormat.UPC_EAN_EXTENSION);
        // The reader tries only the formats in this list.
        decodeHints.put(DecodeHintType.POSSIBLE_FORMATS, formats);

        // Format char set
        decodeHints.put(DecodeHintType.CHARACTER_SET, "utf-8");
    }

    public interface DecodeCallback {
        void onSuccess(String result);
        void onEmpty();
    }

    /**
     * Pixel copying and decoding run in the AsyncTask's background step, and the callback fires
     * once from onPostExecute, which AsyncTask runs on the main thread; the bitmap must still be
     * readable when the background step starts.
     */
    public static void decodeBitmapAsync(final Bitmap bitmap, final DecodeCallback callback) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String rawResult = null;
                try {
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    // Stride equals width, so pixel (x, y) lands at index y*width + x; for
                    // example, a 640x480 bitmap fills 307,200 entries.
                    int[] pixels = new int[width * height];
                    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                    RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
                    BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
                    // decode throws when no barcode is found, and the catch below turns that and
                    // any other exception into a null result.
                    rawResult = new MultiFormatReader().decode(binaryBitmap, QrDecoder.decodeHints).getText();
                } catch (Exception ignored) {
                    // Do nothing.
                }
                return rawResult;
            }

            @Override
            protected void onPostExecute(String s) {
                deliver(s);
            }

            private void deliver(String result) {
                // With a null callback the decode still runs, but nothing is notified.
                if (callback != null) {
                    // isEmpty covers both null (a failed decode) and an empty decoded string, so
                    // both go to onEmpty.
                    if (TextUtils.isEmpty(result)) {
                        callback.onEmpty();
                    } else {
                        callback.onSuccess(result);
                    }
                }
            }
        }.execute();
    }

}
