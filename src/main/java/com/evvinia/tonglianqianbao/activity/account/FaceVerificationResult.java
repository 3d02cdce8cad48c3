/*
 * Shows the outcome of a face-verification attempt. On start it plays a scan animation, asks the
 * wallet API for an upload token and file URL, uploads the cached face photo named by the imgName
 * extra to that URL, then submits the URL for identification. onSuccess dispatches on the server
 * tag, so the calls chain as doGetImagePath, then the upload, then faceIdentification, whose SBZT
 * status picks the success, failure or pending view. canRetry and needRetry, set on the response
 * and upload-error paths, decide what the main button does next, and a non-null scanAnimation
 * blocks Back. The isRisk extra switches between real-name mode, with a limits button in the title
 * bar, and risk mode, with cancel and retry buttons and the result code sent to the payment
 * handler.
 */
package com.evvinia.tonglianqianbao.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.authentication.CheckAllLimitsActivity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.SignedPostClient;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.pay.PayCodeController;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.dratania.ofa.httpclient.file.FileManager;
import com.dratania.ofa.httpclient.file.UploadListener;
import com.dratania.ofa.utils.json.JsonObject;

import java.io.File;

/**
 * 人脸识别结果
 */
public class FaceVerificationResult extends BaseActivity implements View.OnClickListener, ApiCallback {

    private final String simpleName = FaceVerificationResult.class.getSimpleName();

    /**
     * File name of the captured photo inside FileManager's cache directory; uploadImage joins the
     * two to get the path it uploads.
     */
    private String imgName;
    /**是否风险提升*/
    private boolean isRisk;

    private Button btnLeft;
    private RelativeLayout applyLayout;
    private ImageView headIcon;
    private ImageView headIconLayer;
    private TextView hintText;
    private RelativeLayout riskBtns;
    private Button cancelBtn;
    private Button retryBtn;

    /**
     * Non-null from startScanAnimation until stopScanAnimation; onBackPressed uses this to ignore
     * Back while the scan runs.
     */
    private Animation scanAnimation;//人脸扫描动画

    //识别失败
    private LinearLayout failLayout;
    private LinearLayout failNumLayout;
    private TextView statusTag;
    private TextView failNumText;
    private TextView failInfoText;

    private Button trueBtn;
    private AipApplication app;
    /**
     * Set from the SFRZ field of a failed identification (status 2); when true the main button
     * reopens face capture instead of going to ID registration.
     */
    private boolean canRetry = false;
    /**
     * Set only when the photo upload fails and cleared when an identification result arrives;
     * tells the main button to resubmit on this page.
     */
    private boolean needRetry = false;
    /**
     * SBZT status of the last identification, -1 until one arrives or when the field is missing;
     * in risk mode it is forwarded to the payment handler when the user confirms.
     */
    private int resultCode = -1;

    @Override
    public void initContentView() {

        // Sets the layout with the title bar. Every view looked up in setUpViews comes from this
        // layout.
        setContentViewWithTitlebar(R.layout.activity_face_verification_result, 3);
    }

    @Override
    public void setUpViews() {
        getTitlebarView().setTitle("实名认证");
        btnLeft = findViewById(R.id.btn_left);
        btnLeft.setOnClickListener(this);

        applyLayout = findViewById(R.id.rl_face_verification_apply);
        headIcon = findViewById(R.id.iv_head_icon);
        headIconLayer = findViewById(R.id.iv_head_icon_layer);
        hintText = findViewById(R.id.tv_face_verification_hint);
        riskBtns = findViewById(R.id.rl_risk_btns);
        cancelBtn = findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(this);
        retryBtn = findViewById(R.id.btn_retry);
        retryBtn.setOnClickListener(this);

        trueBtn = findViewById(R.id.btn_true);
        trueBtn.setOnClickListener(this);
        app = (AipApplication) getApplication();
        if (getIntent() != null) {
            imgName = getIntent().getStringExtra("imgName");
            // isRisk defaults to false, which is real-name mode.
            isRisk = getIntent().getBooleanExtra("isRisk", false);
            if (!isRisk) {

                // Only in real-name mode is the title bar's right button resized to fit its text,
                // relabelled and shown, with this activity as its click handler.
                Button rightBtn = getTitlebarView().getRightBtn();

                //右上角按钮显示
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rightBtn.getLayoutParams();
                params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                rightBtn.setLayoutParams(params);
                rightBtn.setText("我的额度");

                rightBtn.setVisibility(View.VISIBLE);
                rightBtn.setOnClickListener(this);
                getTitlebarView().getLeftBtn().setOnClickListener(this);
            }
            // Starting the animation disables all three action buttons before the first request
            // goes out, so none can be pressed until a result or error re-enables them.
            startScanAnimation();
            requestUploadToken();

            failLayout = findViewById(R.id.ll_face_verification_fail);
            failNumLayout = findViewById(R.id.ll_face_fail_num);
            statusTag = findViewById(R.id.tv_face_status_tag);
            failNumText = findViewById(R.id.tv_face_fail_num);
            failInfoText = findViewById(R.id.tv_face_fail_info);
        }

    }

    /**
     * 获取上传照片所需的token和文件地址
     */
    private void requestUploadToken() {

        JsonObject params = new JsonObject();
        params.putString("reqType", "reqtoken"); // 请求方式
        params.putString("platform", "00004");
        params.putString("fileFormat", "jpg"); // 文件格式
        params.putString("msgType", "02");
        params.putString("sessionId", SignedPostClient.getInstance().getApiPrefix());
        params.putString("msgNums", "1");

        // The reply, tagged doGetImagePath, reaches onSuccess, which passes its token and fileUrl
        // to uploadImage.
        WalletApi.invokeR3008_0003_01(activity, params,
                new ActionResponseHandler(FaceVerificationResult.this, "doGetImagePath"));
    }

    @Override
    public void onRequestStart() {


    }

    /**
     * 上传照片到文件服务器
     */
    private void uploadImage(final String token, final String fileUrl) {
        final FileManager fileManager = FileManager.getInstance(activity);
        // The same cached file is read again on every resubmission.
        final String filePath = fileManager.cacheDir + File.separator + imgName;

        fileManager.uploadFile(filePath, fileUrl, token, SignedPostClient.getInstance().getApiPrefix(), new UploadListener() {
            @Override
            public void onProgress(long totalSize, long doneSize) {
            }

            @Override
            public void onSuccess() {
                // Upload success chains straight into the identification request, passing the URL
                // the file was stored at.
                submitFaceImage(fileUrl);

            }

            @Override
            public void onError(String errorCode, final String message) {

                // The error handler posts its work to the UI thread because it updates views.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        stopScanAnimation();
                        // Marks the failure as a transport error, so the main button, relabelled
                        // for resubmission, reruns the token request and upload instead of leaving
                        // the page.
                        needRetry = true;
                        applyLayout.setVisibility(View.GONE);
                        failLayout.setVisibility(View.VISIBLE);
                        statusTag.setText("信息提交失败");
                        failNumLayout.setVisibility(View.GONE);
                        failInfoText.setText("网络状态不佳，认证信息提交失败，建议在WIFI下进行操作");

                        trueBtn.setText("重新提交");
                    }
                });
            }

            @Override
            public void onStart(long totalSize, long doneSize) {

            }
        });
    }

    private void submitFaceImage(String url) {

        JsonObject params = new JsonObject();
        params.putString("YHBH", app.constants.userId);
        params.putString("SHBH", app.constants.merchantId);
        params.putString("SHDD", WalletApi.generateSerialValue());
        params.putString("ZMLJ", url);
        params.putInt("ZDLX", 4);
        params.putString("ZJLX", "01");
        // LYLX is the only parameter that differs between risk mode and real-name mode.
        if (isRisk) {
            params.putString("LYLX", "18");
        } else {
            params.putString("LYLX", "08");
        }
        WalletApi.invokeR1013_0001_06(activity, params,
                new ActionResponseHandler(FaceVerificationResult.this, "faceIdentification"));
    }

    /**
     * Called from the title bar button after showLoadingDialog; the getAllRiskLimits branch of
     * onSuccess dismisses that dialog.
     */
    private void requestRiskLimits() {
        JsonObject params = new JsonObject();
        params.putString("YHBH", app.constants.userId);

        WalletApi.invokeR1006_0001_12(activity, params, new ActionResponseHandler(this, "getAllRiskLimits"));
    }

    @Override
    public void onRequestFinish() {


    }

    @Override
    public void onSuccess(JsonObject responseObject, String serverTag) {

        if ("faceIdentification".equals(serverTag)) {
            stopScanAnimation();//人脸识别动画
            needRetry = false;
            // A missing SBZT gives -1, which falls into the last branch and is shown like status
            // 1, as pending.
            resultCode = responseObject.optInt("SBZT", -1);
            if (resultCode == 0) {

                headIcon.setVisibility(View.VISIBLE);
                headIcon.setImageResource(R.drawable.face_verification_succ);
                hintText.setText("恭喜您人脸识别认证成功");
            } else if (resultCode == 2) {
                applyLayout.setVisibility(View.GONE);
                failLayout.setVisibility(View.VISIBLE);
                //验证失败
                statusTag.setText("人脸识别失败");

                // Only the exact string "1" in SFRZ allows another face attempt.
                canRetry = "1".equals(responseObject.getString("SFRZ"));
                if (isRisk) {//风险提升 取消和重试按钮
                    riskBtns.setVisibility(View.VISIBLE);
                    trueBtn.setVisibility(View.GONE);
                } else {//实名认证

                    riskBtns.setVisibility(View.GONE);
                    trueBtn.setVisibility(View.VISIBLE);
                }
                if (canRetry) {
                    failNumLayout.setVisibility(View.VISIBLE);

                    // Remaining attempts are shown as SBZS minus SBCS; for example 3 and 1 display
                    // 2.
                    failNumText.setText((responseObject.getInt("SBZS") - responseObject.getInt("SBCS")) + "");
                    failInfoText.setText(getResources().getString(R.string.face_verification_fail_hint_info));

                    trueBtn.setText("重试");//显示重试按钮
                    // retryBtn is enabled only here, since stopScanAnimation enables the other two
                    // buttons but not this one; with no attempts left, retry stays disabled in
                    // risk mode.
                    retryBtn.setEnabled(true);
                } else {
                    failNumLayout.setVisibility(View.GONE);
                    failInfoText.setText(getResources().getString(R.string.face_verification_fail_hint_info1));
                    // With no attempts left the main button leads to ID registration.
                    trueBtn.setText("身份证登记");
                }

            } else if (resultCode == 1) {
                headIcon.setVisibility(View.VISIBLE);
                headIcon.setImageResource(R.drawable.face_verification_ing);
                hintText.setText("当前等待人数较多，认证结果将稍后反馈");
                //审核中
            } else {

                headIcon.setVisibility(View.VISIBLE);
                headIcon.setImageResource(R.drawable.face_verification_ing);
                hintText.setText("当前等待人数较多，认证结果将稍后反馈");
                //审核中
            }

        } else if ("doGetImagePath".equals(serverTag)) {
            String token = responseObject.getString("token");
            String fileUrl = responseObject.getString("fileUrl");
            uploadImage(token, fileUrl);

        } else if ("getAllRiskLimits".equals(serverTag)) {
            dismissLoadingDialog();

            Bundle bundle = new Bundle();
            // The whole limits response is passed on as a JSON string, together with the current
            // auth level.
            bundle.putString("allLevelInfo", responseObject.toString());
            bundle.putLong("currentLevel", app.constants.authLevel);

            startActivity4(CheckAllLimitsActivity.class, bundle, false);
        }
    }

    @Override
    public void onFailure(JsonObject errorObj, String serverTag) {

        // The first two requests run under the scan animation rather than the loading dialog, so
        // only the animation is stopped; the page stays on the apply view with its buttons
        // re-enabled.
        if ("faceIdentification".equals(serverTag) || "doGetImagePath".equals(serverTag)) {
            stopScanAnimation();//人脸识别动画
        } else {
            dismissLoadingDialog();
        }

        CustomDialog.showMessage(activity, errorObj.getString("message"));
    }

    @Override
    public void onResponse(String response) {

        showShortToast(R.string.cancel);
    }

    /**
     * 启动人脸扫描动画
     */
    private void startScanAnimation() {

        headIconLayer.setVisibility(View.VISIBLE);
        // A fresh animation is loaded on each start, because stopScanAnimation drops the previous
        // one.
        scanAnimation = AnimationUtils.loadAnimation(activity, R.anim.anim_scan_face);
        headIconLayer.startAnimation(scanAnimation);

        trueBtn.setEnabled(false);
        cancelBtn.setEnabled(false);
        retryBtn.setEnabled(false);
    }

    private void stopScanAnimation() {
        headIconLayer.clearAnimation();
        scanAnimation.cancel();
        // Clearing the field lets onBackPressed work again.
        scanAnimation = null;
        headIconLayer.setVisibility(View.GONE);

        // retryBtn is left as it was; only the status-2 path with attempts remaining enables it.
        trueBtn.setEnabled(true);
        cancelBtn.setEnabled(true);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_true:

                // A visible failLayout marks a failed attempt, either status 2 or an upload error.
                if (failLayout.isShown()) {//认证失败

                    // canRetry is checked first: another face capture starts and this page
                    // finishes.
                    if (canRetry) {//重试
                        FaceVerificationActivity.start(activity, FaceVerificationResult.class.getSimpleName());
                    } else {
                        if (needRetry) {
                            failLayout.setVisibility(View.GONE);
                            applyLayout.setVisibility(View.VISIBLE);
                            startScanAnimation();
                            // Resubmission repeats the whole chain from the token request with the
                            // same cached photo, and returns so the page is not finished.
                            requestUploadToken();
                            // 重新提交时留在当前页面等待结果
                            return;
                        } else {
                            IDOCRCollectActivity.start(activity, true);
                        }
                    }
                } else {
                    // On success or pending, risk mode hands the status code to the payment
                    // handler before closing; real-name mode just closes.
                    if (isRisk) {
                        PayCodeController.payHandler.sendEmptyMessage(resultCode);
                    }
                }

                finish();

                break;
            case R.id.btn_left://标题返回按钮

                onBackPressed();
                break;
            case R.id.btn_right:
                showLoadingDialog();
                requestRiskLimits();//查看全部风险额度
                break;

            case R.id.btn_cancel://风险升级，取消
                onBackPressed();

                break;
            case R.id.btn_retry:
                FaceVerificationActivity.start(activity, FaceVerificationResult.class.getSimpleName());

                break;
        }
    }

    @Override
    public void onBackPressed() {

        // Back is ignored while the scan animation is running.
        if (scanAnimation == null) {
            super.onBackPressed();
        }
    }

    /**
     * 启动页面
     */
    public static void start(Activity activity, String imgName, boolean isRisk) {
        // Both extras are read in setUpViews. isRisk defaults to false there.
        Intent intent = new Intent(activity, FaceVerificationResult.class);
        // Both extras are read in setUpViews; without imgName there is no file name to upload.
        intent.putExtra("imgName", imgName);
        intent.putExtra("isRisk", isRisk);
        activity.startActivity(intent);
    }
}
