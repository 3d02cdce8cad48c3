/*
 * Runs a capture loop across two threads. The constructor sets the reader's hints, starts a worker
 * looper and the camera preview, then asks the camera manager for one preview frame (delivered to
 * the worker as DECODE) and an autofocus callback. The worker decodes the frame and posts
 * DECODE_SUCCEEDED or DECODE_FAILED back to this main-looper handler, which asks for the next
 * frame on failure or stops and reports on success. The running flag gates every new frame or
 * focus request. quitSynchronously clears it, stops the preview and joins the worker.
 */
package com.evvinia.tonglianqianbao.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.evvinia.tonglianqianbao.zxing.camera.IMECameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * Drives scanning for the capture screen: starts the preview, decodes preview frames on a
 * worker thread, and hands a found code to the screen's handleDecode (then stops asking for
 * frames until a new handler is made).
 */
public class IMECaptureActivityHandler extends Handler {

    /** The scanning screen. */
    public interface CaptureCallback {
        void handleDecode(Result result, Bitmap barcode);

        void drawViewfinder();
    }
    /**
     * DECODE is sent to the worker handler; the other three codes come back to this handler on the
     * main looper.
     */
    private static final int DECODE = 1, DECODE_SUCCEEDED = 2, DECODE_FAILED = 3, AUTO_FOCUS = 4;

    private final CaptureCallback activity;
    private final HandlerThread decodeThread = new HandlerThread("qr-decode");
    private final Handler decodeHandler;
    /**
     * After setHints in the constructor, the reader is used only by decode on the worker looper,
     * which handles one frame at a time.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private boolean running = true;

    public IMECaptureActivityHandler(CaptureCallback activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        super(Looper.getMainLooper());
        this.activity = activity;
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // With no format list, no POSSIBLE_FORMATS hint is set, so the reader tries every format
        // it supports.
        if (decodeFormats != null && !decodeFormats.isEmpty()) hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        if (characterSet != null) hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        reader.setHints(hints);
        // The thread must be started before getLooper, which waits until the looper exists.
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == DECODE) decode((byte[]) message.obj, message.arg1, message.arg2);
            }
        };
        IMECameraManager.get().startPreview();
        // Starts the loop with one frame request; after that, each DECODE_FAILED asks for the next
        // frame.
        requestFrame();
    }

    private void requestFrame() {
        if (!running) return;
        // The worker's handleMessage reads obj as the frame bytes and arg1, arg2 as width and
        // height, so the camera manager's message must use that layout.
        IMECameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
        IMECameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
        activity.drawViewfinder();
    }

    private void decode(byte[] data, int width, int height) {
        Result result = null;
        try {
            // Uses the whole frame (offset 0,0, full width and height) without mirroring, so the
            // luminance plane must be at least width×height bytes; a 1280×720 frame needs 921600.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (Exception e) {
            result = null;
        } finally {
            // Clears the reader's per-decode state whether or not a code was found.
            reader.reset();
        }
        // These messages run on the main thread because this handler was built on the main looper.
        if (result != null) obtainMessage(DECODE_SUCCEEDED, result).sendToTarget();
        else obtainMessage(DECODE_FAILED).sendToTarget();
    }

    @Override
    public void handleMessage(Message message) {
        // Drops messages that arrive after a success or after quitSynchronously, so no new frame
        // or focus request is made.
        if (!running) return;
        switch (message.what) {
            case DECODE_SUCCEEDED:
                // Cleared before the callback, so a pending AUTO_FOCUS or a late result is ignored
                // while handleDecode runs.
                running = false;
                // No image of the frame is kept, so the barcode argument is always null.
                activity.handleDecode((Result) message.obj, (Bitmap) null);
                break;
            case DECODE_FAILED:
                // Only a new frame is requested here; unlike requestFrame, this path does not
                // redraw the viewfinder.
                IMECameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
                break;
            case AUTO_FOCUS:
                // Re-arms autofocus each time the camera reports back, so focusing keeps cycling
                // while scanning runs.
                IMECameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
                break;
            default:
                break;
        }
    }

    public void quitSynchronously() {
        // Cleared first, so any decode result still on its way is dropped by handleMessage.
        running = false;
        IMECameraManager.get().stopPreview();
        decodeThread.quit();
        try {
            // Waits at most 500 ms for a decode in progress; a longer one lets the thread end on
            // its own afterwards.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see it.
            Thread.currentThread().interrupt();
        }
        // Drops result and focus messages already queued on the main looper.
        removeCallbacksAndMessages(null);
    }
}
