/*
 * Takes a photo with the system camera and returns it to the page as a compressed JPEG data URI.
 * execute asks for the camera and external-storage write permissions together when they are not
 * both held. takePhoto creates an image file, wraps it in a Uri and starts the capture intent
 * through the web host with request code 260. handlePhotoResult reads the file back, recompresses
 * it and sends it to the success callback. Cancellation or a denied permission sends code -1 to
 * the fail callback.
 */
package com.minofen.finance.web.bridge;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.Log;

import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.minofen.finance.util.ImageFileFactory;
import com.minofen.finance.web.ActivityResultCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class TakePhotoHandler extends BaseJsHandler {

	private final String cameraPermission = Manifest.permission.CAMERA;
	/**
	 * Set in execute and read in handlePhotoResult after the camera returns, so this handler keeps
	 * state across the capture.
	 */
	private Activity activity;
	/**
	 * Set by takePhoto before the camera starts; handlePhotoResult reads the image from this Uri
	 * instead of from the result intent.
	 */
	private Uri photoUri;

	@Override
	protected void execute() {
		activity = ((Fragment) webHost).getActivity();
		if (activity == null) {
			return;
		}

		if (!PermissionsUtil.hasPermission(activity, new String[]{cameraPermission, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
			PermissionsUtil.TipInfo info = new PermissionsUtil.TipInfo(null, "没有访问摄像头的权限，请确认您已经授权", null, null);
			PermissionsUtil.requestPermission(activity, new PermissionListener() {
				@Override
				public void permissionDenied(@NonNull String[] strings) {
					sendError(-1);

				}

				@Override
				public void permissionGranted(@NonNull String[] strings) {
					takePhoto(activity);

				}
			}, new String[]{cameraPermission, Manifest.permission.WRITE_EXTERNAL_STORAGE}, true, info);

		} else {
			takePhoto(activity);
		}

	}

	/**
	 * The fail reply always carries an empty "image" next to the code, so the page sees the same
	 * keys as on success.
	 */
	private void sendError(int code) {
		JSONObject jsonObject = new JSONObject();
		JSONObject responseValue = new JSONObject();
		try {
			responseValue.put("image", "");
			responseValue.put("code", code);
			jsonObject.putOpt("response", responseValue);
			jsonObject.putOpt("callbackId", getFailCallbackId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		webHost.sendResponse(jsonObject);
	}

	private void takePhoto(Activity activity) {

		File photoFile = ImageFileFactory.createImageFile();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {                // 7.0及以上使用FileProvider生成content类型的Uri
			photoUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", photoFile);
		} else {
			photoUri = Uri.fromFile(photoFile);
		}
		Intent intent = new Intent();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// Lets the camera app read and write the content Uri for this request only.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);                 //授予临时读写权限
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}

		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera writes the full image to the file, which is why the result
		// is read from photoUri.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

		webHost.startActivityForResultWithCallback(260, intent, new ActivityResultCallback() {
			@Override
			public void onResult(int requestCode, int resultCode, Intent data) {
				// Only the result code is checked; the image itself is then loaded from the file
				// written earlier.
				if (resultCode == Activity.RESULT_OK) {
					handlePhotoResult();
				} else {
					sendError(-1);
				}
			}
		});


	}

	private void handlePhotoResult() {
		Log.e("TakePhoto==========", "handleSuccess" + photoUri);
		JSONObject jsonObject = new JSONObject();
		JSONObject responseValue = new JSONObject();
		try {
			Bitmap bitmapPic = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(photoUri));
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Quality 30 trades detail for a smaller payload. Base64.DEFAULT inserts a line break
			// every 76 output characters, so the data URI contains newlines.
			bitmapPic.compress(Bitmap.CompressFormat.JPEG, 30, baos);
			baos.close();
			responseValue.put("image", "data:image/jpeg;base64," + Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT));
			jsonObject.putOpt("response", responseValue);
			jsonObject.putOpt("callbackId", getSuccessCallbackId());
		} catch (Exception e) {
			Log.e("TakePhoto==========", "handleSuccess" + e.toString());
			e.printStackTrace();
		}
		webHost.sendResponse(jsonObject);
	}


}
