/*
 * Lets the user enter an email. The field is prefilled from app.constants.email and the keyboard
 * opens on start. A clear icon is visible only while text exists. The email is checked for
 * emptiness and format, then submitted with the user id and device identifiers. On success the
 * value is written back to app.constants.email and the screen closes, so AccountDetailActivity
 * shows it on its next resume.
 */
package com.evvinia.tonglianqianbao.activity.account;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.util.KeyboardPopupHelper;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.NetworkUtil;
import com.dratania.ofa.utils.DeviceInfo;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

/**
 * 账户信息-添加邮箱
 */
public class AddEmailActivity extends BaseActivity implements View.OnClickListener, ApiCallback {

    private EditText emailEditText;
    private Button confirmButton;
    private ImageView clearIcon;

    private AipApplication app;

    @Override
    public void initContentView() {
        setContentViewWithTitlebar(R.layout.activity_add_email, 3);
    }

    @Override
    public void setUpViews() {
        getTitlebarView().setTitle(R.string.add_email_title);
        app = (AipApplication) getApplication();

        emailEditText = findViewById(R.id.et_email_info);
        confirmButton = findViewById(R.id.btn_true);
        clearIcon = findViewById(R.id.iv_clear);
        clearIcon.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // The watcher is attached before the prefill below, so setting a stored email already
        // fires onTextChanged and shows the clear icon.
        emailEditText.addTextChangedListener(emailWatcher);

        if (!ObjectUtils.isEmpty(app.constants.email)) {
            emailEditText.setText(app.constants.email);
        }
        KeyboardPopupHelper.showKeyboard(emailEditText, activity);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_clear: //清除邮件
                // Setting empty text fires the watcher, which hides the clear icon again.
                emailEditText.setText("");
                break;

            case R.id.btn_true://确定按钮添加邮箱
                // Emptiness is checked before format, so blank input gets the hint message rather
                // than the format error.
                if (ObjectUtils.isEmpty(emailEditText.getText())) {
                    showShortToast(R.string.add_email_et_hint);
                } else if (!ObjectUtils.isEmail(emailEditText.getText().toString())) {
                    showShortToast(R.string.add_email_format_error);
                } else {
                    submitEmail(emailEditText.getText().toString());
                }
                break;

            default:
                break;
        }

    }

    private void submitEmail(String email) {
        // The request sends the user id and email together with the IP, IMEI, IMSI and MAC taken
        // from the device.
        JsonObject jo = new JsonObject();
        jo.put("userId", app.constants.userId);
        jo.put("email", email);
        jo.put("ip", NetworkUtil.getIpAddress(activity));
        jo.put("imei", DeviceInfo.getImei(activity));
        jo.put("imsi", DeviceInfo.getImsi(activity));
        jo.put("mac", DeviceInfo.getMacAddress(activity));
        WalletApi.addMemberEmail(activity, jo, new ActionResponseHandler(
                this, "addMemberEmail"));
    }

    @Override
    public void onRequestStart() {
        showLoadingDialog();
    }

    @Override
    public void onRequestFinish() {
        dismissLoadingDialog();
    }

    @Override
    public void onSuccess(JsonObject response, String action) {
        showShortToast(R.string.add_email_add_success);
        // The value is read from the field at reply time, not from the string that was submitted.
        app.constants.email = emailEditText.getText().toString();
        finish();
    }

    @Override
    public void onFailure(JsonObject response, String action) {
        CustomDialog.showMessage(activity, response.optString("message"));
    }

    @Override
    public void onResponse(String action) {
        // Shows the cancel toast; this runs separately from the success and failure callbacks.
        showShortToast(R.string.cancel);
    }

    TextWatcher emailWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Icon visibility follows the current length: for example, "a" shows it and "" hides
            // it.
            if (s.length() > 0) {//增加删除按钮显示
                clearIcon.setVisibility(View.VISIBLE);
            } else {
                clearIcon.setVisibility(View.GONE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

}
