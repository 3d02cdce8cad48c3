/*
 * Builds a Code 128 barcode and a QR code of the same text on a background thread. It posts both
 * to the listener on the main thread as one two-element array. The barcode size comes from the
 * screen width, which is read on the calling thread before the work starts. The listener is looked
 * up only when the result is delivered, so one set after generate still receives it.
 */
package com.evvinia.tonglianqianbao.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.evvinia.tonglianqianbao.util.BarcodeBitmapUtils;

/**
 * Makes the pay code pair off the UI thread: {code 128 barcode, QR code} of one text, handed back on the
 * main thread.
 */
public class QrCodeGenerator {

    public interface GenerateListener {
        /** bitmaps[0] the barcode, bitmaps[1] the QR code. */
        void onBitmapsGenerated(Bitmap[] bitmaps);

        void onGenerateFailure();
    }

    private final Context context;
    private GenerateListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public QrCodeGenerator(Context context) {
        this.context = context;
    }

    public void setGenerateListener(GenerateListener listener) {
        this.listener = listener;
    }

    public void generate(final String text, final Activity activity) {
        final int width = activity.getResources().getDisplayMetrics().widthPixels;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap[] result = null;
                try {
                    // The barcode is four fifths of the screen width wide and a quarter of it
                    // high, in integer pixels: a 1080 px screen gives 864 × 270.
                    Bitmap barcode = BarcodeBitmapUtils.createCode128(text, width * 4 / 5, width / 4);
                    Bitmap qrcode = BarcodeBitmapUtils.createQrCode(text);
                    result = new Bitmap[]{barcode, qrcode};
                } catch (Exception e) {
                    result = null;
                }
                final Bitmap[] bitmaps = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) return;
                        if (bitmaps == null) listener.onGenerateFailure();
                        else listener.onBitmapsGenerated(bitmaps);
                    }
                });
            }
        }, "QrCodeGenerator").start();
    }
}
