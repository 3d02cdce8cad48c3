/*
 * Decodes camera preview frames given as YUV bytes, using one MultiFormatReader that lives as long
 * as the view and is configured with QrDecoder's shared hints. decodeYuv overrides the superclass
 * method and returns the decoded text, or null when nothing is found or decoding throws.
 */
package com.minofen.finance.thirdPart.qrcode.zxing;

import android.content.Context;
import android.util.AttributeSet;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.minofen.finance.thirdPart.qrcode.core.QrScannerView;

public class ZXingView extends QrScannerView {

    private MultiFormatReader reader;

    public ZXingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZXingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initReader();
    }

    private void initReader() {
        // Setup hints
        reader = new MultiFormatReader();
        // Hints are set once here because decodeWithState reuses the reader's stored hints instead
        // of taking them per call.
        reader.setHints(QrDecoder.decodeHints);
    }

    @Override
    public String decodeYuv(byte[] data, int width, int height) {
        Result rawResult = null;
        try {
            // Only the first width*height bytes, the luminance plane, are read; the crop covers
            // the whole frame, and false means no horizontal flip.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            rawResult = reader.decodeWithState(bitmap);
        } catch (Exception ex) {
            // do nothing
        } finally {
            // reset runs after every frame, whether decoding succeeded or failed, so each frame
            // starts with clean reader state.
            reader.reset();
        }
        return rawResult != null ? rawResult.getText() : null;
    }

}
