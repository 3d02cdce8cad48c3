/*
 * Presents the signed-in user's password options: login password, payment password, password
 * reset, and a gesture-lock switch with a row for setting the gesture again. On every resume it
 * loads the gesture record stored for the current phone number into gestureConfig. From that
 * record it sets gestureEnabled and enables or disables the gesture row and text. A click on the
 * switch flips that flag, stores it in the cache, and either rewrites the record or opens the
 * gesture setup screen. The reset row sends one of two server requests, and the ApiCallback
 * methods use each response's action tag to pick the next screen.
 */
package com.evvinia.tonglianqianbao.activity.more;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.LoginPasswordSettingActivity;
import com.evvinia.tonglianqianbao.activity.account.PayPasswordActivity;
import com.evvinia.tonglianqianbao.activity.account.ResettingBySafetyVerificationActivity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.activity.gesturelock.SetPasswordActivity;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.CommonUtils;
import com.dratania.ofa.utils.CacheUtils;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

/**
 * 密码设置
 *
 */
public class PasswordSettingActivity extends BaseActivity implements View.OnClickListener, ApiCallback {
    /**
     * Set in setUpViews from the Android application; its constants supply the phone number, user
     * id, names and bank-card-bound flag that onResume, onClick and the requests read.
     */
    private AipApplication app;
    /**
     * 登录密码设置
     */
    private RelativeLayout loginPasswordItem = null;
    /**
     * 支付密码设置
     */
    private RelativeLayout payPasswordItem = null;
    /**
     * 重置密码
     */
    private RelativeLayout retrievePasswordItem = null;
    /**
     * 手势密码设置-图标
     */
    private ImageView gestureSwitchIcon = null;
    /**
     * 手势密码设置
     */
    private RelativeLayout gestureItem = null;
    /**
     * 手势密码重新设置文字
     */
    private TextView resetGestureText;

    /**
     * Whether the gesture lock currently counts as on; recomputed from the stored record on each
     * resume, flipped by the switch, and passed to the setup screen as gestures_checked.
     */
    private boolean gestureEnabled = false;
    /**
     * Parsed gesture record, or null when the preference string is empty; reloaded at the start of
     * every onResume.
     */
    private JsonObject gestureConfig = null;

    @Override
    public void initContentView() {
        setContentLayout(R.layout.activity_password_setting, 3);
    }

    @Override
    public void setUpViews() {
        getTitlebarView().setTitle(R.string.password_setting_title);
        // onResume and onClick read app.constants, so they rely on this assignment having already
        // run.
        app = (AipApplication) getApplication();
        loginPasswordItem = findViewById(R.id.password_setting_01);
        payPasswordItem = findViewById(R.id.password_setting_02);
        retrievePasswordItem = findViewById(R.id.password_setting_03);
        gestureSwitchIcon = findViewById(R.id.password_setting_04);
        gestureItem = findViewById(R.id.password_setting_05);
        resetGestureText = findViewById(R.id.tv_reset_gesture);
        // All five views send clicks to onClick, which dispatches on view id; resetGestureText
        // gets no listener and is only enabled or disabled.
        loginPasswordItem.setOnClickListener(this);
        payPasswordItem.setOnClickListener(this);
        retrievePasswordItem.setOnClickListener(this);
        gestureSwitchIcon.setOnClickListener(this);
        gestureItem.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading first means a gesture set or changed on another screen is reflected when the
        // user returns here.
        loadGestureConfig();
        // Of the four branches, only the third turns the lock on; the other three show the same
        // off state.
        if (gestureConfig == null) {
            gestureEnabled = false;
            gestureSwitchIcon.setImageResource(R.drawable.safe_icon_on);
            gestureItem.setEnabled(false);
            resetGestureText.setEnabled(false);
        } else if (!gestureConfig.toString().contains(app.constants.phoneNumber)) {
            gestureEnabled = false;
            gestureSwitchIcon.setImageResource(R.drawable.safe_icon_on);
            gestureItem.setEnabled(false);
            resetGestureText.setEnabled(false);
        } else if (gestureConfig.optBoolean("enable")) {
            gestureEnabled = true;
            gestureSwitchIcon.setImageResource(R.drawable.safe_icon_off);
            gestureItem.setEnabled(true);
            resetGestureText.setEnabled(true);
        } else {
            gestureEnabled = false;
            gestureSwitchIcon.setImageResource(R.drawable.safe_icon_on);
            gestureItem.setEnabled(false);
            resetGestureText.setEnabled(false);
        }
    }

    private void loadGestureConfig() {
        // The preference key is the prefix plus the current phone number, so each phone number has
        // its own record.
        String s = CommonUtils.getPrefString(activity, "gesturePwd" + app.constants.phoneNumber);
        if (!ObjectUtils.isEmpty(s)) {
            try {
                // A parse exception is swallowed, and gestureConfig keeps the value it held before
                // this call.
                gestureConfig = new JsonObject(s);
            } catch (Exception ignored) {
            }
        } else {
            // An empty preference clears the record, which onResume treats as gesture off.
            gestureConfig = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.password_setting_04) {// 手势密码开关
            // Turning off needs both the flag and a non-empty record; the stored password is kept
            // and the record is rewritten with enable now false.
            if (gestureEnabled && !ObjectUtils.isEmpty(gestureConfig)) {
                gestureEnabled = false;
                gestureSwitchIcon.setImageResource(R.drawable.safe_icon_on);
                gestureItem.setEnabled(false);
                resetGestureText.setEnabled(false);
                // The cache flag mirrors the new switch state.
                CacheUtils.put("gestures", false);
                saveGestureConfig(gestureConfig.optString("password"));
            } else {
                // 没有已保存的手势密码时到手势密码设置页面
                gestureEnabled = true;
                gestureSwitchIcon.setImageResource(R.drawable.safe_icon_off);
                gestureItem.setEnabled(true);
                resetGestureText.setEnabled(true);
                CacheUtils.put("gestures", true);
                // Turning on reuses the stored password when the record mentions this phone;
                // otherwise the user must draw one in SetPasswordActivity. The views already show
                // the on state, and onResume recomputes them on return.
                if (gestureConfig != null && gestureConfig.toString().contains(app.constants.phoneNumber)) {
                    saveGestureConfig(gestureConfig.optString("password"));
                } else {
                    openActivity(SetPasswordActivity.class, false);
                }
            }
        } else if (v.getId() == R.id.password_setting_01) {// 登录密码设置
            openActivity(LoginPasswordSettingActivity.class, false);
        } else if (v.getId() == R.id.password_setting_02) {// 支付密码设置
            Bundle bundle = new Bundle();
            // Names the payment password screen as the destination its own flow should lead to.
            bundle.putString("toGoActivity", PayPasswordActivity.class.getName());
            bundle.putString("type", "");
            openActivity(PayPasswordActivity.class, bundle, false);
        } else if (v.getId() == R.id.password_setting_03) {// 重置密码
            // A bound bank card leads to the card-based reset; without one the SMS request is
            // sent.
            if (app.constants.bankCardBound) {
                requestBankCardForReset();
            } else { // 跳转短信找回密码页面
                requestSmsForReset();
            }

        } else if (v.getId() == R.id.password_setting_05) {// 手势密码设置
            Bundle bundle = new Bundle();
            // Passes the current switch state so the setup screen knows whether the lock is on.
            bundle.putBoolean("gestures_checked", gestureEnabled);
            openActivity(SetPasswordActivity.class, bundle, false);
        }
    }

    private void saveGestureConfig(String password) {
        // Writes gestureEnabled as it is at call time, so both callers set the flag before
        // calling; the error count restarts at 0.
        JsonObject j = new JsonObject();
        j.putString("phone", app.constants.phoneNumber);
        j.putBoolean("enable", gestureEnabled);
        j.putString("password", password);
        j.putLong("error_num", 0L);
        // Stored under the prefix plus the username read from the cache.
        CommonUtils.setPrefString(activity, "gesturePwd" + CacheUtils.get("username", ""), j.toString());
    }

    private void requestBankCardForReset() {

        JsonObject request = new JsonObject();
        request.putString("USER_ID", app.constants.userId);
        // The response is delivered to onSuccess tagged "getPwdBankCard".
        WalletApi.invokeR4001_0001_12(activity, request, new ActionResponseHandler(this, "getPwdBankCard"));
    }

    private void requestSmsForReset() {
        JsonObject request = new JsonObject();
        request.putString("", app.constants.phoneNumber);
        request.putString("", "");
        request.putString("", app.constants.userName);
        // The response is delivered to onSuccess tagged "sendSM".
        WalletApi.invokeR1013_0000_01(activity, request, new ActionResponseHandler(this, "sendSM"));
    }

    @Override
    public void onSuccess(JsonObject response, String action) {
        if ("getPwdBankCard".equals(action)) {
            String mobile = response.optString("MOBILE_NO");
            Bundle bundle = new Bundle();
            bundle.putString("bankcard", response.optString("CARD_NO"));
            bundle.putString("bankname", response.optString("BANK_NAME"));
            bundle.putString("banktype", response.optString("ACCOUNT_TYPE"));
            bundle.putString("name", app.constants.realName);
            // Uses the server's MOBILE_NO when present and falls back to the app's phone number
            // when it is empty.
            bundle.putString("phone", ObjectUtils.isEmpty(mobile) ? app.constants.phoneNumber : mobile);
            openActivity(ResettingBySafetyVerificationActivity.class, bundle, false);
        } else if ("sendSM".equals(action)) {
            Bundle bundle = new Bundle();
            bundle.putString("", response.optString(""));
            openActivity(ResettingBySecuritySmsActivity.class, bundle, false);
        }
    }

    @Override
    public void onFailure(JsonObject error, String action) {
        // Every failed request, whatever its action, shows the server's message field in a dialog.
        CustomDialog.showMessage(activity, error.optString("message"));
    }

    @Override
    public void onResponse(String error) {
    }

    @Override
    public void onRequestStart() {
        // Shows the loading dialog for the duration of each request; onRequestFinish dismisses it.
        showLoadingDialog();
    }

    @Override
    public void onRequestFinish() {
        dismissLoadingDialog();
    }
}
