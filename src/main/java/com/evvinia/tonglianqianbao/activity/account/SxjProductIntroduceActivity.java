/*
 * Intro screen for the 随薪借 product. Its entry button requires a login, then checks the cached
 * face-verification flag. It then queries the authentication status and, depending on the status
 * code, either opens the partner login page or shows a dialog that leads to face verification,
 * card binding or authentication. The public static needsRefresh flag makes onResume run the entry
 * flow once more.
 */
package com.evvinia.tonglianqianbao.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.authentication.MyAuthenticationRevisionActivity;
import com.evvinia.tonglianqianbao.activity.base.AgreementH5Activity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.bean.AccountStatus;
import com.evvinia.tonglianqianbao.adapter.bean.HuiLIfeInfoVo;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.fragment.FinanceFragment;
import com.evvinia.tonglianqianbao.merchant.MerchantWebActivity;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.dratania.ofa.utils.DeviceInfo;
import com.dratania.ofa.httpclient.crypto.HexUtils;
import com.evvinia.tonglianqianbao.util.CryptoDigestUtils;
import com.evvinia.tonglianqianbao.util.TripleDesUtils;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class SxjProductIntroduceActivity extends BaseActivity implements View.OnClickListener, ApiCallback {

    public static boolean needsRefresh = false; // 为 true 时在 onResume 中重新进入随薪借流程
    private AipApplication app;
    private Button introButton;
    private TextView questionsText;

    @Override
    public void initContentView() {
        setContentViewWithTitlebar(R.layout.activity_suixinjie_introduce, 3);
    }

    @Override
    public void setUpViews() {
        // Reset on creation so that a flag left over from an earlier instance does not trigger an
        // automatic entry.
        needsRefresh = false;
        getTitlebarView().setTitle("随薪借");
        app = ((AipApplication) getApplication());
        introButton = findViewById(R.id.btn_into_sxj);
        introButton.setOnClickListener(this);
        questionsText = findViewById(R.id.tv_question_answers);
        questionsText.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before entering, so each time it is set to true it triggers at most
        // one entry.
        if (needsRefresh) {
            needsRefresh = false;
            enterSuixinjie();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_question_answers:
                AgreementH5Activity.startAgreementWithUrl(activity, AgreementH5Activity.CUSTOM_URL, AppConstants.creditQaUrl);
                break;
            case R.id.btn_into_sxj:
                // Without a token the user is sent to log in, with this class's name as the
                // target.
                if (ObjectUtils.isEmpty(app.constants.token)) {
                    LoginActivity.startWithTarget(activity, "", SxjProductIntroduceActivity.class.getName());
                    return;
                }
                enterSuixinjie();
                break;
            default:
                break;
        }
    }

    /**
     * Starts the face check, which may send the status query, and records an analytics event
     * tagged with the product name.
     */
    private void enterSuixinjie() {
        checkFaceVerified();
        Map<String, String> value = new HashMap<String, String>();
        value.put("local", "随薪借");
        com.umeng.analytics.MobclickAgent.onEvent(activity, "huilicai", value);
    }

    /**
     * 查询认证状态
     */
    private void queryAuthentication() {
        JsonObject json = new JsonObject();
        json.put("YHBH", app.constants.userId);
        // The reply is routed to onSuccess under the action name "ygdAuthenticationQuery".
        WalletApi.invokeR1006_0001_08(activity, json, new ActionResponseHandler(this,
                "ygdAuthenticationQuery"));
    }


    private void checkFaceVerified() {
        // Without cached face verification no status query is sent; confirming the dialog opens
        // the add-card screen.
        if (app.constants.faceVerified) {
            queryAuthentication();
        } else {
            CustomDialog customDialog = new CustomDialog(activity);
            customDialog.showDoubleButtonWithTitles("", "", "您还未通过人脸识别，请先绑定银行卡后进行人脸识别", "取消", "确认", new CustomDialog.DoubleButtonListener() {
                @Override
                public void onRightBtnListener() {
                    AddCardActivity.start(activity);
                }

                @Override
                public void onLeftBtnListener() {
                }
            });
        }
    }

    /**
     * 显示账户认证信息
     *
     * @param status
     */
    private void showAuthStatusDialog(final AccountStatus status) {
        String message = "请先进行人脸识别"; // 内容
        String leftButtonText = "取消"; // 左边按钮
        String rightButtonText = "确认"; // 右边按钮
        // Status 0 opens the partner login page and shows no dialog. The extra info holds the MD5
        // of the ID card number, the real name 3DES-encrypted with the loan key and hex-encoded,
        // device details, and a root status where 0 is sent as "2" and other values as they are.
        if (0L == status.getStatusCode()) {
            HuiLIfeInfoVo huiLIfeInfoVo = new HuiLIfeInfoVo();
            huiLIfeInfoVo.setSysid(AppConstants.merchantCodeBD);
            huiLIfeInfoVo.setPlatformUrl(AppConstants.emploanLoginUrl);
            JsonObject extInformation = new JsonObject();
            extInformation.put("IDInfo", CryptoDigestUtils.md5(app.constants.idCardNo));
            extInformation.put("name", HexUtils.toHex(TripleDesUtils.encrypt3des(
                    AppConstants.emploanKey, app.constants.realName.getBytes())));
            extInformation.put("isRoot", (DeviceInfo.getRootStatus() == 0) ? "2" :
                    ("" + DeviceInfo.getRootStatus()));
            extInformation.put("deviceModel", Build.MODEL);
            extInformation.put("systemVersion", DeviceInfo.getOsVersion());
            extInformation.put("mac", DeviceInfo.getMacAddress(activity));
            extInformation.put("deviceID", DeviceInfo.getDeviceId(activity));
            extInformation.put("deviceIDType", "IMEI");
            huiLIfeInfoVo.setExtInformation(extInformation.toString());
            MerchantWebActivity.openLoginPage(activity, huiLIfeInfoVo.getSysid(),
                    huiLIfeInfoVo.getPlatformUrl(), huiLIfeInfoVo.getExtInformation());
            return;
        } else if (1L == status.getStatusCode()) {
            message = "人脸识别正在审核中，请通过后再使用";
            leftButtonText = "好的";
            rightButtonText = "去看看";
        } else if (2L == status.getStatusCode()) {
            // 判断当前用户是否通过人脸识别
            if (status.isVerified()) {
                message = "人脸识别失败，请再次进行人脸识别";
                leftButtonText = "取消";
                rightButtonText = "确认";
            } else {
                CustomDialog.showMessage(activity, "很抱歉，该服务仅向通过人脸识别的用户开放");
                return;
            }
        } else if (4L == status.getStatusCode()) {
            message = "您还未通过人脸识别，立即去人脸识别";
            leftButtonText = "取消";
            rightButtonText = "确认";
        }

        CustomDialog customDialog = new CustomDialog(activity);
        customDialog.showDoubleButtonWithTitles("", "", message, leftButtonText, rightButtonText, new CustomDialog.DoubleButtonListener() {
            @Override
            public void onRightBtnListener() {
                // Confirming opens face verification, with the finance fragment's name as its
                // source, for verified status, and the authentication screen otherwise.
                if (status.isVerified()) {
                    FaceVerificationActivity.start(activity, FinanceFragment.class.getSimpleName());
                } else {
                    MyAuthenticationRevisionActivity.start(activity);
                }
            }

            @Override
            public void onLeftBtnListener() {

            }
        });
    }


    @Override
    public void onRequestStart() {
        showLoadingDialog();
    }

    @Override
    public void onRequestFinish() {
        dismissLoadingDialog();
    }

    /**
     * @see ApiCallback#onSuccess(JsonObject, String)
     */
    @Override
    public void onSuccess(JsonObject response, String actionName) {
        if ("ygdAuthenticationQuery".equals(actionName)) {
            AccountStatus status = new AccountStatus(response);
            showAuthStatusDialog(status);
        }
    }

    /**
     * @see ApiCallback#onFailure(JsonObject, String)
     */
    @Override
    public void onFailure(JsonObject response, String actionName) {
        // Any failed request shows the server's "message" text.
        CustomDialog.showMessage(activity, response.getString("message"));
    }

    @Override
    public void onResponse(String responseString) {
        showShortToast(R.string.cancel);
    }

    /**
     * Starts this screen with no extras.
     */
    public static void start(Context activity) {
        activity.startActivity(new Intent(activity, SxjProductIntroduceActivity.class));
    }

}
