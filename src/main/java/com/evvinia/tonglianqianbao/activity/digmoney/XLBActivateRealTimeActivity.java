/*
 * Runs a two-page flow that opens or activates a bank wealth account tied to the user's ID card
 * number. A user who is not real-name verified first enters name and ID on page one; a verified
 * user skips it and the open-state query runs at once with the cached ID. The returned KHZT picks
 * the page-two fields: "0" asks for bank card and reserved phone, "1" asks for an activation code.
 * Every request reports back through onSuccess or onFailure keyed by an action string, which
 * chains the next call, and step records the visible page for back navigation.
 */
package com.evvinia.tonglianqianbao.activity.digmoney;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.LoginActivity;
import com.evvinia.tonglianqianbao.activity.base.AgreementH5Activity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.common.AnimationHelper;
import com.evvinia.tonglianqianbao.fragment.BaseStyle;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.BankCardTextWatcher;
import com.evvinia.tonglianqianbao.util.CommonUtils;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

/**
 * 根据身份证号码查询开户状态，并进行开户或激活
 */

public class XLBActivateRealTimeActivity extends BaseActivity implements
        TextWatcher, View.OnClickListener, ApiCallback {

    private final static String TAG24 = XLBActivateRealTimeActivity.class.getSimpleName();
    private AipApplication app;
    private LinearLayout page01Layout;
    private EditText realNameEdit1;
    private EditText identityCardEdit;
    private Button confirmButton1;
    /**激活界面2*/
    private LinearLayout page02Layout;
    private EditText realNameEdit2;
    private EditText bankCardEdit;
    private LinearLayout bankPhoneLayout;
    private EditText bankPhoneEdit;
    private LinearLayout activateCodeLayout;
    private EditText activateCodeEdit;
    private CheckBox agreeCheckBox;
    private TextView supportBankText;
    private TextView shyhAgreeText;
    private TextView aipAgreeText;
    private Button confirmButton2;
    /** 输入法管理器*/
    private InputMethodManager inputMethodManager;
    /**
     * KHZT from the open-state query: "0" means the open-account path and "1" the activation path;
     * while it is null, the second confirm button and refreshConfirmState do nothing.
     */
    private String openState;
    private String activateCode;

    private int step = 1;// 1、第一页，身份证；2、第二页
    /**
     * Set only from page one; while empty, queryOpenState and activateXLB use
     * app.constants.idCardNo instead.
     */
    private String identityCard = "";// 身份证号码
    /**
     * Set from page one on confirm, but refreshConfirmState later overwrites it with page two's
     * name field.
     */
    private String realName = "";// 姓名；
    /**
     * Holds the bank card number with spaces removed, refreshed by refreshConfirmState.
     */
    private String realNameTemp = "";// 银行卡号

    /**
     * Only sets the layout; views are looked up and bound in setUpViews, not here.
     */
    @Override
    public void initContentView() {
        // 设置界面布局
        setContentViewWithTitlebar(
                R.layout.activity_xlb_activate_realtime, 3);
    }


    /**
     * All view lookups and listener setup happen only when the launching intent has extras; start
     * always adds CJF_SHBH, so launching through it satisfies this.
     */
    @Override
    public void setUpViews() {
        getTitlebarView().setTitle("上海银行理财");
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        getTitlebarView().getLeftBtn().setOnClickListener(this);

        app = (AipApplication) getApplication();
        if (getIntent().getExtras() != null) {
            cjfShbh = getIntent().getStringExtra("CJF_SHBH");

            page01Layout = findViewById(R.id.ll_activate_page_01);
            realNameEdit1 = findViewById(R.id.et_real_name_01);
            identityCardEdit = findViewById(R.id.et_identity_card);
            confirmButton1 = findViewById(R.id.btn_confirm_01);
            confirmButton1.setOnClickListener(this);

            page02Layout = findViewById(R.id.ll_activate_page_02);
            bankPhoneLayout = findViewById(R.id.ll_bank_phone);
            activateCodeLayout = findViewById(R.id.ll_activy_code);
            realNameEdit2 = findViewById(R.id.et_real_name_02);
            realNameEdit2.addTextChangedListener(this);
            activateCodeEdit = findViewById(R.id.et_action_code);
            activateCodeEdit.addTextChangedListener(this);
            bankCardEdit = findViewById(R.id.et_bank_no);
            bankCardEdit.addTextChangedListener(this);
            // The field has two watchers: this activity's, which refreshes the button, and the
            // card formatter; refreshConfirmState strips spaces from the text before keeping the
            // number.
            BankCardTextWatcher bankCardWatcher = new BankCardTextWatcher(bankCardEdit);
            bankCardEdit.addTextChangedListener(bankCardWatcher);
            bankPhoneEdit = findViewById(R.id.et_bank_phone);
            bankPhoneEdit.addTextChangedListener(this);
            supportBankText = findViewById(R.id.tv_support_bank);
            supportBankText.setOnClickListener(this);
            shyhAgreeText = findViewById(R.id.tv_shyh_agree);
            shyhAgreeText.setOnClickListener(this);
            aipAgreeText = findViewById(R.id.tv_aip_agree);
            aipAgreeText.setOnClickListener(this);
            agreeCheckBox = findViewById(R.id.cb_agree);
            agreeCheckBox.setOnClickListener(this);
            confirmButton2 = findViewById(R.id.btn_confirm_02);
            confirmButton2.setOnClickListener(this);

            // Verified users see neither page until the query returns, and onSuccess then shows
            // page two without animation; step stays 1, so back simply finishes.
            if (!app.constants.realNameVerified) {// 先输入姓名和身份证号码，再查询开户状态
                page01Layout.setVisibility(View.VISIBLE);
                page02Layout.setVisibility(View.GONE);
                step = 1;
            } else {
                page01Layout.setVisibility(View.GONE);
                page02Layout.setVisibility(View.GONE);
                // 是否开户
                queryOpenState();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cb_agree:// 刷新确认按钮状态
                refreshConfirmState();
                break;

            case R.id.btn_left: // 左按钮
                onBackPressed();
                break;
            case R.id.btn_confirm_01: {// 确定，请求开户状态
                String realName = realNameEdit1.getText().toString().trim();
                String identityCard = identityCardEdit.getText().toString().trim();
                // Checks run in order: both fields filled, ID at least 18 characters, then the
                // name must match the cached real name if one exists, e.g. cached "张三" with typed
                // "李四" shows an error and no query is sent.
                if (!ObjectUtils.isEmpty(realName) && !ObjectUtils.isEmpty(identityCard)) {
                    if (!ObjectUtils.isEmpty(identityCard) && identityCard.length() >= 18) {
                        if (!ObjectUtils.isEmpty(app.constants.realName) && !app.constants.realName.equals(realName)) {
                            CustomDialog.showMessage(activity, "请输入正确姓名");
                            return;
                        }
                        this.realName = realNameEdit1.getText().toString().trim();
                        // Upper-casing means a trailing lowercase x in the ID is sent as X.
                        this.identityCard = identityCardEdit.getText().toString().trim().toUpperCase();
                        queryOpenState();
                    } else {
                        CustomDialog.showMessage(activity, "身份证号码填写有误");
                    }
                } else {
                    CustomDialog.showMessage(activity, "输入信息不能为空");
                }
                break;
            }
            case R.id.tv_support_bank:// 支持银行列表
                XLBSupportCardListActivity.startActivity(activity, cjfShbh, true);
                break;
            case R.id.tv_shyh_agree:// 开户协议；
                AgreementH5Activity.startAgreement(activity, 10020);
                break;
            case R.id.tv_aip_agree:// 激活协议；
                AgreementH5Activity.startAgreement(activity, 10019);
                break;
            case R.id.btn_confirm_02:
                /*确认激活*/
                if ("0".equals(openState)) {// 开户
                    // Open path: name, card and phone must be non-empty; a card typed as "6222
                    // 0212 3456 7890" becomes 16 digits and passes the 16–19 range; the phone must
                    // start with 1 and be exactly 11 characters.
                    if (!ObjectUtils.isEmpty(realName) && !ObjectUtils.isEmpty(realNameTemp) && !ObjectUtils.isEmpty(reservedPhone)) {
                        if (realNameTemp.length() >= 16 && realNameTemp.length() <= 19) {
                            if (reservedPhone.startsWith("1") && reservedPhone.length() == 11) {
                                if (!agreeCheckBox.isChecked()) {
                                    showShortToast("请勾选激活协议");
                                    return;
                                }
                                // Only the card bin is checked here; the account is opened in
                                // onSuccess once CJF_SYBZ comes back "0".
                                verifyCardBin();
                            } else {
                                CustomDialog.showMessage(activity, "预留手机号码有误");
                            }
                        } else {
                            CustomDialog.showMessage(activity, "银行卡号位数有误");
                        }
                    } else {
                        CustomDialog.showMessage(activity, "请输入完整信息");
                    }
                } else if ("1".equals(openState)) {// 激活
                    if (ObjectUtils.isEmpty(activateCode)) {
                        CustomDialog.showMessage(activity, "请输入激活码");
                        return;
                    }
                    if (!agreeCheckBox.isChecked()) {
                        showShortToast("请勾选激活协议");
                        return;
                    }
                    // The ID falls back to the cached one when page one was skipped.
                    activateXLB(activateCode, ObjectUtils.isEmpty(identityCard) ? app.constants.idCardNo : identityCard);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Step 1 or 0 leaves the screen; step 2 slides back to page one in the opposite direction
        // to onSuccess and hides the keyboard.
        if (step == 1 || step == 0) {
            finish();
        } else if (step == 2) {
            step = 1;
            AnimationHelper.slideOut(page02Layout,
                    BaseStyle.TranslateType.Left, null);
            AnimationHelper.slideIn(page01Layout,
                    BaseStyle.TranslateType.Left, null);
            inputMethodManager.hideSoftInputFromWindow(page01Layout.getWindowToken(), 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
    /**
     * Fires on every edit of the name, card, phone and code fields, so the button state always
     * reflects the current text.
     */
    @Override
    public void afterTextChanged(Editable s) {
        refreshConfirmState();
    }

    private String reservedPhone = "";
    private String cjfShbh = "";

    /**
     * 银行卡，预留手机号码、协议、按钮状态改变
     */
    private void refreshConfirmState() {
        // Copies all four fields into the members that onClick and the request builders read, so
        // those values are the ones seen at the last edit or checkbox click. The button is enabled
        // only when the checkbox is checked and the fields needed for the current openState are
        // non-empty.
        realName = realNameEdit2.getText().toString().trim();
        realNameTemp = CommonUtils.getTrimmedText(bankCardEdit).replace(" ", "");
        reservedPhone = bankPhoneEdit.getText().toString().trim();
        activateCode = activateCodeEdit.getText().toString().trim();
        if ("0".equals(openState)) {// 开户
            if (agreeCheckBox.isChecked() && !ObjectUtils.isEmpty(realName) &&
                    !ObjectUtils.isEmpty(realNameTemp) && !ObjectUtils.isEmpty(reservedPhone)) {
                confirmButton2.setEnabled(true);
            } else {
                confirmButton2.setEnabled(false);
            }
        } else if ("1".equals(openState)) {// 激活
            if (agreeCheckBox.isChecked() && !ObjectUtils.isEmpty(activateCode)) {
                confirmButton2.setEnabled(true);
            } else {
                confirmButton2.setEnabled(false);
            }
        }
    }

    /**
     * 查询开户状态
     */
    private void queryOpenState() {
        // SFZH is the ID from page one, or the cached ID when page one was skipped.
        JsonObject parameter = new JsonObject();
        parameter.put("YHBH", app.constants.userId);
        parameter.put("SFZH",
                ObjectUtils.isEmpty(identityCard) ? app.constants.idCardNo : identityCard);
        WalletApi.invokeR1007_0001_51(this, parameter, new ActionResponseHandler(this, "doQueryXLBOpenState"));
    }

    /**
     * 激活：
     * 激活码、身份证号码
     */
    private void activateXLB(String reservedPhone, String identityCard) {
        // JHHM carries the first argument, which onClick passes as the activation code.
        JsonObject parameter = new JsonObject();
        parameter.put("YHBH", app.constants.userId);
        parameter.put("JHHM", reservedPhone);
        parameter.put("SFZH", identityCard);
        WalletApi.invokeR1007_0001_01(activity, parameter, new ActionResponseHandler(this, "doActionXZB"));
    }

    /**
     * 获取激活码：
     * 身份证
     */
    private void gainActivateCode() {
        JsonObject parameter = new JsonObject();
        parameter.put("SFZH", app.constants.idCardNo);
        WalletApi.invokeR1007_0001_46(activity, parameter, new ActionResponseHandler(this, "doGainXLBActivateCode"));
    }

    /**
     * 校验银行卡卡bin
     */
    private void verifyCardBin() {
        // Sends the space-free card number along with two merchant ids: the app's own and the
        // CJF_SHBH passed in the intent.
        JsonObject parameter = new JsonObject();
        parameter.put("YHBH", app.constants.userId);
        parameter.put("YHKH", realNameTemp);
        parameter.put("SHBH", app.constants.merchantId);
        parameter.put("CJF_SHBH", cjfShbh);
        WalletApi.invokeR1000_0000_15(activity, parameter, new ActionResponseHandler(this, "doVerifyCardBin"));
    }

    /**
     * 开户：
     */
    private void openAccount() {
        // YHSJ is the card's reserved phone, while SJHM is the account's login phone; ZJHM is
        // chosen by realNameVerified, not by whether identityCard is empty.
        JsonObject parameter = new JsonObject();
        parameter.put("YHBH", app.constants.userId);
        parameter.put("YHKH", realNameTemp);
        parameter.put("YHSJ", reservedPhone);
        parameter.put("XM", realName);
        parameter.put("SJHM", app.constants.phoneNumber);
        parameter.put("ZJHM", app.constants.realNameVerified ? app.constants.idCardNo : identityCard);
        WalletApi.invokeR1007_0001_41(activity, parameter, new ActionResponseHandler(this, "doOpenAccountXLB"));
    }

    /**
     * 获取用户信息
     */
    private void getLoginInfo() {
        // Runs after a successful open or activation so the cached user data reflects the new
        // account.
        JsonObject jsonData = new JsonObject();
        jsonData.put("userId", app.constants.userId);
        jsonData.put("loginName", app.constants.phoneNumber);
        WalletApi.sendMemberRequest(this, jsonData, new ActionResponseHandler(this, "doGetLoginInfo"));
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
    public void onSuccess(JsonObject res, String action) {
        if ("doQueryXLBOpenState".equals(action)) {// 获取开户状态，切换到开户页面
            // For an unverified user, step becomes 2 here, so back returns to page one.
            openState = res.getString("KHZT");
            if (app.constants.realNameVerified) {
                page02Layout.setVisibility(View.VISIBLE);
            } else {
                step = 2;
                AnimationHelper.slideOut(page01Layout,
                        BaseStyle.TranslateType.Rigth, null); // 动画，往前跳转
                AnimationHelper.slideIn(page02Layout,
                        BaseStyle.TranslateType.Rigth, null);
                inputMethodManager.hideSoftInputFromWindow(page02Layout.getWindowToken(), 0);
            }
            if ("0".equals(openState)) {
                bankPhoneLayout.setVisibility(View.VISIBLE);
                activateCodeLayout.setVisibility(View.GONE);
                // setText fires afterTextChanged, so refreshConfirmState reruns with the new
                // openState and sets the button state for this path.
                realNameEdit2.setText(ObjectUtils.isEmpty(realName) ? app.constants.realName : realName);
            } else if ("1".equals(openState)) {
                bankPhoneLayout.setVisibility(View.GONE);
                activateCodeLayout.setVisibility(View.VISIBLE);
                realNameEdit2.setText(ObjectUtils.isEmpty(realName) ? app.constants.realName : realName);
            }
        } else if ("doVerifyCardBin".equals(action)) {// 校验银行卡卡bin
            // Only "0" allows binding; any other value, including a missing one, rejects the card.
            if (!"0".equals(res.getString("CJF_SYBZ"))) {// "0"可绑，其余不可绑
                CustomDialog.showMessage(activity, "该银行卡不支持，请确认");
            } else {
                openAccount();// 开户
            }
        } else if ("doOpenAccountXLB".equals(action) || "doActionXZB".equals(action)) {// 开户或激活成功后重新获取用户信息
            getLoginInfo();
        } else if ("doGetLoginInfo".equals(action)) {
            // Clearing before parsing replaces the cached login info rather than merging it; the
            // dialog's OK opens XLBHomeActivity and closes this screen.
            app.constants.clearLoginInfo();
            app.constants.parseLoginInfo(true, res);// 登录缓存
            new CustomDialog(activity).showSingleButtonSimple("开户成功", "确认", new CustomDialog.SingleButtonListener() {
                @Override
                public void onOkListener() {
                    XLBHomeActivity.start(activity);
                    finish();
                }
            });
        }
    }

    @Override
    public void onFailure(JsonObject result, String action) {
        // Only error code 5200 on the open-state query offers a way to log in again; every other
        // failure just shows the server message.
        if ("doQueryXLBOpenState".equals(action) && "5200".equals(result.getString("errorCode"))) {
            new CustomDialog(activity).showDoubleButton(result.getString("message"),
                    "取消", "去登录",
                    new CustomDialog.DoubleButtonListener() {
                        @Override
                        public void onRightBtnListener() {
                            logoutToLogin();
                        }
                        @Override
                        public void onLeftBtnListener() {
                        }
                    });
        } else {
            CustomDialog.showMessage(activity, result.getString("message"));
        }
    }
    @Override
    public void onResponse(String action) {
        // Shows the cancel string for any action, whichever request reported it.
        showShortToast(R.string.cancel);
    }

    /**
     * Clears the cached user and the stored password, and NEW_TASK with CLEAR_TASK leaves the
     * login screen as the only activity.
     */
    private void logoutToLogin() {
        app.constants.clearLoginInfo();// 清除缓存的用户数据
        CommonUtils.setPrefString(activity, "password", "");
        Intent intent = new Intent();
        intent.setClass(activity, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * CJF_SHBH is required here because setUpViews binds views only when extras exist, and it is
     * later sent with the card-bin check.
     */
    public static void start(Activity activity, String cjfShbh) {
        Intent intent1 = new Intent(activity, XLBActivateRealTimeActivity.class);
        intent1.putExtra("CJF_SHBH", cjfShbh);
        activity.startActivity(intent1);
    }
}
