package com.zaltevio.camerasdk;

import android.hardware.Camera;

/**
 * Types the camera module hands to its users: the open camera and the shutter callback.
 */
public class CameraManager {

    /** Receives the JPEG of a taken picture. */
    public interface CameraPictureCallback {
        void onPictureTaken(byte[] data, CameraProxy camera);
    }

    /** The open camera a picture came from. */
    public static class CameraProxy {
        private final Camera camera;

        CameraProxy(Camera camera) {
            this.camera = camera;
        }

        public Camera getCamera() {
            return camera;
        }
    }
}
