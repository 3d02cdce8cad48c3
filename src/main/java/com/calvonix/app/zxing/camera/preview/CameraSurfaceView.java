/*
 * Shows the camera preview of the shared CameraManager2. The surface callbacks attach the
 * already-opened camera when the surface is created and start or stop the preview on each size
 * change. openCamera must run before the surface exists.
 */
package com.calvonix.app.zxing.camera.preview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.calvonix.app.zxing.camera.CameraManager2;
import com.calvonix.support.AppLogger;

import java.io.IOException;

public class CameraSurfaceView extends SurfaceView implements
		SurfaceHolder.Callback {

	SurfaceHolder holder;

	CameraManager2 cameraManager;

	Camera camera;

	public CameraSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		holder = getHolder();
		holder.setFormat(PixelFormat.TRANSPARENT);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// Registers this view for its own surface lifecycle callbacks.
		holder.addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		AppLogger.logDebug("CameraSurfaceView--->","surfaceCreated...");

		// Returns null if openCamera has not run yet, and the next line then throws.
		camera = CameraManager2.getInstance().getCamera();

		 try {
			camera.setPreviewDisplay(this.holder);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		AppLogger.logDebug("CameraSurfaceView--->","surfaceChanged...");
		/** 开始预览，若已在预览则停止预览 **/
		CameraManager2.getInstance().startPreview(this.holder, 1.333F);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Leaves the camera open; stopping and releasing it happens only in
		// CameraManager2.stopCamera.
		AppLogger.logDebug("CameraSurfaceView--->","surfaceDestroyed...");

	}

	public SurfaceHolder getSurfaceHolder() {
		return holder;
	}

}
