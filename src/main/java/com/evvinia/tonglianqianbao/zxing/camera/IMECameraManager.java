/*
 * Keeps one instance per process, created by init from the application context and fetched by get,
 * which returns null until init has run. The caller opens the camera on a surface and starts the
 * preview. It then asks for single frames and autofocus cycles, whose results arrive as Handler
 * messages, and finally stops and closes. Every camera method is synchronized on the instance, so
 * calls from different threads do not interleave. Frame and focus requests made while no preview
 * runs are ignored.
 */
package com.evvinia.tonglianqianbao.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The back camera for QR scanning: opens it on a preview surface, hands preview frames and
 * autofocus results to a handler, and switches the torch.
 */
public class IMECameraManager {
    /**
     * Null until init runs.
     */
    private static IMECameraManager cameraManager;

    private final Context context;
    private Camera camera;
    private boolean previewing;
    private Handler previewHandler;
    private int previewMessage;

    public static void init(Context context) {
        // Keeps the application context so the instance never holds an activity; any call after
        // the first is ignored.
        if (cameraManager == null) cameraManager = new IMECameraManager(context.getApplicationContext());
    }

    public static IMECameraManager get() {
        return cameraManager;
    }

    private IMECameraManager(Context context) {
        this.context = context;
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            // Camera.open() opens the first back-facing camera and returns null when there is
            // none.
            camera = Camera.open();
            if (camera == null) throw new IOException("no camera");
            // Rotates only the on-screen preview for portrait; the frame bytes handed to callbacks
            // are not rotated.
            camera.setDisplayOrientation(90);
        }
        // Runs on every call, so an already open camera can be attached to a new surface.
        camera.setPreviewDisplay(holder);
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            // Stops the preview first, which also drops pending callbacks, before releasing the
            // camera.
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            // The flag keeps a second start from reaching the camera.
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            // Clears callbacks before stopping. Nulling previewHandler also makes a frame that
            // still arrives get dropped, because the callback reads that field.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            previewHandler = null;
            previewing = false;
        }
    }

    /** One preview frame goes to handler as message (obj = the YUV bytes, arg1/arg2 = width/height). */
    public synchronized void requestPreviewFrame(Handler handler, int message) {
        if (camera == null || !previewing) return;
        // Stored in fields rather than captured, so stopPreview can cancel delivery. A second
        // request before a frame arrives also redirects the first callback.
        previewHandler = handler;
        previewMessage = message;
        camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera cam) {
                // The size comes from the current parameters and travels as arg1/arg2; for
                // example, 1280x720 gives arg1 1280 and arg2 720.
                Camera.Size size = cam.getParameters().getPreviewSize();
                Handler h = previewHandler;
                if (h != null && size != null) {
                    h.obtainMessage(previewMessage, size.width, size.height, data).sendToTarget();
                }
            }
        });
    }

    public synchronized void requestAutoFocus(final Handler handler, final int message) {
        if (camera == null || !previewing) return;
        try {
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera cam) {
                    // The result arrives 1.5 s later with a Boolean success as obj. It is sent
                    // even after stopPreview, because the handler is captured here.
                    handler.sendMessageDelayed(handler.obtainMessage(message, success), 1500L);
                }
            });
        } catch (RuntimeException e) {
            // focus unsupported: frames still decode
        }
    }

    public synchronized void openLight() {
        // Holds the instance lock while setFlash reads and writes the parameters.
        setFlash(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public synchronized void offLight() {
        setFlash(Camera.Parameters.FLASH_MODE_OFF);
    }

    private void setFlash(String mode) {
        // Without an open camera, torch requests do nothing.
        if (camera == null) return;
        try {
            Camera.Parameters parameters = camera.getParameters();
            // setParameters throws a RuntimeException for a mode the device lacks; it is caught
            // below.
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            // no torch on this device
        }
    }

    /** The square in the middle of the screen where the code is looked for, in screen pixels. */
    public Rect getFramingRect() {
        Point screen = new Point(context.getResources().getDisplayMetrics().widthPixels,
                context.getResources().getDisplayMetrics().heightPixels);
        // Takes 3/5 of the shorter screen side. For example, 1080x1920 gives side 648, left 216
        // and top (1920 - 648) / 3 = 424. The top uses a third of the leftover height, so the
        // square sits above centre.
        int side = Math.min(screen.x, screen.y) * 3 / 5;
        int left = (screen.x - side) / 2;
        int top = (screen.y - side) / 3;
        return new Rect(left, top, left + side, top + side);
    }
}
