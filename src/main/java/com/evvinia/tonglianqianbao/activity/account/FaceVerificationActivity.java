package com.evvinia.tonglianqianbao.activity.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.pay.PayCodeController;
import com.dratania.ofa.httpclient.file.FileManager;
import com.minofen.liveness.ZALivenessSDK;
import com.minofen.liveness.model.LivenessBean;

/**
 * 人脸识别: runs the liveness check of the identity SDK (ZALivenessSDK), keeps its best frame as a JPEG
 * in FileManager's cache dir and opens FaceVerificationResult with that file name. The check is a
 * payment's risk step (isRisk) when PayCodeController asked for it; a failed or cancelled check then
 * reports 2 (failed) to PayCodeController.payHandler.
 */
public class FaceVerificationActivity extends BaseActivity {

	/** Set by screens that send the user to raise the level (add a card, face): the status is asked again. */
	public static boolean pendingAuthQuery = false;
	/** Set by the real-name entry (SafetyRealActivity) before the face check. */
	public static boolean realNameFlow = false;

	private static final int REQUEST_LIVENESS = 3101;

	private String from;

	@Override
	public void setUpViews() {
		from = getIntent().getStringExtra("from");
		ZALivenessSDK.getInstance().startDetect(activity, new LivenessBean(), "", "", "", REQUEST_LIVENESS);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			ZALivenessSDK.getInstance().startDetect(activity, new LivenessBean(), "", "", "", REQUEST_LIVENESS);
		} else {
			showShortToast("请开通摄像头使用权限");
			done(false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_LIVENESS) {
			return;
		}
		LivenessBean bean = data == null ? null : (LivenessBean) data.getParcelableExtra(ZALivenessSDK.ZA_DETECT_MSG);
		if (resultCode == RESULT_OK && bean != null && bean.bestImage != null) {
			byte[] jpeg = Base64.decode(bean.bestImage, Base64.DEFAULT);
			Bitmap image = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
			String imgName = "face_" + System.currentTimeMillis() + ".jpg";
			if (image != null && !FileManager.getInstance(activity).saveBitmapToCache(image, imgName).isEmpty()) {
				FaceVerificationResult.start(activity, imgName, isRisk());
				done(true);
				return;
			}
		}
		if (bean != null && bean.resultMsg != null && !bean.resultMsg.isEmpty()) {
			showShortToast(bean.resultMsg);
		}
		done(false);
	}

	private boolean isRisk() {
		return PayCodeController.class.getSimpleName().equals(from);
	}

	private void done(boolean checked) {
		if (!checked && isRisk()) {
			PayCodeController.payHandler.sendEmptyMessage(2);
		}
		finish();
	}

	/**
	 * 启动人脸识别; from is the simple name of the calling screen.
	 */
	public static void start(Context context, String from) {
		Intent intent = new Intent(context, FaceVerificationActivity.class);
		intent.putExtra("from", from);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
