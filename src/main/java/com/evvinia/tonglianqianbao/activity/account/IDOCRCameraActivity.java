package com.evvinia.tonglianqianbao.activity.account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.dratania.ofa.httpclient.file.FileManager;
import com.dratania.ofa.utils.ObjectUtils;

import dalravex.exocrengine.EXIDCardResult;
import dalravex.exocrengine.EXOCREngine;

/**
 * 身份证拍摄: captures the front, then the back of the ID card from the camera preview. Each preview
 * frame goes to the EXOCR engine; what it reads fills the field (card number on the front, valid date
 * on the back), which the user can also type. The captured frame is saved as a JPEG in FileManager's
 * cache dir. Returns RESULT_OK with "extraScanFrontResult" and "extraScanBackResult" (EXIDCardResult,
 * imagePath set).
 */
public class IDOCRCameraActivity extends BaseActivity implements Camera.PreviewCallback,
		TextureView.SurfaceTextureListener, View.OnClickListener {

	private TextView hintText;
	private EditText valueEdit;
	private Camera camera;
	private Camera.Size previewSize;
	private byte[] lastFrame;
	private EXIDCardResult frontResult, backResult;
	private EXIDCardResult recognized;

	@Override
	public void initContentView() {
		setContentViewWithTitlebar(R.layout.activity_idocr_camera, 3);
	}

	@Override
	public void setUpViews() {
		getTitlebarView().setTitle("身份证拍摄");
		hintText = findViewById(R.id.tv_idocr_hint);
		valueEdit = findViewById(R.id.et_idocr_value);
		((TextureView) findViewById(R.id.ttv_idocr_preview)).setSurfaceTextureListener(this);
		findViewById(R.id.btn_idocr_capture).setOnClickListener(this);
		showSide();
	}

	private void showSide() {
		boolean front = frontResult == null;
		hintText.setText(front ? "请将身份证正面置于框内" : "请将身份证反面置于框内");
		valueEdit.setHint(front ? "身份证号码" : "有效期限，如20150101-20350101");
		valueEdit.setText("");
		recognized = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			camera = Camera.open();
			previewSize = camera.getParameters().getPreviewSize();
			camera.setDisplayOrientation(90);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (RuntimeException e) {
			camera = null;
			showShortToast("请开通摄像头使用权限");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		if (previewSize == null || data == null || data.length < previewSize.width * previewSize.height * 3 / 2) {
			return;
		}
		lastFrame = data.clone();
		EXIDCardResult result = EXOCREngine.recognizeIDCard(data, previewSize.width, previewSize.height);
		if (result != null && result.type == (frontResult == null ? 1 : 2)) {
			recognized = result;
			valueEdit.setText(result.type == 1 ? result.cardnum : result.validdate);
		}
	}

	@Override
	public void onClick(View v) {
		String value = valueEdit.getText().toString().trim();
		if (lastFrame == null) {
			showShortToast("请将身份证置于框内");
			return;
		}
		if (ObjectUtils.isEmpty(value)) {
			showShortToast(frontResult == null ? "请输入身份证号码" : "请输入身份证有效期");
			return;
		}
		EXIDCardResult result = recognized != null ? recognized : new EXIDCardResult();
		if (frontResult == null) {
			result.type = 1;
			result.cardnum = value;
		} else {
			result.type = 2;
			result.validdate = value;
		}
		result.imagePath = FileManager.getInstance(activity).saveBitmapToCache(toBitmap(lastFrame),
				frontResult == null ? "idocr_front.jpg" : "idocr_back.jpg");
		if (frontResult == null) {
			frontResult = result;
			lastFrame = null;
			showSide();
			return;
		}
		backResult = result;
		Intent data = new Intent();
		data.putExtra("extraScanFrontResult", frontResult);
		data.putExtra("extraScanBackResult", backResult);
		setResult(RESULT_OK, data);
		finish();
	}

	/** An NV21 preview frame as an ARGB bitmap. */
	private Bitmap toBitmap(byte[] nv21) {
		int w = previewSize.width, h = previewSize.height;
		int[] argb = new int[w * h];
		for (int j = 0; j < h; j++) {
			for (int i = 0; i < w; i++) {
				int y = nv21[j * w + i] & 0xff;
				int uv = w * h + (j >> 1) * w + (i & ~1);
				int v = (nv21[uv] & 0xff) - 128, u = (nv21[uv + 1] & 0xff) - 128;
				int r = clamp(y + 1.402f * v), g = clamp(y - 0.344f * u - 0.714f * v), b = clamp(y + 1.772f * u);
				argb[j * w + i] = 0xff000000 | (r << 16) | (g << 8) | b;
			}
		}
		return Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
	}

	private static int clamp(float c) {
		return c < 0 ? 0 : c > 255 ? 255 : (int) c;
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		if (camera != null) {
			try {
				camera.setPreviewTexture(surface);
			} catch (Exception e) {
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
