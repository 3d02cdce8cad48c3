/*
 * Takes the user through a two-step login password reset tied to a bank card. The launch intent
 * carries the chosen card, identity number and phone number. Step 1 shows the card's number and
 * bank logo and asks for a card number; Next sends it to the server for checking, and a successful
 * result slides in step 2. Step 2 checks two password entries, encrypts the new password and
 * submits it with the entered card number. When the server accepts, a dialog leads to the login
 * screen with the phone number filled in. currentStep records which panel is showing, so the
 * title-bar back button either closes the screen or slides back to step 1.
 */
package com.evvinia.tonglianqianbao.activity.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.LoginActivity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.bean.BankCardVo;
import com.evvinia.tonglianqianbao.common.AnimationHelper;
import com.evvinia.tonglianqianbao.util.KeyboardPopupHelper;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.fragment.BaseStyle;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.BankCardTextWatcher;
import com.evvinia.tonglianqianbao.util.CardNumberFormatter;
import com.evvinia.tonglianqianbao.util.CommonUtils;
import com.dratania.ofa.httpclient.crypto.PinCrypto;
import com.dratania.ofa.ui.TitlebarView;
import com.dratania.ofa.utils.Logger;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

/**
 * 旧卡找回密码
 */
public class ResetPassFlowOldCardActivity extends BaseActivity implements View.OnClickListener, ApiCallback {

    private static final String TAG = ResetPassFlowOldCardActivity.class.getSimpleName();
    private ImageView bankIcon;
    private EditText cardNoInput;
    private Button addNextButton;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private Button confirmButton;

    /**
     * Card passed in through the intent; only its number and bank code are read, for the hint text
     * and the logo.
     */
    private BankCardVo bankCard;
    /**
     * Uppercased when read, so every request sends the same form.
     */
    private String identityNo;
    private String phoneNo;
    private String extraText;
    /**
     * Holds the trimmed text from the new password field until requestResetByNewCard replaces it
     * with the encrypted value.
     */
    private String password;  //  新密码
    private String confirmPassword;  //  确认密码

    private TextView cardInfoText;
    private LinearLayout step1Layout;
    private LinearLayout step2Layout;
    /**
     * 1 means step1Layout is showing and 2 means step2Layout; moving forward sets it only when the
     * slide animation ends.
     */
    private int currentStep = 1;
    private TitlebarView titleBar;
    private AipApplication app;

    @Override
    public void initContentView() {
        setContentLayout(R.layout.activity_reset_pass_flow_old_card, 3);
    }

    @Override
    public void setUpViews() {
        titleBar = getTitlebarView();
        titleBar.setTitle("");
        // The left title button is handled in onClick's btn_left case, which either finishes or
        // steps back depending on currentStep.
        getTitlebarView().getLeftBtn().setOnClickListener(this);

        //初始化AipApplication
        app = (AipApplication) getApplication();
        if (getIntent() != null) {
            bankCard = (BankCardVo) getIntent().getSerializableExtra("CardNo");
            // Throws if the IdentityNo extra is absent; start always puts it, so launching through
            // start is expected.
            identityNo = getIntent().getStringExtra("IdentityNo").toUpperCase();
            phoneNo = getIntent().getStringExtra("PhoneNo");
            step1Layout = findViewById(R.id.ll_layout_01);
            step2Layout = findViewById(R.id.ll_layout_02);
            cardInfoText = findViewById(R.id.tv_card_info);
            // Builds the hint from the card number after removeSpaces.
            cardInfoText.setText("请输入您的尾号为" + CardNumberFormatter.removeSpaces(bankCard.getZH()) + "");
            bankIcon = findViewById(R.id.iv_bankcon);

            // The logo changes only when the card has a bank code and bankLogoResMap has an entry
            // for it; otherwise the layout's default image stays.
            if (!ObjectUtils.isEmpty(bankCard.getYHDM()) && !ObjectUtils.isEmpty(AppConstants.bankLogoResMap.get(bankCard.getYHDM()))) {
                bankIcon.setImageResource(AppConstants.bankLogoResMap.get(bankCard.getYHDM()));
            }

            cardNoInput = findViewById(R.id.et_card_no);
            // The watcher reformats the card number as it is typed; getTrimmedText reads the
            // result when the request is built.
            BankCardTextWatcher cardNoFormatWatcher = new BankCardTextWatcher(cardNoInput);
            cardNoInput.addTextChangedListener(cardNoFormatWatcher);
            addNextButton = findViewById(R.id.btn_add_next);
            addNextButton.setOnClickListener(this);

            newPasswordInput = findViewById(R.id.et_new_password_01);
            confirmPasswordInput = findViewById(R.id.et_new_password_02);
            confirmButton = findViewById(R.id.btn_reset_confirm);
            confirmButton.setOnClickListener(this);

        }

    }

    /**
     * 校验是否用新卡来校验
     */
    private void verifyWhetherNewCard() {
        // Sends the user name, the entered card number, identity and phone; the reply reaches
        // onSuccess tagged "doVerifyWhetherNewCard".
        JsonObject request = new JsonObject();
        request.putString("", app.constants.userName);
        request.putString("", CommonUtils.getTrimmedText(cardNoInput));
        request.putString("", "01");
        request.putString("", identityNo);
        request.putString("", phoneNo);
        WalletApi.invokeR1006_0001_43(activity, request, new ActionResponseHandler(this, "doVerifyWhetherNewCard"));
    }

    /**
     * 提交信息，重设密码
     */
    private void requestResetByOldCard() {
        JsonObject request = new JsonObject();
        request.putString("", phoneNo);
        String encryptVersion = "";
        try {
            String[] encryptedPassword = PinCrypto.encryptPin(
                    password, null);
            encryptVersion = encryptedPassword[0];
            password = encryptedPassword[1];
            request.putString("", "" + password);
        } catch (Exception e) {
            e.printStackTrace();
        }
        request.putString("", "1");
        request.putString("", identityNo);  //  这里标识为 身份证号码
        WalletApi.invokeKeyedR1006_0001_03(activity, encryptVersion, request, new ActionResponseHandler(this, "doResetLoginPassByOldCard"));
    }

    /**
     * 根据新卡来找回密码
     */
    private void requestResetByNewCard() {
        // Builds the reset request from the phone number, the entered card number and the
        // identity, then adds the encrypted password.
        JsonObject request = new JsonObject();
        request.putString("", phoneNo);
        request.putString("", CommonUtils.getTrimmedText(cardNoInput));  //  根据用户输入的银行卡号码
        request.putString("", phoneNo);
        request.putString("", "01");
        request.putString("", identityNo);
        String encryptVersion = "";
        try {
            // encryptPin returns two strings: index 0 is sent as encryptVersion to the keyed call,
            // and index 1 replaces the plain password. A later confirm click reads the field again
            // before calling this method.
            String[] encryptedPassword = PinCrypto.encryptPin(
                    password, null);
            encryptVersion = encryptedPassword[0];
            password = encryptedPassword[1];
            request.putString("", "" + password);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The reply reaches onSuccess tagged "doResetLoginPassByNewCard".
        WalletApi.invokeKeyedR1006_0001_42(activity, encryptVersion, request, new ActionResponseHandler(this, "doResetLoginPassByNewCard"));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                // On step 1 back closes the screen; on step 2 it resets currentStep at once and
                // slides step 1 back in from the left.
                if (currentStep == 1) {
                    this.finish();
                } else if (currentStep == 2) {
                    currentStep = 1;
                    //  创建动画
                    AnimationHelper.slideOut(step2Layout, BaseStyle.TranslateType.Left, null);
                    AnimationHelper.slideIn(step1Layout, BaseStyle.TranslateType.Left, new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            currentStep = 1;
                            titleBar.setTitle("");
                            KeyboardPopupHelper.showKeyboard(newPasswordInput, activity);

                        }
                    });
                }

                break;
            case R.id.btn_add_next:
                // An empty card number shows a toast, opens the keyboard on the card field and
                // sends no request.
                if (ObjectUtils.isEmpty(cardNoInput.getText().toString())) {
                    showShortToast(R.string.add_card_label_hint_02);
                    KeyboardPopupHelper.showKeyboard(cardNoInput, activity);
                    return;
                }
                //  先校验用户输入的银行卡号，是否能用来找回密码
                verifyWhetherNewCard();

                break;
            case R.id.btn_reset_confirm:
                // Checks run in order: new field empty, confirm field empty, each trimmed value
                // valid, then equality. The first failure shows a toast and focuses that field.
                // For example, "abc123 " and "abc123" compare equal after trimming.
                if (ObjectUtils.isEmpty(newPasswordInput.getText())) {
                    showShortToast(getString(R.string.res_password_new_password_error));
                    KeyboardPopupHelper.showKeyboard(newPasswordInput, activity);
                } else if (ObjectUtils.isEmpty(confirmPasswordInput.getText())) {
                    showShortToast(getString(R.string.res_password_new_password_error0));
                    KeyboardPopupHelper.showKeyboard(confirmPasswordInput, activity);
                } else {
                    password = newPasswordInput.getText().toString().trim();
                    confirmPassword = confirmPasswordInput.getText().toString().trim();
                    Logger.log(TAG, "$password--->******\n$password0******");

                    if (!ObjectUtils.isValidPassword(password)) {
                        showShortToast(getString(R.string.register_password_tv_hint));
                        KeyboardPopupHelper.showKeyboard(newPasswordInput, activity);
                    } else if (!ObjectUtils.isValidPassword(confirmPassword)) {
                        showShortToast(getString(R.string.register_password_tv_hint));
                        KeyboardPopupHelper.showKeyboard(confirmPasswordInput, activity);
                    } else if (!password.equals(confirmPassword)) {
                        showShortToast(getString(R.string.tow_password_error));
                        KeyboardPopupHelper.showKeyboard(confirmPasswordInput, activity);
                    } else {
                        // Reached only when every check has passed, with password and
                        // confirmPassword holding the same trimmed text.
                        requestResetByNewCard();
                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * 请求接口的回调
     */
    @Override
    public void onSuccess(JsonObject response, String action) {
        // If the response field equals "1", a dialog is shown and the flow stays on step 1; any
        // other value slides step 2 in from the right.
        if ("doVerifyWhetherNewCard".equals(action)) {
            response.optJsonArray("");
            if ("1".equals(response.optString(""))) {
                CustomDialog.showMessage(activity, "");
            } else {
                //  创建动画
                AnimationHelper.slideOut(step1Layout, BaseStyle.TranslateType.Rigth, null);
                AnimationHelper.slideIn(step2Layout, BaseStyle.TranslateType.Rigth, new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // currentStep becomes 2 only after the slide finishes, and the keyboard
                        // then opens on the new password field.
                        currentStep = 2;
                        titleBar.setTitle("");
                        KeyboardPopupHelper.showKeyboard(newPasswordInput, activity);
                    }
                });
            }
        } else if ("doResetLoginPassByNewCard".equals(action)) {
            //   新卡重设密码
            new CustomDialog(activity).showSingleButton("", null, "设置成功，请使用新密码登录", "", new CustomDialog.SingleButtonListener() {
                @Override
                public void onOkListener() {
                    // The phone number is passed to the login screen as the username.
                    String username = phoneNo;
                    Bundle bundle = new Bundle();
                    bundle.putString("username", username);
                    openActivity(LoginActivity.class, bundle, true);
                }

            });
        }
    }

    @Override
    public void onFailure(JsonObject response, String action) {
        // Any failed request shows the server's message field in a dialog.
        CustomDialog.showMessage(activity, response.optString("message"));
    }

    @Override
    public void onResponse(String errorMessage) {
        showShortToast(getString(R.string.cancel));
    }

    @Override
    public void onRequestStart() {
        // Shows the loading dialog for each request; onRequestFinish dismisses it.
        this.showLoadingDialog();
    }

    @Override
    public void onRequestFinish() {
        this.dismissLoadingDialog();
    }

    /**
     * 启动找回密码Activity
     *
     * @param activity
     * @param bankCardVo
     * @param identity
     * @param phone
     */
    public static void start(Activity activity, BankCardVo bankCardVo, String identity, String phone) {
        // Puts every extra that setUpViews reads, under the same keys.
        Intent intent = new Intent(activity,
                ResetPassFlowOldCardActivity.class);
        intent.putExtra("CardNo", bankCardVo);
        intent.putExtra("IdentityNo", identity);
        intent.putExtra("PhoneNo", phone);
        activity.startActivity(intent);
    }

}
