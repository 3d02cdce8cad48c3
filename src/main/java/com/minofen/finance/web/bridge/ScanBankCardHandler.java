/*
 * Scans a bank card through the card SDK and reports the card number to the page. execute requests
 * the camera permission when it is missing and checks that a camera is available. startVerify then
 * registers this object on the hosting BaseWebActivity for request code 259 and launches the SDK.
 * onResult sends {"bankCardNumber": ...} to the success callback, or sends an error to the fail
 * callback.
 */
package com.minofen.finance.web.bridge;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.minofen.finance.util.CameraAvailabilityChecker;
import com.minofen.finance.web.ActivityResultCallback;
import com.minofen.finance.web.BaseWebActivity;

import org.json.JSONException;
import org.json.JSONObject;

import minofen.com.sdkManager.ZAIDBankCardSDKManager;

public class ScanBankCardHandler extends BaseJsHandler implements ActivityResultCallback {

    private final String cameraPermission = Manifest.permission.CAMERA;

    /**
     * 259 differs from the codes the other handlers use (256 QR, 257 ID card, 260 photo), so the
     * activity can route each result to the right callback.
     */
    private final int REQUEST_CODE = 259;

    @Override
    protected void execute() {
        Activity activity = ((Fragment) webHost).getActivity();
        // With no attached activity nothing is sent, so neither of the page's callbacks fires.
        if (activity == null) {
            return;
        }

        if (!PermissionsUtil.hasPermission(activity, new String[]{cameraPermission})) {
            PermissionsUtil.TipInfo info = new PermissionsUtil.TipInfo(null, "没有访问摄像头的权限，请确认您已经授权", null, null);
            // The listener runs later, after the user answers; camera availability is checked only
            // once the permission is granted.
            PermissionsUtil.requestPermission(activity, new PermissionListener() {
                @Override
                public void permissionDenied(@NonNull String[] strings) {
                    sendErrorResult(-1);
                }

                @Override
                public void permissionGranted(@NonNull String[] strings) {
                    if (CameraAvailabilityChecker.isCameraAvailable()) {
                        startVerify(activity);
                    } else {
                        sendErrorResult(-1);
                    }
                }
            }, new String[]{cameraPermission}, true, info);


        } else if (CameraAvailabilityChecker.isCameraAvailable()) {
            startVerify(activity);
        } else {
            sendErrorResult(-1);
        }

    }

    /**
     * Builds the failure reply. Code -1 gets the detection-failure message and any other code
     * keeps the default text. The callback id is read straight from the "fail" entry of params.
     */
    private void sendErrorResult(int code)  {
        String failCallbackId = params.optString("fail");
        JSONObject jsonObject = new JSONObject();
        JSONObject responseValue = new JSONObject();

        String message = "不可识别";
        switch (code){
            case -1:
                message = "检测失败";

                break;

        }

        try {
            responseValue.putOpt("code", code);
            responseValue.putOpt("message", message);
            jsonObject.putOpt("response", responseValue);
            jsonObject.putOpt("callbackId", failCallbackId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    webHost.sendResponse(jsonObject);

    }

    private void startVerify(Activity activity) {

        // Requires the hosting activity to be a BaseWebActivity, which routes results by request
        // code. Registration comes before launching so that the SDK's result can be routed back.
        BaseWebActivity baseActivity = (BaseWebActivity) activity;
        baseActivity.addResultCallback(REQUEST_CODE, this);
        ZAIDBankCardSDKManager.getInstance().verifyBankCard(baseActivity, REQUEST_CODE, "YOUR_APP_ID", "YOUR_APP_SECRET", "client_credentials");

    }


    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {

            // The result code is not examined. Success needs only a matching request code, a data
            // intent and a non-empty "bankNum"; every other case sends error -1.
            if (requestCode == REQUEST_CODE && data != null) {
                String bankNum = data.getStringExtra("bankNum");
                if (!TextUtils.isEmpty(bankNum)) {
                    sendBankCardNumber(bankNum);
                } else {
                    sendErrorResult(-1);
                }
            } else {
                sendErrorResult(-1);
            }


    }

    private void sendBankCardNumber(String bankCard)  {

        JSONObject jsonObject = new JSONObject();
        JSONObject responseValue = new JSONObject();
        try {
            responseValue.put("bankCardNumber", bankCard);
            jsonObject.putOpt("response", responseValue);
            jsonObject.putOpt("callbackId", getSuccessCallbackId());
        } catch (JSONException e) {
            e.printStackTrace();
        }


        webHost.sendResponse(jsonObject);
    }

}
