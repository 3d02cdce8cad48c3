/*
 * Binds a health card to the signed-in user. The screen shows a read-only number field and an
 * input field. With no idCardNo extra, the number comes from app.constants and the input gets a
 * clear button; otherwise both values come from the extras. Tapping add checks that the input is
 * not blank and sends a bind request. The result returns through the ApiCallback methods: a
 * loading dialog while the request runs, then either a success dialog that closes the screen or a
 * failure dialog with the server message.
 */
package com.evvinia.tonglianqianbao.activity.healthcard;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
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
import com.evvinia.tonglianqianbao.util.BankCardTextWatcher;
import com.evvinia.tonglianqianbao.util.CommonUtils;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

/**
 * 健康卡添加页面
 */
public class AddHealthCardActivity extends BaseActivity implements View.OnClickListener, ApiCallback {
    private final static String TAG = AddHealthCardActivity.class.getSimpleName();
    private AipApplication app;
    private EditText healthCardNoView;
    private EditText pwdView;
    private WindowManager windowManager;
    private Button addButton;
    private ImageView clearView;
    private String idCardNo = null;
    private String healthCardNo = null;

    @Override
    public void initContentView() {
        setContentViewWithTitlebar(R.layout.activity_add_health_card, 3);
    }

    @Override
    public void setUpViews() {
        getTitlebarView().setTitle(R.string.add_health_card_title);
        app = (AipApplication) getApplication();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            idCardNo = bundle.getString("idCardNo");
            healthCardNo = bundle.getString("healthCardNo");
        }

        windowManager = (WindowManager) self().getSystemService(Context.WINDOW_SERVICE);
        healthCardNoView = findViewById(R.id.et_add_health_cardNo);
        pwdView = findViewById(R.id.et_add_health_card_pwd);
        addButton = findViewById(R.id.btn_add_health_card);
        clearView = findViewById(R.id.iv_pwd_clear);

        // The number field only displays a value and is never edited.
        healthCardNoView.setFocusable(false);
        if (ObjectUtils.isEmpty(idCardNo)) {
            // No idCardNo extra: show the cached card number and set up the input for typing, with
            // BankCardTextWatcher also given clearView as its visibility view.
            healthCardNoView.setText(app.constants.cardNumber);
            pwdView.setOnClickListener(this);
            pwdView.setInputType(InputType.TYPE_CLASS_PHONE);
            BankCardTextWatcher bankCardTextWatcher = new BankCardTextWatcher(pwdView);
            bankCardTextWatcher.setVisibilityView(clearView);
            pwdView.addTextChangedListener(bankCardTextWatcher);
            clearView.setOnClickListener(this);
        } else {
            // With extras, the number is shown in groups and the input is prefilled with the
            // healthCardNo extra; no clear button is wired in this branch.
            healthCardNoView.setText(CommonUtils.formatCardNumberGroups(idCardNo));
            pwdView.setText(healthCardNo);
        }
        addButton.setOnClickListener(this);
        // Opens the keyboard on the input at once.
        KeyboardPopupHelper.showKeyboard(pwdView, activity);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_pwd_clear:
                // Hides the clear button as well as emptying the field.
                clearView.setVisibility(View.GONE);
                pwdView.setText("");
                break;
            case R.id.btn_add_health_card:
                String healthCardNo = healthCardNoView.getText().toString().trim();
                String pwd = pwdView.getText().toString().trim();
                // Only the input is checked; a blank or whitespace-only value shows the error
                // toast and sends nothing.
                if (ObjectUtils.isEmpty(pwd)) {
                    showShortToast(getResources().getString(R.string.health_invalid_info_null));
                } else {
                    bindCard(healthCardNo, pwd);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 绑卡
     */
    private void bindCard(String healthCardNo, String psw) {
        JsonObject reqParam = new JsonObject();
        reqParam.put("YHBH", app.constants.userId);
        // KAHA is taken from the input field through CommonUtils.getPlainText.
        reqParam.put("KAHA", CommonUtils.getPlainText(pwdView));
        reqParam.put("BKLX", 14);
        // Results arrive in onSuccess or onFailure, tagged with the action name bindHealthCard.
        WalletApi.invokeKeyedR1006_0002_02(activity, "", reqParam, new ActionResponseHandler(this, "bindHealthCard"));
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
    public void onSuccess(JsonObject rsp, String action) {
        // The screen closes only once the user confirms the success dialog.
        new CustomDialog(activity).showSingleButtonFull("", "", "健康卡添加成功", "确定", false, true,
                new CustomDialog.SingleButtonListener() {

            @Override
            public void onOkListener() {
                finish();
            }
        });
    }

    @Override
    public void onFailure(JsonObject err, String action) {
        // The OK button only dismisses the dialog, leaving the input in place for another try.
        new CustomDialog(activity).showSingleButton("健康卡添加失败", "", err.getString("message"), "确认",
                new CustomDialog.SingleButtonListener() {

            @Override
            public void onOkListener() {
            }
        });
    }

    @Override
    public void onResponse(String action) {
        showShortToast(R.string.cancel);
    }

}
