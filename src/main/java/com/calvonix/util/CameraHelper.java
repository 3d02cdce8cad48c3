/*
 * Wraps the legacy android.hardware.Camera as a process-wide singleton that holds the open camera,
 * its last parameters and a previewing flag. Callers open the camera, then start preview on a
 * SurfaceTexture. That stops any running preview, applies picture size, preview size and focus
 * settings, and starts the preview again. takePicture captures only while previewing, and release
 * stops and frees the camera.
 */
package com.calvonix.util;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Surface;

import java.io.IOException;

import com.calvonix.app.zxing.camera2.CameraConfigHelper;

public class CameraHelper {

	private static CameraHelper instance;

	private Camera camera;
	private Camera.Parameters parameters;
	private boolean previewing = false;

	public interface CameraOpenCallback {
		void onOpened();
	}

	private CameraHelper() {
	}

	/**
	 * Synchronized so concurrent first calls still create a single instance; the instance methods
	 * themselves are not synchronized.
	 */
	public static synchronized CameraHelper getInstance() {
		if (instance == null) {
			instance = new CameraHelper();
		}
		return instance;
	}

	/**
	 * Opens the default camera and then notifies the callback synchronously on the calling thread.
	 */
	public void open(CameraOpenCallback callback) {
		camera = Camera.open();
		callback.onOpened();
	}

	/**
	 * A running preview is stopped first so the new texture and parameters can be applied; with no
	 * open camera nothing else happens.
	 */
	public void startPreview(SurfaceTexture surface, float previewRate) {
		if (previewing) {
			camera.stopPreview();
			previewing = false;
		}
		if (camera != null) {
			try {
				camera.setPreviewTexture(surface);
			} catch (IOException e) {
				e.printStackTrace();
			}
			configureAndStartPreview(previewRate);
		}
	}

	/**
	 * Setting camera to null makes later startPreview, takePicture and configure calls do nothing
	 * until open is called again.
	 */
	public void release() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
			camera.release();
			camera = null;
		}
	}

	public void takePicture() {
		if (previewing && camera != null) {
			camera.takePicture(null, null, pictureCallback);
		}
	}

	/**
	 * rate is passed to CameraConfigHelper to pick both sizes from the device's supported lists;
	 * all settings go to the camera in one setParameters call before the preview starts.
	 */
	private void configureAndStartPreview(float rate) {
		if (camera != null) {
			parameters = camera.getParameters();
			parameters.setPictureFormat(ImageFormat.JPEG);

			Camera.Size pictureSize = CameraConfigHelper.getInstance()
					.getPictureSize(parameters.getSupportedPictureSizes(), rate, 1000);
			parameters.setPictureSize(pictureSize.width, pictureSize.height);

			Camera.Size previewSize = CameraConfigHelper.getInstance()
					.getPreviewSize(parameters.getSupportedPreviewSizes(), rate, 1000);
			parameters.setPreviewSize(previewSize.width, previewSize.height);

			camera.setDisplayOrientation(0);

			CameraConfigHelper.getInstance().enableContinuousFocus(parameters);

			// When continuous-video focus is supported, it replaces whatever focus mode
			// enableContinuousFocus chose.
			if (parameters.getSupportedFocusModes().contains(
					Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
				parameters
						.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			}

			camera.setParameters(parameters);
			camera.startPreview();
			previewing = true;
		}
	}

	Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
		@Override
		public void onShutter() {
		}
	};

	Camera.PictureCallback noOpPictureCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {

		}
	};

	Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {

			if (data != null) {
				BitmapFactory.decodeByteArray(data, 0,
						data.length);
				// The preview is restarted after each capture and the flag set again, so the
				// previewing check in takePicture allows the next shot.
				CameraHelper.this.camera.stopPreview();
				previewing = false;
			}
			CameraHelper.this.camera.startPreview();
			previewing = true;
		}
	};

	public static int getDisplayRotation(Activity activity) {
		int rotation = activity.getWindowManager().getDefaultDisplay()
				.getRotation();
		// Maps display rotation to degrees, e.g. ROTATION_0 gives 90 and ROTATION_270 gives 180;
		// any other value gives 0.
		switch (rotation) {
		case Surface.ROTATION_0:
			return 90;
		case Surface.ROTATION_90:
			return 0;
		case Surface.ROTATION_180:
			return 270;
		case Surface.ROTATION_270:
			return 180;
		}
		return 0;
	}

}
