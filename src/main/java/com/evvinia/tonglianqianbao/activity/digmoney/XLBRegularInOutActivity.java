/*
 * Lets the user create or edit a monthly scheduled transfer into the product, or a monthly
 * redemption out of it, with the mode taken from the isRegularOut extra. setUpViews reads the
 * extras and, only when both the assets and the product JSON are present, sets the mode labels,
 * requests the bound bank account and prepares the day picker. The submit button is enabled only
 * while the agreement is ticked and both the amount and day fields are non-empty. Submitting
 * converts the amount to fen, cuts the two-digit day out of the day field, asks for the pay
 * password and then sends the schedule request. Both server replies come back through onSuccess,
 * told apart by the action name given to each ActionResponseHandler.
 */
package com.evvinia.tonglianqianbao.activity.digmoney;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AgreementH5Activity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.bean.PersonalAssetsVo;
import com.evvinia.tonglianqianbao.adapter.bean.XLBRegularInfo;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.customview.CustomDatePicker;
import com.evvinia.tonglianqianbao.pay.PayController;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.MoneyFormat;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JSONException;
import com.dratania.ofa.utils.json.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 
 * <p>钱包-余额宝-定时赎回/定时转入</p>
 *
 */
public class XLBRegularInOutActivity extends BaseActivity implements TextWatcher, View.OnClickListener, ApiCallback {
    private RelativeLayout agreementLayout;// checkBox布局
    private TextView serviceAgreementText;// 服务协议
    private CheckBox agreementCheckBox;// 协议选择框

    private InputMethodManager inputMethodManager;// 软键盘管理
    private CustomDatePicker datePicker;

    private TextView bankNameText;// 银行名称
    private TextView bankLimitText;// 银行卡限额
    private TextView receiveTimeText;// 到账时间
    private TextView regularTimeTagText;// 定时收取\定时赎回标签
    private TextView eCountTag;// (尾号)
    private TextView amountTag;// 转入\赎回金额标签
    private TextView dateTag;// 转入\赎回日期标签
    private TextView transferTimeTag;// 转账时间
    private Button transferButton;// 转入\赎回
    private EditText amountInput;// 转入\赎回金额
    private EditText dateInput;// 转入\赎回时间
    private ImageView bankIcon;// 银行icon
    private TextView paymentTagText;// 支付方式标签
    private TextView ruleText;// 转出\转入规则

    private PersonalAssetsVo personalAssets;
    private AipApplication app;
    private String productJson;
    private JsonObject productObject;
    private XLBRegularInfo regularInfo;

    /**
     * Two-digit day of the month, such as "05". It is set by initDatePicker and by the picker
     * listener, then read again from dateInput's text on submit before it is sent as DSRQ.
     */
    private String selectedDay = "";
    /**
     * Holds the trimmed input text until submit, then the fen string from MoneyFormat.yuanToFen,
     * which submitTransfer parses as a long for the password dialog.
     */
    private String amount = "";
    /**
     * -1 means not agreed and 1 means agreed; only 1 lets updateSubmitButton enable the button.
     */
    private int agreementState = -1;// 满足协议
    /**
     * True when the intent carried a non-empty schedule. It switches the request to FLAG "3" and
     * adds the schedule's XHAO.
     */
    private boolean hasRegularInfo = false;
    private boolean isRegularOut = false;

    /**
     * Sets the layout with the title bar. The view lookups in setUpViews find views only in this
     * layout.
     */
    @Override
    public void initContentView() {
        setContentViewWithTitlebar(R.layout.activity_xlb_transfer_in_regular, 3);
    }

    @Override
    public void setUpViews() {
        app = (AipApplication) getApplication();
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);// 初始化软键盘控制器

        amountInput = findViewById(R.id.etv_transfer_amount);
        amountInput.addTextChangedListener(this);// 监听输入框内容变化
        dateInput = findViewById(R.id.etv_transfer_date);
        dateInput.setOnClickListener(this);
        // With no keyboard, the day can only come from the picker, which keeps the text in the
        // "每月DD日" shape that the submit step slices.
        dateInput.setInputType(InputType.TYPE_NULL);// 不显示软件盘，只能用时间滚轮来选择时间
        ruleText = findViewById(R.id.tv_rule);
        ruleText.setOnClickListener(this);

        bankNameText = findViewById(R.id.tv_trans_bank_name);
        bankLimitText = findViewById(R.id.tv_transfer_bank_limit);
        receiveTimeText = findViewById(R.id.tv_xlb_recei_time);
        regularTimeTagText = findViewById(R.id.tv_regular_time_tag);
        eCountTag = findViewById(R.id.tv_e_count_tag);
        paymentTagText = findViewById(R.id.tv_regu_payment_tag);
        amountTag = findViewById(R.id.tv_trans_amount_tag);
        dateTag = findViewById(R.id.tv_trans_date_tag);

        transferButton = findViewById(R.id.btn_transfer);
        transferButton.setOnClickListener(this);

        bankIcon = findViewById(R.id.iv_transfer_bankcon);
        transferTimeTag = findViewById(R.id.tv_transfer_time_tag);

        agreementLayout = findViewById(R.id.rl_cb_agreement);
        agreementLayout.setOnClickListener(this);
        serviceAgreementText = findViewById(R.id.tv_service_agreement);
        serviceAgreementText.setOnClickListener(this);
        agreementCheckBox = findViewById(R.id.cb_agreement);
        agreementCheckBox.setOnClickListener(this);

        if (getIntent().getExtras() != null) {
            regularInfo = (XLBRegularInfo) getIntent().getSerializableExtra("RegularInfo");
            // 已有定时任务：regularInfo is not null
            // 无定时任务：regularInfo is null
            hasRegularInfo = !ObjectUtils.isEmpty(regularInfo);
            isRegularOut = getIntent().getBooleanExtra("isRegularOut", false);
            personalAssets = (PersonalAssetsVo) getIntent().getSerializableExtra("XLB_Asset");
            productJson = getIntent().getStringExtra("XLB_PRO");
            try {
                // If the product JSON does not parse, setUpViews returns here and the label,
                // account and picker set-up below never runs.
                productObject = new JsonObject(productJson);
            } catch (JSONException e) {
                return;
            }
        }

        // Without the assets or the product JSON, the page keeps its layout defaults and sends no
        // request.
        if (!ObjectUtils.isEmpty(personalAssets) && !ObjectUtils.isEmpty(productJson)) {
            applyModeTexts();
            queryAccountInfo();
            initDatePicker();
        }
    }

    /**
     * <p>根据定时转入/赎回模式设置界面文字<p>
     *
     */
    private void applyModeTexts() {
        if (isRegularOut) {
            getTitlebarView().setTitle("定时赎回");
            paymentTagText.setText("转出到银行卡");
            amountTag.setText("赎回金额");
            dateTag.setText("赎回日期");
            amountInput.setHint("每月赎回金额");
            dateInput.setHint("每月赎回日期");

            ruleText.setText("转出规则");
        } else {
            getTitlebarView().setTitle("定时转入");
            paymentTagText.setText("支付方式");
            amountTag.setText("转入金额");
            dateTag.setText("转入日期");
            amountInput.setHint("每月转入金额");
            dateInput.setHint("每月转入日期");

            ruleText.setText("收益规则");
        }

        // Prefills edit mode: the stored amount is in fen and is shown in yuan. The button check
        // runs, but agreementState is still -1, so the button stays disabled until the agreement
        // is ticked.
        if (hasRegularInfo && regularInfo != null) {
            amountInput.setText(MoneyFormat.fenToYuan(regularInfo.getJYJE()));
            dateInput.setText("每月" + regularInfo.getDSRQ() + "日");
            updateSubmitButton();
            // 已有定时任务：编辑状态
        }
    }

    /**
     * <p>查询账户信息<p>
     *
     */
    private void queryAccountInfo() {
        // The request fields come from the logged-in user and from personalAssets. The reply
        // arrives in onSuccess under "doXlbAccountInfo".
        JsonObject body = new JsonObject();
        body.put("YHBH", app.constants.userId);
        body.put("LCJG", personalAssets.getCPJG());
        body.put("SHBH", personalAssets.getLCSH());

        WalletApi.invokeR1007_0001_04(activity, body, new ActionResponseHandler(this, "doXlbAccountInfo"));
    }

    /**
     * <p>提交<p>
     *
     */
    private void submitTransfer() {
        // The dialog is given the amount in fen. The schedule request is built only inside
        // onVerified, so it is sent only after the password step reports success.
        new PayController(this).showPayPasswordDialogWithCallback(Long.valueOf(Long.parseLong(amount)), "请输入支付密码", 0L, "", new PayController.PasswordCallback() {
            @Override
            public void onVerified(String plain, String encrypted) {
                JsonObject body = new JsonObject();
                body.put("YHBH", app.constants.userId);
                // DSLX is "1" for a scheduled redemption and "0" for a scheduled transfer in. FLAG
                // is "3" when editing an existing schedule, identified by its XHAO, and "2" when
                // creating one.
                body.put("DSLX", isRegularOut ? "1" : "0");
                body.put("DSRQ", selectedDay);
                body.put("JYJE", amount);
                body.put("FLAG", hasRegularInfo ? "3" : "2");
                if (hasRegularInfo && regularInfo != null) {
                    body.put("XHAO", regularInfo.getXHAO());
                }
                // "plain" is already the encrypted pin block (_CKB2_...) that the server reads as
                // ZFMM; "encrypted" is its key, passed to the call as the cipher key header.
                body.put("ZFMM", plain);
                WalletApi.invokeKeyedR1007_0001_53(activity, encrypted, body, new ActionResponseHandler(XLBRegularInOutActivity.this, "doXLBTransferRegular"));
            }
        });
    }

    /**
     * 软控件点击事件
     */
    @Override
    public void onClick(View v) {
        // 根据ID判断用户点击了那个控件
        switch (v.getId()) {
            case R.id.rl_cb_agreement:
            case R.id.cb_agreement:
                // Clicks on both the row and the box land here. The state is flipped from the
                // field, not read from isChecked, and setChecked keeps the box in step with it.
                if (agreementState == -1) {// 如果未选中
                    agreementState = 1;// 选中状态
                    agreementCheckBox.setChecked(true);
                } else {// 未选中
                    agreementState = -1;
                    agreementCheckBox.setChecked(false);
                }
                updateSubmitButton();
                break;
            case R.id.etv_transfer_date:
                // 监听日期选
                String date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());

                // The "yyyy-MM-dd HH:mm" text is split on the space, so the picker opens on
                // today's date part.
                datePicker.show(date.split(" ")[0]);
                break;
            case R.id.tv_rule:
                // 规则
                AgreementH5Activity.startAgreementWithUrl(activity, 10010, productObject.getString("LJDZ"));

                break;
            case R.id.btn_transfer:
                amount = amountInput.getText().toString().trim();
                if (ObjectUtils.isEmpty(amount)) {
                    CustomDialog.showMessage(activity, "请输入金额");
                    break;
                }
                // An empty field was rejected above, and a fen value of zero is rejected next.
                amount = MoneyFormat.yuanToFen(amount);
                if (Long.parseLong(amount) == 0) {
                    CustomDialog.showMessage(activity, "请输入正确的金额");
                    break;
                }
                selectedDay = dateInput.getText().toString().trim();
                // The field is always "每月" + day + "日", so the two characters before the last are
                // the day. For example, "每月05日" has length 5, and substring(2, 4) gives "05".
                selectedDay = selectedDay.substring(selectedDay.length() - 3, selectedDay.length() - 1);
                if (ObjectUtils.isEmpty(selectedDay)) {
                    CustomDialog.showMessage(activity, "请选择日期");
                    break;
                }
                submitTransfer();
                break;
        }
    }

    /**
     * <p>更新提交按钮<p>
     *
     */
    private void updateSubmitButton() {
        // All three conditions must hold: agreement ticked, day text present and amount text
        // present.
        if (agreementState == 1 && !ObjectUtils.isEmpty(dateInput.getText()) && !ObjectUtils.isEmpty(amountInput.getText())) {
            transferButton.setEnabled(true);
        } else {
            transferButton.setEnabled(false);
        }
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
        if ("doXlbAccountInfo".equals(action)) {
            // The card shows as bank name plus its last four digits; for example, "6222001234"
            // shows "(1234)". If the number is shorter than four characters, the name, icon and
            // limits are all left unchanged.
            String accountNo = response.getString("BDKH");
            if (accountNo.length() >= 4) {
                bankNameText.setText(response.getString("YHMC") + "(" + accountNo.substring(accountNo.length() - 4) + ")");
                eCountTag.setVisibility(View.VISIBLE);

                String bankCode = response.getString("YHDM");
                // The icon is replaced only when the bank code maps to a logo resource in
                // bankLogoResMap.
                if (!ObjectUtils.isEmpty(bankCode) && !ObjectUtils.isEmpty(AppConstants.bankLogoResMap.get(bankCode))) {
                    bankIcon.setImageResource(AppConstants.bankLogoResMap.get(bankCode));
                }
                bankLimitText.setText("单笔" + MoneyFormat.formatLimitAmount(response.getString("DBXE")) + "  " + "单日" + MoneyFormat.formatLimitAmount(response.getString("DRXE")));
            }
        } else if ("doXLBTransferRegular".equals(action)) {
            // Once the schedule is saved, the result page gets the day and mode, and this form
            // finishes so Back does not return to it.
            XLBRegularInOutResultActivity.startActivity(activity, selectedDay, isRegularOut, productJson, personalAssets);
            finish();
        }
    }

    @Override
    public void onFailure(JsonObject response, String action) {
        // Closes the loading dialog and shows the server's "message" field for either request.
        dismissLoadingDialog();
        CustomDialog.showMessage(activity, response.getString("message"));
    }

    @Override
    public void onResponse(String rawResponse) {
        showShortToast(R.string.cancel);
    }

    /**
     * 监听输入框中的内容
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // amountInput is the only field with this watcher, so each edit of the amount re-checks
        // the button state.
        updateSubmitButton();
    }

    private void initDatePicker() {
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
        // In the "yyyy-MM-dd" date part, characters 8 and 9 are the day, so the default is today's
        // day of the month.
        selectedDay = date.split(" ")[0].substring(8, 10);

        // An existing schedule shows its saved day. Otherwise today's day is shown, matching
        // selectedDay.
        if (hasRegularInfo && regularInfo != null) {
            dateInput.setText("每月" + regularInfo.getDSRQ() + "日");
        } else {
            dateInput.setText("每月" + selectedDay + "日");
        }

        CustomDatePicker.OnDateSelectedListener onDateSelectedListener = new CustomDatePicker.OnDateSelectedListener() {
            @Override
            public void onDateSelected(String time) {
                // Only the day of the picked value is kept, and it is written back in the same
                // "每月DD日" form that submit expects.
                selectedDay = time.split(" ")[0].substring(8, 10);
                dateInput.setText("每月" + selectedDay + "日");
            }
        };
        // The bounds passed run from the 1st to the 28th of a single month, and only the day part
        // of the picked value is used.
        datePicker = new CustomDatePicker(activity, onDateSelectedListener, "2017-02-01 00:00", "2017-02-28 00:00");
        datePicker.setCanShowTime(false);// 可选时间
        datePicker.setCanScroll(true);// 可滑动
    }

    /**
     * The extra keys must match those read in setUpViews. Pass a null regularInfo to create a new
     * schedule.
     */
    public static void startActivity(Activity activity, XLBRegularInfo regularInfo, boolean isRegularOut, String productJson, PersonalAssetsVo personalAssets) {
        // These extra keys are read back one-to-one in setUpViews; a key renamed on only one side
        // leaves that value unset.
        Intent intent = new Intent(activity, XLBRegularInOutActivity.class);
        intent.putExtra("RegularInfo", regularInfo);
        intent.putExtra("isRegularOut", isRegularOut);
        intent.putExtra("XLB_PRO", productJson);
        intent.putExtra("XLB_Asset", personalAssets);
        activity.startActivity(intent);
    }

}
