/*
 * Runs a landscape camera screen that opens the chosen camera once the preview surface has a size.
 * A tap autofocuses and takes a picture, and the JPEG is processed off the UI thread into a
 * downsampled, recompressed and rotated bitmap stored in the static capturedBitmap. Commit returns
 * RESULT_OK so the caller can read capturedBitmap, and retake restarts the preview. The capturing
 * flag blocks a second shot from the tap until processing ends or autofocus fails. The camera is
 * released when the surface is destroyed or the activity is destroyed.
 */
package com.evvinia.tonglianqianbao.activity.kpinvoice;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class KpTakePhotoActivity extends BaseActivity implements
		SurfaceHolder.Callback, OnClickListener, OnTouchListener {
	public static final String TAKE_PHOTO_FACE_KEY = "takePhotoFace";
	// 加载相机参数
	private Camera camera;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private CheckBox flashCheckBox;

	private ImageView backButton, commitButton, takePhotoButton, retakeButton,
			frameHintView;

	// 提示语
	private TextView hintText;

	/**
	 * Static and set by the launching screen; setUpViews reads it to show the hint text and the
	 * frame overlay.
	 */
	static public Boolean showHint = false;

	/**
	 * -1 means no camera has been chosen; surfaceChanged opens a camera only when this is set.
	 */
	private int cameraId = -1 ;
	private int frontCameraId = -1 ;
	private int backCameraId = -1;

	@Override
	public void initContentView() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.activity_kp_take_photos);
	}

	@Override
	public void setUpViews() {
		backButton = findViewById(R.id.iv_back);
		backButton.setOnClickListener(this);
		hintText = findViewById(R.id.tv_invoice_photo_hint);
		frameHintView = findViewById(R.id.iv_hint_kp_frame);
		if (showHint) {
			hintText.setVisibility(View.VISIBLE);
			frameHintView.setVisibility(View.VISIBLE);
		}
		takePhotoButton = findViewById(R.id.iv_take_photos);
		retakeButton = findViewById(R.id.iv_re_take_photos);
		commitButton = findViewById(R.id.iv_commit);
		flashCheckBox = findViewById(R.id.cb_flash_light);
		surfaceView = findViewById(R.id.sv_take_photos);
		retakeButton.setOnClickListener(this);
		takePhotoButton.setOnClickListener(this);
		commitButton.setOnClickListener(this);
		flashCheckBox.setOnClickListener(this);
		surfaceView.setOnTouchListener(this);
		initCameraIds();
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * Records the last front-facing index and makes the last back-facing index the active camera.
	 * For example, with camera 0 facing back and camera 1 facing front, cameraId is 0 and
	 * frontCameraId is 1.
	 */
	private void initCameraIds() {
		CameraInfo camInfo = new CameraInfo();
		int numberOfCameras = Camera.getNumberOfCameras();
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.getCameraInfo(i, camInfo);
			if (camInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
				frontCameraId = i;
			} else if (camInfo.facing == CameraInfo.CAMERA_FACING_BACK) {
				backCameraId = i;
				cameraId = backCameraId;
			}
		}
		if (cameraId == -1 && backCameraId != -1) {
			cameraId = backCameraId;
		}
	}

	/**
	 * Camera.open() without an id tries the first back-facing camera and returns null if there is
	 * none; the result is true only when it opened, and the camera is released right away.
	 */
	public static boolean isCameraAvailable() {
		boolean hasCamera = true;
		boolean hasAccessed = true;
		Camera camera = null;
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			hasAccessed = false;
		}
		if (camera != null) {
			hasCamera = true;
			if (hasAccessed) {
				camera.release();
			}
		} else {
			hasCamera = false;
		}
		return hasCamera;
	}

	/**
	 * Turns the torch off if it is already on or the box is unchecked; otherwise it switches to
	 * torch mode. Checking the box while the mode is off therefore lights the torch.
	 */
	private void setFlash(boolean checked) {
		if (camera != null) {
			Camera.Parameters parameters = camera.getParameters();
			if (Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode())
					|| !checked) {
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			} else {
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			}
			camera.setParameters(parameters);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.cb_flash_light:
			setFlash(flashCheckBox.isChecked());
			break;
		case R.id.iv_take_photos:
			takePhoto();
			break;
		case R.id.iv_commit:
			// The Intent only gives the caller a non-null data object for its check; the photo
			// itself stays in capturedBitmap.
			setResult(RESULT_OK, new Intent(this, AddKpCompanyActivity.class));
			finish();
			break;
		case R.id.iv_re_take_photos:
			// Swaps the buttons back to take-photo mode and restarts the preview that
			// PhotoProcessTask stopped.
			commitButton.setVisibility(View.INVISIBLE);
			takePhotoButton.setVisibility(View.VISIBLE);
			retakeButton.setVisibility(View.INVISIBLE);
			camera.startPreview();
			break;
		default:
			break;
		}
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves touch events unconsumed.
		return false;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// The camera is opened lazily on the first size change and reopened after surfaceDestroyed
		// has released it. The flash checkbox is enabled only when the camera reports a non-empty
		// flash mode, and on a preview IOException the camera is released and cleared.
		if (camera == null && cameraId != -1) {
			try {
				camera = Camera.open(cameraId);
			} catch (RuntimeException e) {
				Log.w("TakePhotosActivity", e);
				Toast.makeText(this, "Camera unavailable", Toast.LENGTH_SHORT).show();
				return;
			}
			if (camera.getParameters().getFlashMode() != null && !"".equals(camera.getParameters().getFlashMode())) {
				flashCheckBox.setEnabled(true);
			} else {
				flashCheckBox.setEnabled(false);
			}
			try {
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			} catch (IOException e) {
				e.printStackTrace();
				camera.release();
				camera = null;
				Toast.makeText(this, "Camera unavailable", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Resets capturing so a new camera can shoot again after the surface returns.
		if (camera != null) {
			capturing = false;
			camera.stopPreview();
			camera.release();
			camera = null;
			surfaceView = null;
		}
	}

	@Override
	protected void onDestroy() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
			surfaceHolder = null;
			surfaceView = null;
		}
		super.onDestroy();
	}

	/**
	 * Static hand-off to KpResultActivity, which saves it to a file and recycles it.
	 */
	public static Bitmap capturedBitmap = null;

	// 建立PictureCallback物件，在其中撰寫當昭片產生時的出來動作
	Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
		// 攝影完成後所要處理的動作都寫在這邊
		public void onPictureTaken(final byte[] data, Camera camera) {
			// AsyncTask.execute must be called on the UI thread, so the task is started through
			// runOnUiThread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new PhotoProcessTask(data).execute("");
				}
			});
		}
	};

	private boolean capturing = false;

	private void takePhoto() {
		// capturing is set before autofocus, and is cleared on focus failure or in onPostExecute,
		// so taps in between do nothing.
		if (camera == null || capturing) {
			return;
		}
		capturing = true;
		camera.autoFocus(new AutoFocusCallback() {
			@Override
			public void onAutoFocus(boolean success, Camera camera) {
				if (success) {
					try {
						Camera.Parameters params = camera.getParameters();
						// Requests an 800x480 picture size; if the camera rejects the parameters,
						// the exception is only logged and the shot proceeds with the current
						// size.
						params.setPictureSize(800, 480);
						camera.setParameters(params);
					} catch (Exception e) {
						Log.w("TakePhotosActivity", e.getMessage());
					}
					camera.takePicture(null, null, pictureCallback);
				} else {
					capturing = false;
				}
			}
		});
	}

	/**
	 * Re-encodes as JPEG while the output exceeds 150 KB, lowering quality by 10 each pass; the
	 * first pass in the loop still uses 100. For example, if 100 and 90 are too big and 80 fits,
	 * the loop exits with options at 70, and the 80-quality bytes are decoded back into a bitmap.
	 */
	private Bitmap compressBitmap(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 100;
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		while (baos.toByteArray().length / 1024 > 150) {
			baos.reset();
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
			options -= 10;
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		return BitmapFactory.decodeStream(isBm, null, null);
	}

	/**
	 * Encodes at quality 100, or at 50 when that exceeds 1024 KB, then decodes only the bounds to
	 * read the size. A wider image is scaled by width/800 and a taller one by height/480; for
	 * example, 1600x1200 gives inSampleSize 2, and 800x480 gives 1. The decoder rounds a
	 * non-power-of-two sample size down to a power of two.
	 */
	private Bitmap downsampleBitmap(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		if ((baos.toByteArray().length / 1024) > 1024) {// 判断如果图片大于1M,进行压缩避免在生成图片（BitmapFactory.decodeStream）时溢出
			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, 50, baos);// 这里压缩50%，把压缩后的数据存放到baos中
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
		newOpts.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 800f;// 800px的图片
		float ww = 480f;
		int be = 1;// be=1表示不缩放
		if (w > h && w > hh) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / hh);
		} else if (w < h && h > ww) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / ww);
		}
		if (be <= 0) be = 1;
		newOpts.inSampleSize = be;// 设置缩放比例
		// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		isBm = new ByteArrayInputStream(baos.toByteArray());
		bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
		bitmap = compressBitmap(bitmap);
		return bitmap;
	}

	private Bitmap rotateBitmap(Bitmap toTransform, float angle) {
		int inWidth = toTransform.getWidth();
		int inHeight = toTransform.getHeight();
		// The output has swapped width and height; the rotated copy is drawn scaled to fill it, so
		// an 800x480 input gives a 480x800 result.
		Bitmap result = Bitmap.createBitmap(inHeight, inWidth,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		Bitmap rotateBitmap = Bitmap.createBitmap(toTransform, 0, 0, inWidth,
				inHeight, matrix, true);
		canvas.drawBitmap(rotateBitmap, new Rect(0, 0, rotateBitmap.getWidth(),
				rotateBitmap.getHeight()), new Rect(0, 0, inHeight, inWidth),
				null);
		return result;
	}

	/**
	 * onPreExecute, on the UI thread, shows the dialog and stops the preview; doInBackground
	 * builds capturedBitmap; onPostExecute re-enables shooting and shows the commit and retake
	 * buttons.
	 */
	class PhotoProcessTask extends AsyncTask<String, Long, String> {
		private byte[] photoData = null;

		public PhotoProcessTask(byte[] data) {
			photoData = data;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
			camera.stopPreview();// 立即停止取景
		}

		@Override
		protected String doInBackground(String... params) {
			// The front camera image is rotated by -90 degrees and any other by 90, each after
			// downsampling.
			if (cameraId == frontCameraId) {
				capturedBitmap = downsampleBitmap(BitmapFactory.decodeByteArray(
						photoData, 0, photoData.length));
				capturedBitmap = rotateBitmap(capturedBitmap, -90);
			} else {
				capturedBitmap = downsampleBitmap(BitmapFactory.decodeByteArray(
						photoData, 0, photoData.length));
				capturedBitmap = rotateBitmap(capturedBitmap, 90);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dismissLoadingDialog();
			capturing = false;
			commitButton.setVisibility(View.VISIBLE);
			takePhotoButton.setVisibility(View.INVISIBLE);
			retakeButton.setVisibility(View.VISIBLE);
		}
	}

}
