/*
 * Owns one Camera and a SurfaceView. startCamera opens the camera and starts the preview,
 * startSpot turns on frame delivery, and each frame goes to an AsyncTask that runs the subclass's
 * decodeYuv in the background. The decoding flag keeps only one frame in work and drops frames
 * that arrive meanwhile. spotting is cleared on the first success, so the delegate hears one
 * result. stopCamera, which also runs when the view leaves its window, releases the camera.
 */
package com.minofen.finance.thirdPart.qrcode.core;

import android.content.Context;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

/**
 * Camera preview that hands preview frames to decodeYuv, one at a time, until a code is read;
 * the decoded text goes to the Delegate on the main thread.
 */
public abstract class QrScannerView extends FrameLayout implements Camera.PreviewCallback, SurfaceHolder.Callback {

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();
    }

    private final SurfaceView preview;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Camera camera;
    private Delegate delegate;
    /**
     * True while frames should be decoded; startSpot sets it, and stopCamera or the first success
     * clears it.
     */
    private boolean spotting;
    /**
     * True while a decode task is running; frames that arrive during that time are dropped.
     */
    private boolean decoding;

    public QrScannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        preview = new SurfaceView(context);
        preview.getHolder().addCallback(this);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /** Returns the text of the code found in an NV21 frame, or null. */
    public abstract String decodeYuv(byte[] data, int width, int height);

    public void startCamera() {
        // A second call while the camera is open does nothing, so the camera is never opened
        // twice.
        if (camera != null) {
            return;
        }
        try {
            // Camera.open can throw when the camera is busy or access is denied, and it returns
            // null when there is no back camera; both cases end in the delegate's error callback.
            camera = Camera.open();
        } catch (Exception e) {
            camera = null;
        }
        if (camera == null) {
            if (delegate != null) {
                delegate.onScanQRCodeOpenCameraError();
            }
            return;
        }
        // Rotates only the on-screen preview by 90° for portrait; the frame bytes stay in the
        // sensor's orientation.
        camera.setDisplayOrientation(90);
        startPreview();
    }

    public void stopCamera() {
        spotting = false;
        if (camera != null) {
            // The callback is removed before release, so no frame is delivered from a released
            // camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void startSpot() {
        spotting = true;
        if (camera != null) {
            // If the camera isn't open yet, startPreview attaches the callback later because
            // spotting is already true.
            camera.setPreviewCallback(this);
        }
    }

    private void startPreview() {
        try {
            // Fails if the surface isn't ready yet; surfaceCreated calls startPreview again once
            // it is.
            camera.setPreviewDisplay(preview.getHolder());
        } catch (Exception ignored) {
            // the preview shows once the surface exists
        }
        camera.startPreview();
        if (spotting) {
            camera.setPreviewCallback(this);
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        // Drops frames while not spotting or while the previous frame is still decoding.
        if (!spotting || decoding || data == null || cam == null) {
            return;
        }
        // The size is read here rather than in the task, so the camera is not touched from the
        // background thread.
        final Camera.Size size = cam.getParameters().getPreviewSize();
        decoding = true;
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return decodeYuv(data, size.width, size.height);
            }

            @Override
            protected void onPostExecute(final String result) {
                // onPostExecute runs on the main thread; clearing decoding here lets the next
                // frame in.
                decoding = false;
                // Checks spotting again because stopCamera may have run during the decode, so a
                // late result is not delivered.
                if (spotting && result != null && delegate != null) {
                    spotting = false;
                    delegate.onScanQRCodeSuccess(result);
                }
            }
        }.execute();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Restarts the preview on the new surface when the camera was opened before the surface
        // existed.
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releases the camera even if the owner never called stopCamera.
        stopCamera();
        super.onDetachedFromWindow();
    }
}
