/*
 * Offers three ways to reset the payment password: by bank card, by security question, or by SMS.
 * A click records the chosen path in resetType and starts an asynchronous request. onSuccess then
 * routes by response tag and resetType to the next screen. The security-question path chains two
 * requests: it fetches the question list, picks one at random into question, and sends an SMS
 * code. Only when that SMS response arrives does it open the question screen. Which items are
 * visible depends on whether the user is real-name verified.
 */
package com.evvinia.tonglianqianbao.activity.more;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.ResettingBySafetyVerificationActivity;
import com.evvinia.tonglianqianbao.activity.account.ResettingBySecurityQuestionActivity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.callback.ServiceGateway;
import com.evvinia.tonglianqianbao.callback.SoaResponseHandler;
import com.evvinia.tonglianqianbao.ui.ToastUtil;
import com.dratania.ofa.activity.BaseActivity;
import com.dratania.ofa.utils.Logger;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class PasswordResettingSettingActivity extends BaseActivity implements android.view.View.OnClickListener, ApiCallback {
    // -------------------Constants------------------//
    private static final String TAG = PasswordResettingSettingActivity.class.getSimpleName();

    // -------------------View id and view ------------------//
    private RelativeLayout bankCardItem = null;
    private RelativeLayout securityQuestionItem = null;
    private RelativeLayout smsItem = null;

    // -------------------Data ------------------//
    private AipApplication app;
    /**
     * 1 is bank card, 2 is security question and 3 is SMS. It must be set before the request,
     * because onSuccess reads it when the response arrives.
     */
    private long resetType = 1;
    /**
     * Holds the randomly chosen question from the getSecurityIssue response until the sendSM
     * response opens the question screen with it.
     */
    private String question = "";

    private void requestSecurityQuestion() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("memberId", app.constants.memberId);
        // This request goes through ServiceGateway and a SoaResponseHandler, unlike the others;
        // its response arrives under the tag getSecurityIssue.
        ServiceGateway.getSecurityIssue(activity, params, new SoaResponseHandler(this, "getSecurityIssue"));
    }

    // 短信找回
    private void sendSmsCode() {

        JsonObject requestData = new JsonObject();
        requestData.put("SJHM", app.constants.phoneNumber);
        // DXLX is a fixed type code; the response comes back under the tag sendSM for both the
        // question and SMS paths.
        requestData.put("DXLX", "qb24");
        requestData.put("YHBH", app.constants.userId);
        WalletApi.invokeR1013_0000_01(activity, requestData, new ActionResponseHandler(this, "sendSM"));
    }

    // 获得已绑定的银行卡列表
    private void requestBankCard() {
        // 发送请求
        JsonObject requestData = new JsonObject();
        requestData.put("USER_ID", app.constants.userId);
        // The response arrives under the tag getPwdBankCard and is used only when resetType is 1.
        WalletApi.queryPwdBankCard(activity, requestData, new ActionResponseHandler(this, "getPwdBankCard"));
    }

    @Override
    public void onSuccess(JsonObject resultData, String tag) {
        if ("getSecurityIssue".equals(tag)) {
            JsonArray array = resultData.getJsonArray("securityIssueList");
            if (array != null && array.size() > 0) {
                // 获得问题条数
                int m = array.size();
                // 获得一个随机数 0~...
                Random rand = new Random();
                // nextInt(m) returns 0 to m-1, so with 3 questions the index is 0, 1 or 2. The
                // size check above matters, since nextInt(0) throws IllegalArgumentException.
                int index = rand.nextInt(m);
                Logger.debug(TAG, "问题总数--->" + m + "\n" + "选择问题编号--->" + index);
                JsonObject pt = array.getJsonObject(index);
                // Stored before the SMS is sent, because the later sendSM branch reads it.
                question = pt.getString("name");
                // 发送短信验证
                sendSmsCode();
            } else {
                // With no questions, no SMS is sent and the loading indicator is dismissed here.
                showShortToast("您尚未设置密保问题");
                dismissLoading();
            }
        } else if ("getPwdBankCard".equals(tag)) {
            String mobile = resultData.getString("MOBILE_NO");
            dismissLoading();

            // For any other resetType, the bank-card response only dismisses loading.
            if (resetType == 1) {
                Bundle bundle = new Bundle();
                bundle.putString("bankcard", resultData.getString("CARD_NO"));
                bundle.putString("bankname", resultData.getString("BANK_NAME"));
                bundle.putString("name", app.constants.realName);
                // Falls back to the stored phone number when MOBILE_NO is empty.
                bundle.putString("phone", ObjectUtils.isEmpty(mobile) ? app.constants.phoneNumber : mobile);
                openActivity(ResettingBySafetyVerificationActivity.class, bundle, false);
            }
        } else if ("sendSM".equals(tag)) {
            // 短信验证码处理
            if (resetType == 2) {
                Bundle bundle = new Bundle();
                bundle.putString("question", question);
                openActivity(ResettingBySecurityQuestionActivity.class, bundle, false);
            } else if (resetType == 3) {
                Bundle bundle = new Bundle();
                // The FSLS value from the SMS response is passed on to the SMS reset screen.
                bundle.putString("FSLS", resultData.getString("FSLS"));
                openActivity(ResettingBySecuritySmsActivity.class, bundle, false);
            }
        }
    }

    @Override
    public void onFailure(JsonObject errorData, String tag) {
        // Runs for every tag, so any failed step in a chain stops there with the server message.
        dismissLoading();
        ToastUtil.show(activity, errorData.getString("message"));
    }

    @Override
    public void onRequestStart() {
        showLoading();
    }

    @Override
    public void initCommon() {
        setContentView2(R.layout.activity_pay_resetting_setting, 3);
    }

    @Override
    public void initExtra() {
        getTitlebar().setTitle(R.string.pay_resetting_setting_title);
        app = (AipApplication) getApplication();

        bankCardItem = findViewById(R.id.pay_resetting_setting_001);
        securityQuestionItem = findViewById(R.id.pay_resetting_setting_002);
        smsItem = findViewById(R.id.pay_resetting_setting_003);

        bankCardItem.setOnClickListener(this);
        securityQuestionItem.setOnClickListener(this);
        smsItem.setOnClickListener(this);

        // Verified users see the bank-card and question items; unverified users see only the SMS
        // item.
        if (app.constants.realNameVerified) {
            smsItem.setVisibility(View.GONE);
        } else {
            bankCardItem.setVisibility(View.GONE);
            securityQuestionItem.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestFinish() {
        dismissLoading();
    }

    @Override
    public void onResponse(String tag) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pay_resetting_setting_001) {
            // Repeats the verification check as a guard before the bank-card request.
            if (!app.constants.realNameVerified) {
                showShortToast("您是非实名用户，请使用通过手机短信找回密码。");
            } else {
                resetType = 1;
                requestBankCard();// 银行卡
            }
        } else if (v.getId() == R.id.pay_resetting_setting_002) {
            if (!app.constants.realNameVerified) {
                showShortToast("您是非实名用户，请使用通过手机短信找回密码。");
            } else {
                resetType = 2;
                requestSecurityQuestion();
            }
        } else if (v.getId() == R.id.pay_resetting_setting_003) {
            // This branch shows loading itself before sending the SMS request.
            showLoading();
            resetType = 3;
            sendSmsCode();
        }
    }
}
