package dalravex.idcard;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;

/**
 * The camera side of the recognition screens: the back camera's preview frames go to
 * {@link #recognize(byte[], int, int)} until it reads a card, then the camera stops. A subclass shows
 * the preview by handing its TextureView this listener.
 */
public abstract class CameraRecoActivity extends Activity implements Camera.PreviewCallback, TextureView.SurfaceTextureListener {
    private Camera camera;
    private Camera.Size size;

    /** Reads one NV21 frame; true when a card was read (the camera then stops). */
    protected abstract boolean recognize(byte[] frame, int width, int height);

    protected int id(String type, String name) {
        return ResourceUtil.getIdentifier(getPackageName(), type, name);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            camera = Camera.open(0);
            size = camera.getParameters().getPreviewSize();
            camera.setDisplayOrientation(90);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (RuntimeException e) {
            camera = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopCamera();
    }

    private void stopCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (recognize(data, size.width, size.height)) {
            stopCamera();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (camera != null) {
            try {
                camera.setPreviewTexture(surface);
            } catch (Exception ignored) {
                // frames still come without a visible preview
            }
        }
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
