/*
 * Keeps one shared legacy android.hardware.Camera, opened by id, and gives it a configured preview
 * on a SurfaceHolder until it is released. Callers use openCamera, then startPreview, then
 * stopCamera. startPreview does nothing while camera is null. The public camera field and
 * previewing flag are shared state that these methods and outside callers read and write. Picture
 * and preview sizes are picked by CameraConfigHelper from the supported lists, previewRate and
 * 600.
 */
package com.calvonix.app.zxing.camera;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.calvonix.app.zxing.camera2.CameraConfigHelper;

import java.io.IOException;
import java.util.List;

/**
 * Singleton that holds the opened camera and sets up its preview.
 */
public class CameraManager2 {

	/**
	 * Created on first getInstance call; the static synchronized getter makes concurrent first
	 * calls see one object.
	 */
	private static CameraManager2 instance;

	private int cameraId;

	/** 标识 是否正在预览 **/
	public boolean previewing = false;

	/**
	 * Cached copy, re-read from the camera at the start of startPreview, after setParameters, and
	 * by getParameters.
	 */
	private Camera.Parameters parameters;

	public Camera camera;

	private Activity activity;

	private CameraManager2() {
	}

	public static synchronized CameraManager2 getInstance() {
		if (instance == null) {
			instance = new CameraManager2();
		}
		return instance;
	}

	public static interface CameraOpenListener {
		public void onCameraOpened();
	}

	/**
	 * Opens the camera with the given id and notifies the listener.
	 */
	public void openCamera(CameraOpenListener listener, int cameraId) {
		// Camera.open throws a RuntimeException if the camera cannot be opened; the listener is
		// then not called.
		camera = Camera.open(cameraId);
		if (null != listener) {
			listener.onCameraOpened();
		}
	}

	/**
	 * If a preview is running it is stopped first, because Android requires the preview to be
	 * stopped before its size changes.
	 */
	public void startPreview(SurfaceHolder holder, float previewRate) {
		if (previewing) {
			camera.stopPreview();
			previewing = false;
		}
		{
			if (camera != null) {
				parameters = camera.getParameters();

				List<int[]> r = parameters.getSupportedPreviewFpsRange();
				for (int i = 0; i < r.size(); i++) {
					int[] q = r.get(i);
					for (int j = 0; j < q.length; j++) {
					}
				}

				parameters.setPictureFormat(ImageFormat.JPEG); 
														 
				
				
				 CameraConfigHelper.getInstance().inspectPreviewSizes(parameters);
				 CameraConfigHelper.getInstance().inspectPictureSizes(parameters);
				
				Camera.Size pictureSize = CameraConfigHelper.getInstance()
						.getPictureSize(parameters.getSupportedPictureSizes(), previewRate, 600);
				parameters.setPictureSize(pictureSize.width, pictureSize.height);
				
				Camera.Size previewSize = CameraConfigHelper.getInstance()
						.getPreviewSize(parameters.getSupportedPreviewSizes(), previewRate, 600);
				parameters.setPreviewSize(previewSize.width, previewSize.height);

				// Rotates only the on-screen preview by 90 degrees; frame data delivered to
				// callbacks keeps the sensor orientation.
				camera.setDisplayOrientation(90);
				
				 CameraConfigHelper.getInstance().enableContinuousFocus(parameters);
				/** 连续自动对焦 **/
				List<String> focusModes = parameters.getSupportedFocusModes();
				// This runs after enableContinuousFocus, so the focus mode chosen here wins over any
				// set by the helpers. "continuous-video" is the value of
				// FOCUS_MODE_CONTINUOUS_VIDEO.
				if (focusModes.contains("continuous-video")) {
					parameters
							.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
				}
				// All changes are applied in one call; an unsupported value makes setParameters
				// throw a RuntimeException.
				camera.setParameters(parameters);
				try {
					camera.setPreviewDisplay(holder);
					camera.startPreview();
				} catch (IOException e) {
					// An IOException from setPreviewDisplay is only printed.
					e.printStackTrace();
				}
				previewing = true;

				// Re-read so the cache holds what the camera actually accepted.
				parameters = camera.getParameters();

			}
		}
	}

	/**
	 * Clears the preview callback before stopping, then releases and nulls the camera so
	 * openCamera can open it again; a second call does nothing.
	 */
	public void stopCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
			// 一定要注意的是 创建照相对象 同时也是 摄像机对象 要释放呀
			camera.release();
			camera = null;
		}
	}

	/**
	 * Returns fresh parameters from the open camera, or null when none is open.
	 */
	public Camera.Parameters getParameters() {
		if (camera != null) {
			this.parameters = camera.getParameters();
			return parameters;
		}
		return null;
	}

	public Camera getCamera() {
		return camera;
	}

}
