/*
 * Runs the three-step flow for replacing the bank card bound to the account, with all three panels
 * in one activity: new card and phone entry, SMS code entry, and a completion panel. Panels are
 * switched with slide animations. Arriving on the second panel requests an SMS code. When that
 * request succeeds, a Timer posts a message every second to the handler, which counts down the
 * resend button. The flow number returned with the SMS response is sent back together with the
 * typed code when the change is submitted. Both network results come back through the ApiCallback
 * methods, told apart by action id.
 */
package com.evvinia.tonglianqianbao.activity.digmoney;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.common.AnimationHelper;
import com.evvinia.tonglianqianbao.util.KeyboardPopupHelper;
import com.evvinia.tonglianqianbao.fragment.BaseStyle;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.BankCardTextWatcher;
import com.evvinia.tonglianqianbao.util.CommonUtils;
import com.evvinia.tonglianqianbao.util.PhoneUtil;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @ClassName: XLBChangeCardActivity
 * @Description: 更换绑定银行卡界面
 */
public class XLBChangeCardActivity extends BaseActivity implements View.OnClickListener, ApiCallback {
    /**
     * Holds the shared constants: userId goes into both requests, and phoneNumber is the number
     * the SMS code is sent to.
     */
    private AipApplication app;
    /**
     * 更换银行卡1界面
     **/
    private LinearLayout changeOneLayout;
    private EditText cardNoEdit;
    private EditText phoneNoEdit;
    private TextView supportBankView;
    private ImageView cardNoClearIcon;
    private ImageView phoneNoClearIcon;
    private Button nextOneButton;
    /**
     * 更换银行卡2界面
     **/
    private LinearLayout changeTwoLayout;
    private TextView phoneNoText;
    private EditText smsCodeEdit;
    private Button sendSmsCodeButton;
    private Button nextTwoButton;
    /**
     * 更换银行卡3界面
     **/
    LinearLayout changeThreeLayout;
    Button nextThreeButton;
    /**
     * The original card and phone are sent as YHKH and SJHM on submit. If extras exist but a key
     * is absent, getStringExtra replaces the "" default with null.
     */
    private String cardNo = "";
    private String phoneNo = "";
    private String lcsh = ""; // 上海银行理财专户

    /**
     * Looks up views from the layout that initContentView sets, so that layout must already be in place
     * or findViewById returns null here.
     */
    @Override
    public void setUpViews() {
        getTitlebarView().setTitle("更换绑定银行卡");
        app = (AipApplication) getApplication();
        getTitlebarView().getLeftBtn().setOnClickListener(this);

        changeOneLayout = findViewById(R.id.ll_change_one);
        cardNoEdit = findViewById(R.id.et_cardno);
        BankCardTextWatcher textWatcher = new BankCardTextWatcher(cardNoEdit);
        cardNoEdit.addTextChangedListener(textWatcher);
        phoneNoEdit = findViewById(R.id.et_phoneno);
        cardNoClearIcon = findViewById(R.id.iv_cardno_clear);
        phoneNoClearIcon = findViewById(R.id.iv_phoneno_clear);
        nextOneButton = findViewById(R.id.btn_next_one);
        cardNoClearIcon.setOnClickListener(this);
        phoneNoClearIcon.setOnClickListener(this);
        nextOneButton.setOnClickListener(this);

        supportBankView = findViewById(R.id.tv_support_bank);
        supportBankView.setOnClickListener(this);

        changeTwoLayout = findViewById(R.id.ll_change_two);
        phoneNoText = findViewById(R.id.tv_phone_no);
        smsCodeEdit = findViewById(R.id.et_sms_code);
        sendSmsCodeButton = findViewById(R.id.btn_send_sms_code);
        nextTwoButton = findViewById(R.id.btn_next_two);
        sendSmsCodeButton.setOnClickListener(this);
        nextTwoButton.setOnClickListener(this);

        changeThreeLayout = findViewById(R.id.ll_change_three);
        nextThreeButton = findViewById(R.id.btn_next_three);
        nextThreeButton.setOnClickListener(this);

        // Without extras the three fields keep their "" defaults.
        if (getIntent().getExtras() != null) {
            cardNo = getIntent().getStringExtra("cardNo");
            phoneNo = getIntent().getStringExtra("phoneNo");
            lcsh = getIntent().getStringExtra("LCSH");
        }
    }

    @Override
    public void initContentView() {
        setContentViewWithTitlebar(R.layout.activity_xlb_change_card, 3);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                onBackPressed();
                break;
            case R.id.tv_support_bank:
                HLCSupportCardListActivity.start(activity, lcsh, false);
                break;
            case R.id.iv_cardno_clear:
                cardNoEdit.setText("");
                break;
            case R.id.iv_phoneno_clear:
                phoneNoEdit.setText("");
                break;
            // Checks run in order: card empty, phone empty, phone format. The first failure shows
            // its toast and opens the keyboard on that field. Only when all three pass does the
            // flow slide to the second panel.
            case R.id.btn_next_one:
                if (ObjectUtils.isEmpty(CommonUtils.getTrimmedText(cardNoEdit))) {
                    showShortToast(R.string.add_card_label_hint_02);
                    KeyboardPopupHelper.showKeyboard(cardNoEdit, activity);
                } else if (ObjectUtils.isEmpty(phoneNoEdit.getText())) {
                    KeyboardPopupHelper.showKeyboard(phoneNoEdit, activity);
                    showShortToast(R.string.add_card_01_error1);
                } else if (false == PhoneUtil.isValidPhoneInput(phoneNoEdit)) {
                    KeyboardPopupHelper.showKeyboard(phoneNoEdit, activity);
                    showShortToast(R.string.add_card_01_error6);
                } else {
                    AnimationHelper.slideOut(changeOneLayout, BaseStyle.TranslateType.Rigth, null);
                    AnimationHelper.slideIn(changeTwoLayout, BaseStyle.TranslateType.Rigth, new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        // The SMS request waits until the second panel has finished sliding in.
                        // The code field is cleared so a code from an earlier visit is not reused.
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // 发短信
                            sendSmsCode();
                            smsCodeEdit.setText("");
                        }
                    });
                }
                break;
            // Manual resend; while the countdown runs the handler keeps this button disabled, so
            // it only works after a reset.
            case R.id.btn_send_sms_code:
                sendSmsCode();
                break;
            case R.id.btn_next_two:
                // Only emptiness is checked here; the code itself is judged by the server on
                // submit.
                if (ObjectUtils.isEmpty(smsCodeEdit.getText())) {
                    showShortToast(R.string.sms_verify_hint);
                    KeyboardPopupHelper.showKeyboard(smsCodeEdit, activity);
                } else {
                    submitChangeCard();
                }
                break;
            case R.id.btn_next_three:
                this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back from the second panel returns to the first panel instead of closing. From the first
        // or third panel it closes the activity.
        if (changeTwoLayout.isShown()) {
            AnimationHelper.slideOut(changeTwoLayout, BaseStyle.TranslateType.Left, null);
            AnimationHelper.slideIn(changeOneLayout, BaseStyle.TranslateType.Left, null);
        } else {
            this.finish();
        }
    }

    /**
     * 倒数计时器<br>
     **/
    private int countdownSeconds = 120; // 倒数秒数
    private final int maxCountdown = 120; // 最大秒数
    /**
     * Set from FSLS when the SMS request succeeds, and sent back as FSLS by submitChangeCard so
     * the code is matched to that SMS.
     */
    private String flowNo = "";
    private Timer timer = null; // 计数器定时线程
    /**
     * Created on the main thread, so the Timer thread's messages are handled where the views may
     * be changed.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Worked count: after a reset countdownSeconds is 120. The first tick shows "120
                // s" and stores 119. The tick that shows "0 s" drops it to -1, which triggers the
                // reset. That is 121 ticks, the first one immediate, then one per second.
                case 2:
                    // 更新倒计时
                    sendSmsCodeButton.setEnabled(false);
                    sendSmsCodeButton.setText((countdownSeconds) + " s");
                    countdownSeconds--; // 减一秒
                    if (countdownSeconds < 0) {
                        resetCountdown();
                    }
                    break;
                default:
                    break;
            }// end switch
            super.handleMessage(msg);
        }
    };

    /**
     * 重置短信倒计时<br>
     **/
    private void resetCountdown() {
        // 结束计数器
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
        smsCodeEdit.setText("");
        countdownSeconds = 120;
        sendSmsCodeButton.setEnabled(true);
        sendSmsCodeButton.setText(getString(R.string.register_verification_label));
    }

    /**
     * 发送短信指令<br>
     **/
    private void sendSmsCode() {
        JsonObject reqParams = new JsonObject();
        reqParams.put("YHBH", app.constants.userId);
        // The code goes to the account's stored phone number, not the new number typed on the
        // first panel.
        reqParams.put("SJHM", app.constants.phoneNumber);
        reqParams.put("DXLX", "qb24");
        WalletApi.invokeR1013_0000_01(activity, reqParams, new ActionResponseHandler(this, "doSendSM"));
    }

    /**
     * 提交交易<br>
     **/
    private void submitChangeCard() {
        JsonObject reqParams = new JsonObject();
        reqParams.put("YHBH", app.constants.userId);
        reqParams.put("YHKH", cardNo); // 原银行卡号
        reqParams.put("XYHKH", CommonUtils.getTrimmedText(cardNoEdit)); // 新银行卡号
        reqParams.put("SJHM", phoneNo); // 原预留手机号
        // The new phone is sent as typed, while the new card number goes through getTrimmedText
        // like in the first-panel check.
        reqParams.put("XSJHM", phoneNoEdit.getText().toString()); // 新预留手机号
        reqParams.put("XGLX", "00"); // 00修改卡号、01修改手机号、02卡号和手机号都修改
        reqParams.put("DXYZM", smsCodeEdit.getText().toString());
        reqParams.put("FSLS", flowNo);
        // The result arrives in onSuccess or onFailure under the action id "doChangeBankcard".
        WalletApi.invokeR1007_0001_21(activity, reqParams, new ActionResponseHandler(this, "doChangeBankcard"));
    }

    @Override
    public void onRequestStart() {
        // Each request in this screen is bracketed by onRequestStart and onRequestFinish, which
        // show and hide the loading dialog.
        showLoadingDialog();
    }

    @Override
    public void onRequestFinish() {
        dismissLoadingDialog();
    }

    @Override
    public void onSuccess(JsonObject response, String actionId) {
        if ("doSendSM".equals(actionId)) {
            // 显示转换后的手机号
            phoneNoText.setText(PhoneUtil.maskPhone(app.constants.phoneNumber));
            // 绑定短信倒计时
            flowNo = response.optString("FSLS");
            // Resetting first cancels any running Timer, so a resend never leaves two timers
            // ticking.
            resetCountdown();
            // A daemon Timer with no delay and a 1000 ms period, so the first countdown tick is
            // immediate.
            timer = new Timer(true);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = 2;
                    handler.sendMessage(msg);
                }
            }, 0, 1000);
            // 弹出键盘
            nextTwoButton.setEnabled(true);
            KeyboardPopupHelper.showKeyboard(smsCodeEdit, activity);
        } else if ("doChangeBankcard".equals(actionId)) {
            // Static flag on the account screen so it reloads its data after a successful change.
            XLBSHBankActivity.needRefresh = true; // 刷新上一级
            AnimationHelper.slideOut(changeTwoLayout, BaseStyle.TranslateType.Rigth, null);
            AnimationHelper.slideIn(changeThreeLayout, BaseStyle.TranslateType.Rigth, null);
        }
    }

    @Override
    public void onFailure(JsonObject response, String actionId) {
        CustomDialog.showMessage(activity, response.optString("message"));
        // After either request fails, submit stays disabled and the countdown is reset. The user
        // has to get a new code through the resend button before submitting again.
        if ("doChangeBankcard".equals(actionId) || "doSendSM".equals(actionId)) {
            nextTwoButton.setEnabled(false);
            // 结束当前短信倒计时
            resetCountdown();
        }
    }

    @Override
    public void onResponse(String flag) {
        showShortToast(R.string.cancel);
    }

    @Override
    protected void onDestroy() {
        // 结束计数器
        if (null != timer) {
            // The Timer is stopped first. Any tick it already posted is then removed from the
            // handler, so no update touches the views after destroy.
            timer.cancel();
            timer = null;
        }
        handler.removeMessages(2);
        super.onDestroy();
    }

    /**
     * 启动更换绑定银行卡界面
     *
     * @param activity
     * @param cardNo   原银行卡号
     * @param phoneNo  原预留手机号
     * @param lcsh     上海银行理财专户
     */
    public static void start(Activity activity, String cardNo, String phoneNo, String lcsh) {
        // The extra keys must match those read in setUpViews, including the upper-case "LCSH".
        Intent intent = new Intent(activity, XLBChangeCardActivity.class);
        intent.putExtra("cardNo", cardNo);
        intent.putExtra("phoneNo", phoneNo);
        intent.putExtra("LCSH", lcsh);
        activity.startActivity(intent);
    }
}
