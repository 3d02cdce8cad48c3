/*
 * Once camera permission is granted, registers itself with the hosting BaseWebActivity under
 * request code 258 and starts the liveness SDK's check with options from the call's params. The
 * activity later passes the SDK's result to onResult. All replies go through sendResult, which
 * uses the success id only when the SDK reports ZA_DETECT_SUCCESS and otherwise the fail id with
 * the SDK's code.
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
import com.minofen.finance.web.ActivityResultCallback;
import com.minofen.finance.web.BaseWebActivity;
import com.minofen.liveness.ZALivenessSDK;
import com.minofen.liveness.model.LivenessBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "faceDetect": runs a liveness check and answers its result code, message and best face image.
 */
public class LivenessHandler extends BaseJsHandler implements ActivityResultCallback {

    private final String cameraPermission = Manifest.permission.CAMERA;

    /**
     * Request code under which the activity routes the check's result back to onResult.
     */
    private final int REQUEST_CODE = 258;

    @Override
    protected void execute() {
        // A detached fragment has no activity, and then no reply is sent.
        final Activity activity = ((Fragment) webHost).getActivity();
        if (activity == null) {
            return;
        }
        PermissionsUtil.TipInfo info = new PermissionsUtil.TipInfo(null, "没有访问摄像头的权限，请确认您已经授权", null, null);
        PermissionsUtil.requestPermission(activity, new PermissionListener() {
            @Override
            public void permissionGranted(@NonNull String[] strings) {
                startDetect(activity);
            }

            @Override
            public void permissionDenied(@NonNull String[] strings) {
                // A refused permission reuses the SDK's device-error code, so the page reads one
                // set of codes for all failures.
                sendResult(getFailCallbackId(), ZALivenessSDK.ZA_DETECT_START_DEVICE_ERROR, "没有摄像头访问权限", null);
            }
        }, new String[]{cameraPermission}, true, info);
    }

    private void startDetect(Activity activity) {
        LivenessBean bean = new LivenessBean();
        // A missing "times" or "duration" keeps the bean's own default.
        bean.times = params.optInt("times", bean.times);
        bean.duration = (float) params.optDouble("duration", bean.duration);
        ((BaseWebActivity) activity).addResultCallback(REQUEST_CODE, this);
        // Starts the check only after this handler is registered for REQUEST_CODE, so the result
        // reaches onResult; the activity must be a BaseWebActivity. Missing text or image params
        // are passed as empty strings.
        ZALivenessSDK.getInstance().startDetect(activity, bean, params.optString("text"),
                params.optString("compareImage"), params.optString("image"), REQUEST_CODE);
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        // When there is no data or no bean in it, the result is reported as ZA_DETECT_USER_CANCEL.
        LivenessBean bean = data == null ? null : (LivenessBean) data.getParcelableExtra(ZALivenessSDK.ZA_DETECT_MSG);
        if (bean == null) {
            sendResult(getFailCallbackId(), ZALivenessSDK.ZA_DETECT_USER_CANCEL, "检测取消", null);
        } else if (bean.result == ZALivenessSDK.ZA_DETECT_SUCCESS) {
            // Only a successful check sends the best image.
            sendResult(getSuccessCallbackId(), bean.result, bean.resultMsg, bean.bestImage);
        } else {
            sendResult(getFailCallbackId(), bean.result, bean.resultMsg, null);
        }
    }

    private void sendResult(String callbackId, int code, String message, String image) {
        JSONObject jsonObject = new JSONObject();
        JSONObject responseValue = new JSONObject();
        try {
            responseValue.putOpt("code", code);
            responseValue.putOpt("message", message);
            // Sends the image as a data URL, the "data:image/jpeg;base64," prefix followed by the
            // SDK's text, so the page can show it directly. An empty image is left out.
            if (!TextUtils.isEmpty(image)) {
                responseValue.put("image", "data:image/jpeg;base64," + image);
            }
            jsonObject.putOpt("response", responseValue);
            jsonObject.putOpt("callbackId", callbackId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        webHost.sendResponse(jsonObject);
    }
}
