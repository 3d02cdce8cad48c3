/*
 * Scans the front or back of an ID card through the card SDK and returns the recognized fields and
 * images to the page. execute follows the bank-card flow: it checks the camera permission and
 * camera availability, then startVerify registers this object for request code 257. The front or
 * back capture then starts depending on params "type". onResult checks the returned side and
 * VerifyResult and builds the reply. sendError sends numbered failures to the fail callback: -1
 * camera, -2 no activity, -3 no data or another request code, -4 no side or result, -5 an error
 * while building the reply.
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

import minofen.com.idbankcard.idcard.model.VerifyResult;
import minofen.com.sdkManager.ZAIDBankCardSDKManager;

public class ScanIdCardHandler extends BaseJsHandler implements ActivityResultCallback {

    private final String cameraPermission = Manifest.permission.CAMERA;

    private final int REQUEST_CODE = 257;

    /**
     * The callback id is read straight from the "fail" entry of params, and both code and message
     * are chosen by the caller.
     */
    private void sendError(int code, String message)  {
        String failCallbackId = params.optString("fail");
        JSONObject jsonObject = new JSONObject();
        JSONObject responseValue = new JSONObject();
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


    @Override
    protected void execute() {

        Activity activity = ((Fragment) webHost).getActivity();
        if (activity == null) {
            // Unlike the bank-card and QR handlers, a missing activity is reported to the page
            // instead of being dropped silently.
            sendError(-2,"程序内部错误");
            return;
        }

        if (!PermissionsUtil.hasPermission(activity, new String[]{cameraPermission})) {
            PermissionsUtil.TipInfo info = new PermissionsUtil.TipInfo(null, "没有访问摄像头的权限，请确认您已经授权", null, null);
            PermissionsUtil.requestPermission(activity, new PermissionListener() {
                @Override
                public void permissionDenied(@NonNull String[] strings) {
                    sendError(-1,"没有摄像头访问权限");

                }

                @Override
                public void permissionGranted(@NonNull String[] strings) {
                    if (CameraAvailabilityChecker.isCameraAvailable()) {
                        startVerify(activity);
                    } else {
                        sendError(-1,"没有摄像头访问权限");
                    }
                }
            }, new String[]{cameraPermission}, true, info);


        } else if (CameraAvailabilityChecker.isCameraAvailable()) {
            startVerify(activity);
        } else {
            sendError(-1, "没有摄像头访问权限");
        }

    }



    private void startVerify(Activity activity) {

        BaseWebActivity baseActivity = (BaseWebActivity) activity;
        baseActivity.addResultCallback(REQUEST_CODE, this);
        // optString returns "" when "type" is absent. Only "0" (front) and "1" (back) start a
        // capture; for any other value no SDK screen opens, although this callback is already
        // registered.
        String type = params.optString("type");

        if(type.equals("0")){
            ZAIDBankCardSDKManager.getInstance().verifyIDCardFront(baseActivity, REQUEST_CODE, "YOUR_APP_ID", "YOUR_APP_SECRET", "client_credentials");
        }else if(type.equals("1")){
            ZAIDBankCardSDKManager.getInstance().verifyIDCardBack(baseActivity, REQUEST_CODE, "YOUR_APP_ID", "YOUR_APP_SECRET", "client_credentials");
        }

    }


    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        // Only the request code and the presence of data are checked; resultCode is ignored.
        if (requestCode == REQUEST_CODE && data != null) {
            // -1 is the default and marks a missing "side" extra, which leads to error -4 below.
            int idCardSide = data.getIntExtra("side", -1);
            //idCardSide    int    身份证正面 为 0  ；   反面为 1
            
            VerifyResult verifyResult = (VerifyResult) data.getSerializableExtra("KEY_VERIFY_RESULT");
            //verifyResult  VerifyResult  对象(里面包装了全部信息)
            
            if (idCardSide != -1 && verifyResult != null) {
                
                
                JSONObject responseValue = new JSONObject();
                try {
                    String idcardImg = data.getStringExtra("idcardImg");
                    String portraitImg = data.getStringExtra("portraitImg");
                    
                    //idcardImg  String  base64图片
                    if(!TextUtils.isEmpty(idcardImg)){
                        if (idcardImg.startsWith("data:image/jpeg;base64,")) {
                            responseValue.put("idImage", idcardImg);
                        } else {
                            responseValue.put("idImage", "data:image/jpeg;base64," + idcardImg);
                        }
                    }
                    

                   //portraitImg  String  base64图片
                    if(!TextUtils.isEmpty(portraitImg)){
                        if (portraitImg.startsWith("data:image/jpeg;base64,")) {
                            responseValue.put("idHeadImage", portraitImg);
                        } else {
                            responseValue.put("idHeadImage", "data:image/jpeg;base64," + portraitImg);
                        }
                    }
                    


                    // The field set depends on the side: 0 adds identity fields, 1 adds issuing
                    // authority and validity dates. When isSuccess is false, or the side is
                    // neither value, the reply carries only the images.
                    if (idCardSide == 0 && verifyResult != null && verifyResult.isSuccess()) {

                        responseValue.put("address", verifyResult.getAddress()); //住址
                        responseValue.put("birthday", verifyResult.getBirthday()); //出生年月日
                        responseValue.put("gender", verifyResult.getGender()); //性别
                        responseValue.put("certiNo", verifyResult.getCertiNo()); //身份证号
                        responseValue.put("certiName", verifyResult.getCertiName()); //姓名
                        responseValue.put("nation", verifyResult.getNation()); //民族
                        responseValue.put("side", verifyResult.getSide()); //正反
                        
                    } else if(idCardSide == 1 && verifyResult != null && verifyResult.isSuccess()) {

                        responseValue.put("side", verifyResult.getSide()); //正反
                        responseValue.put("issuedBy", verifyResult.getIssuedBy());  //签发机关
                        responseValue.put("validPeriodBegin", verifyResult.getValidPeriodBegin()); //有效期开始时间
                        responseValue.put("validPeriodEnd", verifyResult.getValidPeriodEnd());  //有效期结束时间
                    }
                } catch (Exception e) {
                    sendError(-5,"数据错误");
                }
                sendSuccess(responseValue);

            } else {
                sendError(-4,"身份证识别失败");
            }
        } else {
            sendError(-3,"身份证检测失败");
        }


    }

    /**
     * Wraps whatever fields were collected with the success callback id.
     */
    private void sendSuccess(JSONObject responseValue) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("response",responseValue);
            jsonObject.putOpt("callbackId",getSuccessCallbackId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        webHost.sendResponse(jsonObject);

    }



}
