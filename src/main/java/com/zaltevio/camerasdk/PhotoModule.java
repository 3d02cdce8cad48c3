package com.zaltevio.camerasdk;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Still picture capture: a camera preview inside the given container and a shutter that hands the
 * JPEG to the raw data callback. The host's intent may carry "android.intent.extras.CAMERA_FACING"
 * (camera id), "max-picture-size" (longest picture side) and "target-preview-ratio".
 */
public class PhotoModule implements TextureView.SurfaceTextureListener {
    private Activity activity;
    private TextureView preview;
    private Camera camera;
    private boolean planeMode;
    private boolean flashOn;
    private boolean started;
    private CameraManager.CameraPictureCallback callback;

    public void init(Activity activity, View container) {
        this.activity = activity;
        if (container instanceof TextureView) {
            preview = (TextureView) container;
        } else {
            preview = new TextureView(activity);
            ((ViewGroup) container).addView(preview, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        preview.setSurfaceTextureListener(this);
    }

    /** planeMode focuses once on a flat object such as a card; flashOn keeps the torch lit. */
    public void setPlaneMode(boolean planeMode, boolean flashOn) {
        this.planeMode = planeMode;
        this.flashOn = flashOn;
    }

    public void setShutterRawDataCallback(CameraManager.CameraPictureCallback callback) {
        this.callback = callback;
    }

    public void onStart() {
        started = true;
    }

    public void onResume() {
        if (camera != null || activity == null) {
            return;
        }
        try {
            camera = Camera.open(activity.getIntent().getIntExtra("android.intent.extras.CAMERA_FACING", 0));
        } catch (RuntimeException e) {
            camera = null;
            return;
        }
        Camera.Parameters p = camera.getParameters();
        float ratio = activity.getIntent().getFloatExtra("target-preview-ratio", 4f / 3f);
        Camera.Size size = nearest(p.getSupportedPreviewSizes(), ratio, Integer.MAX_VALUE);
        if (size != null) {
            p.setPreviewSize(size.width, size.height);
        }
        Camera.Size picture = nearest(p.getSupportedPictureSizes(), ratio,
                activity.getIntent().getIntExtra("max-picture-size", Integer.MAX_VALUE));
        if (picture != null) {
            p.setPictureSize(picture.width, picture.height);
        }
        List<String> focus = p.getSupportedFocusModes();
        String mode = planeMode ? Camera.Parameters.FOCUS_MODE_AUTO : Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
        if (focus != null && focus.contains(mode)) {
            p.setFocusMode(mode);
        }
        if (flashOn && p.getSupportedFlashModes() != null && p.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        }
        camera.setParameters(p);
        camera.setDisplayOrientation(90);
        startPreview();
    }

    // the largest size within maxSide whose ratio is nearest the target
    private static Camera.Size nearest(List<Camera.Size> sizes, float ratio, int maxSide) {
        Camera.Size best = null;
        if (sizes == null) {
            return null;
        }
        for (Camera.Size s : sizes) {
            if (Math.max(s.width, s.height) > maxSide) {
                continue;
            }
            float d = Math.abs(s.width / (float) s.height - ratio);
            float bd = best == null ? Float.MAX_VALUE : Math.abs(best.width / (float) best.height - ratio);
            if (d < bd - 0.01f || (Math.abs(d - bd) <= 0.01f && s.width > best.width)) {
                best = s;
            }
        }
        return best;
    }

    private void startPreview() {
        if (camera == null || !started) {
            return;
        }
        if (preview.isAvailable()) {
            try {
                camera.setPreviewTexture(preview.getSurfaceTexture());
            } catch (Exception ignored) {
                // the preview shows once the texture exists
            }
        }
        camera.startPreview();
    }

    public void onPause() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void onStop() {
        started = false;
        onPause();
    }

    public void onDestory() {
        onStop();
        callback = null;
        activity = null;
    }

    public void autoFocus() {
        if (camera != null) {
            try {
                camera.autoFocus(null);
            } catch (RuntimeException ignored) {
                // focusing is best effort
            }
        }
    }

    /** The on-screen preview's size in pixels. */
    public Point getPreviewSize() {
        return new Point(preview.getWidth(), preview.getHeight());
    }

    public void captureWithCallBack() {
        captureWithCallBack(true);
    }

    /** Takes a picture, after focusing when asked; the JPEG goes to the raw data callback. */
    public void captureWithCallBack(boolean focusFirst) {
        if (camera == null) {
            throw new IllegalStateException("camera not open");
        }
        final Camera.PictureCallback jpeg = new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                if (callback != null) {
                    callback.onPictureTaken(data, new CameraManager.CameraProxy(cam));
                }
                if (camera != null) {
                    camera.startPreview();
                }
            }
        };
        if (focusFirst) {
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera cam) {
                    cam.takePicture(null, null, jpeg);
                }
            });
        } else {
            camera.takePicture(null, null, jpeg);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        startPreview();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
