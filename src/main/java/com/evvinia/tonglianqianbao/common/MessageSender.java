/*
 * Renders a QR code for a text on a new background thread, then posts the outcome to the main
 * thread, where the registered callback gets the bitmap or a failure. The callback field is read
 * only at delivery time, so a callback set after generateQrCode still receives the result.
 */
package com.evvinia.tonglianqianbao.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.evvinia.tonglianqianbao.util.BarcodeBitmapUtils;

/**
 * Makes the QR code of a text (a card, an invitation link) off the UI thread and hands it back on the main thread.
 */
public class MessageSender {

    public interface QRCodeCallback {
        void onQrCodeGenerated(Bitmap bitmap);

        void onFailure();
    }

    private QRCodeCallback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public MessageSender(Context context) {
    }

    public void setQrCodeCallback(QRCodeCallback callback) {
        this.callback = callback;
    }

    public void generateQrCode(final String text, Context context) {
        // Each call starts its own thread, and calls are neither queued nor cancelled, so
        // overlapping calls each deliver their own result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap;
                try {
                    bitmap = BarcodeBitmapUtils.createQrCode(text);
                } catch (Exception e) {
                    bitmap = null;
                }
                final Bitmap result = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) return;
                        // An exception during rendering and a null bitmap both end up here as
                        // onFailure.
                        if (result == null) callback.onFailure();
                        else callback.onQrCodeGenerated(result);
                    }
                });
            }
        }, "MessageSender").start();
    }
}
