/*
 * Opens the in-app QR scanner and reports the decoded text. execute asks for the camera permission
 * when it is missing, then startScan launches QrCodeActivity through the web host with request
 * code 256 and an inline callback. RESULT_OK sends {"result": text} to the success callback. Any
 * other result code, or a denied permission, sends the fail callback.
 */
package com.minofen.finance.web.bridge;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.minofen.finance.thirdPart.qrcode.QrCodeActivity;
import com.minofen.finance.web.ActivityResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanQrCodeHandler extends BaseJsHandler {

	private final String cameraPermission = Manifest.permission.CAMERA;
	private final int REQUEST_CODE=256;
	@Override
	protected void execute() {
		Activity activity = ((Fragment) webHost).getActivity();
		if (activity == null) {
			// With no attached activity nothing is sent back to the page.
			return;
		}

		if (!PermissionsUtil.hasPermission(activity, new String[]{cameraPermission})) {
			PermissionsUtil.TipInfo info = new PermissionsUtil.TipInfo(null, "没有访问摄像头的权限，请确认您已经授权", null, null);
			PermissionsUtil.requestPermission(activity, new PermissionListener() {
				@Override
				public void permissionDenied(@NonNull String[] strings) {
					sendCancelled(-1);

				}

				@Override
				public void permissionGranted(@NonNull String[] strings) {
					startScan(activity);

				}
			}, new String[]{cameraPermission}, true, info);


		} else {
			startScan(activity);
		}

	}

	/**
	 * The reply is the same for every code: "result" is a single space string under the fail
	 * callback id.
	 */
	private void sendCancelled(int code)  {
		JSONObject jsonObject = new JSONObject();
		JSONObject responseValue = new JSONObject();
		try {
			responseValue.put("result", " ");
			jsonObject.putOpt("response", responseValue);
			jsonObject.putOpt("callbackId", getFailCallbackId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		webHost.sendResponse(jsonObject);
	}

	private void startScan(Activity activity) {
		Intent intent=new Intent(activity, QrCodeActivity.class);
		// The callback is handed to the web host with this launch, rather than this handler being
		// registered on the activity as the card handlers do.
		webHost.startActivityForResultWithCallback(REQUEST_CODE, intent, new ActivityResultCallback() {
			@Override
			public void onResult(int requestCode, int resultCode, Intent data) {
					if(resultCode== Activity.RESULT_OK){
						 sendScanResult(data);
					}else{
						sendCancelled(-1);
					}
			}
		});



	}

	private void sendScanResult(Intent data)  {
		JSONObject jsonObject = new JSONObject();
		JSONObject responseValue = new JSONObject();
		// getStringExtra returns null when the scanner set no "result". JSONObject.put with null
		// removes the key, so the reply then has no "result" field.
		String str=data.getStringExtra("result");
		try {
			responseValue.put("result", str);
			jsonObject.putOpt("response", responseValue);
			jsonObject.putOpt("callbackId", getSuccessCallbackId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		webHost.sendResponse(jsonObject);
	}





}
