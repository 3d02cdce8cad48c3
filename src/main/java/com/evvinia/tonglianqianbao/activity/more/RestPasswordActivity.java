/*
 * Runs a four-step password reset and slides one panel in at a time: phone number plus image
 * captcha, then an SMS code, then an ID card number, then the new password. Every request goes
 * through WalletApi with an ActionResponseHandler tagged by an action string, and onSuccess uses
 * that tag to decide the next request or panel. State is carried in fields across the steps: the
 * step number, the SMS flow number, the real-name result and the identity-path flag. A timer
 * thread posts ticks to a Handler, which runs the resend countdown on the button. The only way to
 * step backwards is onBackPressed, and it uses those same fields to pick the panel to return to.
 */
package com.evvinia.tonglianqianbao.activity.more;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.LoginActivity;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.activity.base.HomeActivity;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.common.AnimationHelper;
import com.evvinia.tonglianqianbao.util.KeyboardPopupHelper;
import com.evvinia.tonglianqianbao.customview.DialogHelper;
import com.evvinia.tonglianqianbao.fragment.BaseStyle;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.CaptchaGenerator;
import com.evvinia.tonglianqianbao.util.CommonUtils;
import com.evvinia.tonglianqianbao.util.IdCardValidator;
import com.evvinia.tonglianqianbao.util.PhoneTextWatcher;
import com.evvinia.tonglianqianbao.util.PhoneUtil;
import com.dratania.ofa.httpclient.crypto.PinCrypto;
import com.dratania.ofa.utils.Logger;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own click, focus and API callback. Each request passes a tag, and onSuccess branches
 * on it, so adding a request needs a new tag and a matching branch in onSuccess.
 */
public class RestPasswordActivity extends BaseActivity implements View.OnClickListener,
        View.OnFocusChangeListener, ApiCallback {
    private static final String TAG = RestPasswordActivity.class.getSimpleName();
    /**
     * Sets the layout with its title bar. setUpViews looks up views from this layout, so it only
     * works after this has run.
     */
    @Override
    public void initContentView() {
        setContentViewWithTitlebar(R.layout.activity_reset_password, 3);
    }

    /**
     * Looks up and wires every view the four panels use, and draws the first captcha. The other
     * methods use these fields without null checks, so they depend on this having run.
     */
    @Override
    public void setUpViews() {
        // 设置标题样式
        getTitlebarView().setTitle(R.string.reset_password_title);
        titleText = findViewById(R.id.tv_name);
        showTitlebar = false;
        getTitlebarView().getLeftBtn().setOnClickListener(this);
        // The right title button is set to wrap its content before its text becomes the customer
        // service label, so the label is not clipped to the button's layout size.
        Button right = getTitlebarView().getRightBtn();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) right
                .getLayoutParams();
        layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        right.setText(getString(R.string.customer_service));
        right.setOnClickListener(this);
        right.setVisibility(View.VISIBLE);
        
        usernameEdit = findViewById(R.id.reset_password_tv_username);
        codeEdit = findViewById(R.id.rest_password_tv_code);
        usernameEdit.setOnFocusChangeListener(this);
        usernameEdit.addTextChangedListener(new PhoneTextWatcher(usernameEdit));
        codeEdit.setOnFocusChangeListener(this);
        usernameIcon = findViewById(R.id.rest_password_iv_username);
        codeIcon = findViewById(R.id.rest_password_iv_code);
        
        nextStep1Button = findViewById(R.id.rest_password_btn);
        nextStep1Button.setOnClickListener(this);
        verificationNextButton = findViewById(R.id.reset_password_next_btn);
        verificationNextButton.setOnClickListener(this);
        newPasswordButton = findViewById(R.id.reset_password_new_password_btn);
        newPasswordButton.setOnClickListener(this);
        idCardNextButton = findViewById(R.id.reset_password_next_btn0);
        idCardNextButton.setOnClickListener(this);

        verificationEdit = findViewById(R.id.reset_password_verification_et);
        idCardEdit = findViewById(R.id.reset_password_tv_idCard);
        newPasswordEdit = findViewById(R.id.reset_password_tv_new_password);
        confirmPasswordEdit = findViewById(R.id.reset_password_tv_new_password_tow);
        sendCodeButton = findViewById(R.id.reset_password_verification_btn);
        sendCodeButton.setOnClickListener(this);

        step1Layout = findViewById(R.id.reset_password_001);
        step2Layout = findViewById(R.id.reset_password_002);
        step3Layout = findViewById(R.id.reset_password_003);
        step4Layout = findViewById(R.id.reset_password_004);
        phoneShowText = findViewById(R.id.reset_password_phone_show);
        noReceiveText = findViewById(R.id.tv_no_receive);
        noReceiveText.setOnClickListener(this);
        hintText = findViewById(R.id.tv_hint_003);
        verifyImageView = findViewById(R.id.reset_password_verifycode);
        verifyImageView.setOnClickListener(this);
        // Step 1 compares the input with CaptchaGenerator.getInstance().getCode(), so the image
        // and the expected code come from the same singleton.
        verifyImageView.setImageBitmap(CaptchaGenerator.getInstance().createBitmap());

        // 显示下拉键盘
        KeyboardPopupHelper.showKeyboard(usernameEdit, activity);
    }
    
    private TextView titleText = null;
    private ImageView verifyImageView = null;
    private ImageView usernameIcon = null, codeIcon = null;
    /**
     * Panels for steps 1 to 4. The transitions slide one out and another in, with the direction
     * matching forward or back.
     */
    private LinearLayout step1Layout = null, step2Layout = null, step3Layout = null,
            step4Layout = null;
    private EditText usernameEdit = null, codeEdit = null, verificationEdit = null,
            idCardEdit = null, newPasswordEdit = null, confirmPasswordEdit = null;
    private Button nextStep1Button = null, sendCodeButton = null, verificationNextButton = null,
            idCardNextButton = null, newPasswordButton = null;
    /**
     * Number of the panel being shown, from 1 to 4. It only changes in animation-end callbacks, so
     * during a slide it still names the previous panel. onBackPressed reads it to choose the way
     * back.
     */
    private int step = 1;
    /**
     * Daemon timer that drives the resend countdown. It is null while no countdown runs, and
     * resetCountdown cancels it and sets it back to null.
     */
    private Timer countdownTimer = null;
    private TextView phoneShowText = null;
    private TextView noReceiveText;
    /**
     * Set only by the "no receive" link. When true, the step 3 button queries bank cards by phone
     * and ID and leaves for another activity instead of showing step 4. The real-name reply sets
     * it back to false.
     */
    private boolean identityFlow = false;
    private TextView hintText;

    @Override
    public void onClick(View v) {
        // Tapping the captcha image draws a new one, which also changes the code that step 1 will
        // accept.
        if (v.getId() == R.id.reset_password_verifycode) {
            verifyImageView.setImageBitmap(CaptchaGenerator.getInstance().createBitmap());
        } else if (v.getId() == R.id.btn_left) {
            onBackPressed();
        } else if (v.getId() == R.id.rest_password_btn) {
            // Step 1 checks, in order, that the phone field is not empty, that the number is
            // valid, that the captcha is filled in and that it matches. The first failure shows a
            // toast, puts the keyboard on that field and sends nothing.
            if (ObjectUtils.isEmpty(usernameEdit.getText())) {
                showShortToast(getString(R.string.res_password_username_error));
                KeyboardPopupHelper.showKeyboard(usernameEdit, activity);
            } else {
                // Spaces are stripped, so "123 4567" becomes "1234567". phoneNo keeps this value
                // for the identity path in step 3.
                phoneNo = usernameEdit.getText().toString().trim().replace(" ", "");
                if (!PhoneUtil.isValidPhoneInput(usernameEdit)) {
                    showShortToast(getString(R.string.res_password_username_error1));
                    KeyboardPopupHelper.showKeyboard(usernameEdit, activity);
                } else if (ObjectUtils.isEmpty(codeEdit.getText())) {
                    showShortToast(getString(R.string.res_password_code_error));
                    KeyboardPopupHelper.showKeyboard(codeEdit, activity);
                } else if (!codeEdit.getText().toString()
                        .equals(CaptchaGenerator.getInstance().getCode())) {
                    showShortToast(getString(R.string.res_password_code_error0));
                    KeyboardPopupHelper.showKeyboard(codeEdit, activity);
                } else {
                    // Asks for the SMS code. A success reply under "sendsms_01" carries FSLS and
                    // moves the user to step 2.
                    JsonObject params = new JsonObject();
                    params.put("YHBH", "");
                    params.put("SJHM", phoneNo);
                    params.put("DXLX", "qb13");
                    WalletApi.invokeR1013_0000_01(activity, params, new ActionResponseHandler(this,
                            "sendsms_01"));
                }
            }

        } else if (v.getId() == R.id.reset_password_verification_btn) {
            // The resend button reads the phone field again and sends the same request tagged
            // "sendsms_02". Its success reply only replaces flowNo and restarts the countdown; the
            // panel stays where it is.
            phoneNo = usernameEdit.getText().toString().trim().replace(" ", "");
            JsonObject params = new JsonObject();
            params.put("YHBH", "");
            params.put("SJHM", phoneNo);
            params.put("DXLX", "qb13");
            WalletApi.invokeR1013_0000_01(activity, params, new ActionResponseHandler(this,
                    "sendsms_02"));
        } else if (v.getId() == R.id.reset_password_next_btn) {
            if (ObjectUtils.isEmpty(verificationEdit.getText())) {
                showShortToast(getString(R.string.register_verification_hint));
                KeyboardPopupHelper.showKeyboard(verificationEdit, activity);
            } else {
                // The code goes with flowNo from the latest SMS reply, so after a resend only the
                // newest flow number is sent.
                String code = verificationEdit.getText().toString().trim();
                JsonObject params = new JsonObject();
                params.put("DXMA", code);
                params.put("FSLS", flowNo);
                WalletApi.invokeR1013_0000_02(activity, params, new ActionResponseHandler(this,
                        "verifycode"));
            }
        } else if (v.getId() == R.id.reset_password_next_btn0) {
            if (ObjectUtils.isEmpty(idCardEdit.getText())) {
                showShortToast(getString(R.string.res_password_idCard_label));
                KeyboardPopupHelper.showKeyboard(idCardEdit, activity);
            } else {
                // Any exception thrown by IdCardValidator.validate counts as invalid input. The
                // method returns before any request is sent or any panel moves.
                identityNo = idCardEdit.getText().toString().trim();
                try {
                    IdCardValidator.validate(identityNo);
                } catch (Exception e) {
                    KeyboardPopupHelper.showKeyboard(idCardEdit, activity);
                    showShortToast(R.string.account_id_error_hint);
                    return;
                }
                // On the identity path, the ID number is uppercased before sending, so a trailing
                // "x" goes out as "X". It is sent with phoneNo and ZJLX "01".
                if (identityFlow) {
                    JsonObject params = new JsonObject();
                    params.put("SJHM", phoneNo);
                    params.put("ZJLX", "01");
                    params.put("ZJHM", identityNo.toUpperCase());
                    WalletApi.invokeR1006_0001_44(activity, params, new ActionResponseHandler(this,
                            "doQueryBankCardByPhone"));
                } else {
                    // On the normal path the ID number is not sent yet. The password submit reads
                    // it again from idCardEdit when realNameVerified is true.
                    AnimationHelper.slideOut(step3Layout, BaseStyle.TranslateType.Rigth, null);
                    AnimationHelper.slideIn(step4Layout, BaseStyle.TranslateType.Rigth, new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
    
                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
    
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            step = 4;
                            titleText.setText(getString(R.string.rest_login_password_title));
                            KeyboardPopupHelper.showKeyboard(newPasswordEdit, activity);
                        }
                    });
                }
            }
        } else if (v.getId() == R.id.reset_password_new_password_btn) {
            // Step 4 checks that both fields are filled, that each passes
            // ObjectUtils.isValidPassword, and then that they are equal. The values are trimmed
            // first, so "abc123 " and "abc123" count as the same.
            if (ObjectUtils.isEmpty(newPasswordEdit.getText())) {
                showShortToast(getString(R.string.res_password_new_password_error));
                KeyboardPopupHelper.showKeyboard(newPasswordEdit, activity);
            } else if (ObjectUtils.isEmpty(confirmPasswordEdit.getText())) {
                showShortToast(getString(R.string.res_password_new_password_error0));
                KeyboardPopupHelper.showKeyboard(confirmPasswordEdit, activity);
            } else {
                String password = newPasswordEdit.getText().toString().trim();
                String password0 = confirmPasswordEdit.getText().toString().trim();
                Logger.debug(TAG, "$password---> ***\n$password0 ***");
                if (!ObjectUtils.isValidPassword(password)) {
                    showShortToast(getString(R.string.register_password_tv_hint));
                    KeyboardPopupHelper.showKeyboard(newPasswordEdit, activity);
                } else if (!ObjectUtils.isValidPassword(password0)) {
                    showShortToast(getString(R.string.register_password_tv_hint));
                    KeyboardPopupHelper.showKeyboard(confirmPasswordEdit, activity);
                } else if (!password.equals(password0)) {
                    showShortToast(getString(R.string.tow_password_error));
                    KeyboardPopupHelper.showKeyboard(confirmPasswordEdit, activity);
                } else {
                    JsonObject params = new JsonObject();
                    // SJHM is read again from the phone field here rather than from phoneNo.
                    params.put("SJHM", usernameEdit.getText().toString().trim()
                            .replace(" ", ""));

                    // PinCrypto.encryptPin returns an array. Element 0 is passed as the key
                    // argument of the keyed call, and element 1 is sent in ZFMM behind the "_CKB_"
                    // prefix.
                    String[] result = null;
                    String mmRSA_1 = "";
                    try {
                        result = PinCrypto.encryptPin(password, null);
                        mmRSA_1 = result[0];
                        params.put("ZFMM", "_CKB_" + result[1]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    params.put("MMLX", "1");
                    // The same flowNo that went with the code check in step 2 is sent again with
                    // the reset.
                    params.put("FSLS", flowNo);
                    // ZJHM is added only when the real-name reply said verified. In that case the
                    // user had to pass the validated step 3 to reach this panel, so idCardEdit
                    // holds a number that was checked there.
                    if(realNameVerified){
                        params.put("ZJHM", idCardEdit.getText().toString().trim().toUpperCase());
                    }
                    WalletApi.invokeKeyedR1006_0001_03(activity, mmRSA_1, params, new ActionResponseHandler(this,
                            "forgetpass"));
                }
            }
        } else if (v.getId() == R.id.btn_right) {
            // Item 0 and item 1 each open the dialer with a fixed number through ACTION_DIAL,
            // which fills in the number without placing the call. Any other index does nothing.
            DialogHelper.showListDialog(this, null,
                    getResources().getStringArray(R.array.contant_MM_item), null,
                    new DialogHelper.ChoiceListener() {
                        @Override
                        public void onClick(int which) {
                            switch (which) {
                                case 0:
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_DIAL);
                                    intent.setData(Uri.parse("tel:" + "5550100"));
                                    startActivity(intent);
                                    break;
                                case 1:
                                    Intent intent0 = new Intent();
                                    intent0.setAction(Intent.ACTION_DIAL);
                                    intent0.setData(Uri.parse("tel:" + "5550101"));
                                    startActivity(intent0);
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
        } else if (v.getId() == R.id.tv_no_receive) {
            // The "no receive" link goes from step 2 to step 3 without checking the SMS code.
            // identityFlow is set only when the slide ends, so a tap on the step 3 button during
            // the slide still takes the normal path.
            AnimationHelper.slideOut(step2Layout, BaseStyle.TranslateType.Rigth, null);
            AnimationHelper.slideIn(step3Layout, BaseStyle.TranslateType.Rigth, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    step = 3;
                    titleText.setText(getString(R.string.security_title));
                    identityFlow = true;
                    hintText.setText("若您已通过实名验证，请输入您的身份证信息；若您还未实名，请返回上一步。");
                    KeyboardPopupHelper.showKeyboard(idCardEdit, activity);
                }
            });
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Swaps the phone and captcha icons between their active and idle images as each field
        // gains or loses focus.
        if (v.getId() == R.id.reset_password_tv_username) {
            if (hasFocus) {
                usernameIcon.setImageResource(R.drawable.register_icon_phone_clicked);
            } else {
                usernameIcon.setImageResource(R.drawable.register_icon_phone_nor);
            }
        } else if (v.getId() == R.id.rest_password_tv_code) {
            if (hasFocus) {
                codeIcon.setImageResource(R.drawable.com_icon_lockblue);
            } else {
                codeIcon.setImageResource(R.drawable.com_icon_lockgray);
            }
        }
    }

    /**
     * Seconds shown on the resend button. The handler shows the value and then decrements it, and
     * resetCountdown puts it back to 120.
     */
    int countdownSeconds = 120;
    /**
     * Created in a field initializer, so it is bound to the thread that builds the activity, which
     * is the main thread. The timer thread only posts messages here, so the button is updated on
     * the main thread.
     */
    final Handler countdownHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Worked trace: the first tick shows "120 s" and leaves 119. The tick that shows
                // "0 s" leaves -1 and triggers the reset, so there are 121 ticks, about 120
                // seconds from the first to the last.
                case 2:
                    sendCodeButton.setEnabled(false);
                    sendCodeButton.setText(countdownSeconds + " s");
                    countdownSeconds--;
                    if (countdownSeconds < 0) {
                        resetCountdown();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Cancels any running timer before the caller schedules a new one. Two live timers would each
     * post ticks, and the count would drop two per second. It then restores 120 and the normal
     * button label.
     */
    private void resetCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        countdownSeconds = 120;
        sendCodeButton.setEnabled(true);
        sendCodeButton.setText(getString(R.string.register_verification_label));
    }

    @Override
    protected void onDestroy() {
        // Stops the timer and drops queued ticks so the handler does not touch the button once the
        // activity is being destroyed.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        countdownHandler.removeMessages(2);
        super.onDestroy();
    }
    /**
     * Set from the real-name reply. It decides whether step 2 leads to step 3 or step 4, where
     * back from step 4 goes, and whether ZJHM is sent with the new password.
     */
    private boolean realNameVerified = false;
    /**
     * Step 1 closes the activity, and every other step slides one panel back. Step 4 returns to
     * step 3 only if real-name verified; otherwise it returns to step 2, because the ID panel was
     * never shown. Step 3 always returns to step 2, even when it was reached through the "no
     * receive" link.
     */
    @Override
    public void onBackPressed() {
        if (step == 1) {
            finish();
        } else if (step == 4 && realNameVerified) {
            AnimationHelper.slideOut(step4Layout, BaseStyle.TranslateType.Left, null);
            AnimationHelper.slideIn(step3Layout, BaseStyle.TranslateType.Left, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    step = 3;
                    titleText.setText(getString(R.string.security_title));
                    KeyboardPopupHelper.showKeyboard(idCardEdit, activity);
                }
            });
        } else if (step == 3) {
            AnimationHelper.slideOut(step3Layout, BaseStyle.TranslateType.Left, null);
            AnimationHelper.slideIn(step2Layout, BaseStyle.TranslateType.Left, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    step = 2;
                    titleText.setText(getString(R.string.reset_password_title));
                    KeyboardPopupHelper.showKeyboard(verificationEdit, activity);
                }
            });
        } else if (step == 4 && !realNameVerified) {
            AnimationHelper.slideOut(step4Layout, BaseStyle.TranslateType.Left, null);
            AnimationHelper.slideIn(step2Layout, BaseStyle.TranslateType.Left, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    step = 2;
                    titleText.setText(getString(R.string.reset_password_title));
                    KeyboardPopupHelper.showKeyboard(verificationEdit, activity);
                }
            });
        } else if (step == 2) {
            // Going back to step 1 draws a new captcha, so the code that passed before no longer
            // matches.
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
                    step = 1;
                    verifyImageView.setImageBitmap(CaptchaGenerator.getInstance().createBitmap());
                    KeyboardPopupHelper.showKeyboard(usernameEdit, activity);
                }
            });
        }
    }
    
    /**
     * phoneNo is set by step 1 and by resend, identityNo by step 3, and flowNo by each SMS reply.
     * flowNo stays empty until the first reply arrives.
     */
    private String phoneNo;
    private String identityNo;
    private String flowNo = "";

    @Override
    public void onSuccess(JsonObject response, String action) {
        // First SMS reply: stores the flow number, shows the masked phone on step 2 and starts the
        // slide.
        if("sendsms_01".equals(action)){
            flowNo = response.getString("FSLS");
            String phone = (usernameEdit.getText().toString().trim().replace(" ", ""));
            phoneShowText.setText(CommonUtils.maskCardNumber(phone));
            // 展示第二步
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
                    // 显示下方键盘
                    KeyboardPopupHelper.showKeyboard(verificationEdit, activity);
                    // The countdown starts only after the slide finishes, when the step 2 panel
                    // and its button are in place.
                    step = 2;
                    // 开始计时器
                    resetCountdown();
                    // Timer(true) runs on a daemon thread. The first tick fires at once (delay 0),
                    // then once every 1000 ms.
                    countdownTimer = new Timer(true);
                    countdownTimer.schedule(new TimerTask() {
                        public void run() {
                            Message message = new Message();
                            message.what = 2;
                            countdownHandler.sendMessage(message);
                        }
                    }, 0, 1000);
                }
            });
        } else if ("sendsms_02".equals(action)) {
            // A resend reply replaces flowNo with the new FSLS and restarts the countdown from
            // 120, even if one is already running.
            flowNo = response.getString("FSLS");
            
            // 重置计时器
            resetCountdown();
            countdownTimer = new Timer(true);
            countdownTimer.schedule(new TimerTask() {
                public void run() {
                    Message message = new Message();
                    message.what = 2;
                    countdownHandler.sendMessage(message);
                }
            }, 0, 1000);
        } else if ("verifycode".equals(action)) {
            // An accepted code does not move the panel yet. The real-name query tagged
            // "doIsRealName" decides which panel comes next.
            JsonObject params = new JsonObject();
            params.put("SJHM", usernameEdit.getText().toString().trim()
                    .replace(" ", ""));
            WalletApi.invokeR1006_0001_30(activity, params, new ActionResponseHandler(this,
                    "doIsRealName"));
        } else if ("doIsRealName".equals(action)) {
            // Only the exact string "1" counts as verified. Any other value sends the user
            // straight to step 4 with no ID number. identityFlow is cleared because this is the
            // normal path.
            realNameVerified = "1".equals(response.getString("SFSM"));
            identityFlow = false;
            if (realNameVerified) {
                AnimationHelper.slideOut(step2Layout, BaseStyle.TranslateType.Rigth, null);
                AnimationHelper.slideIn(step3Layout, BaseStyle.TranslateType.Rigth, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        step = 3;
                        titleText.setText(getString(R.string.security_title));
                        KeyboardPopupHelper.showKeyboard(idCardEdit, activity);
                    }
                });
            } else {
                AnimationHelper.slideOut(step2Layout, BaseStyle.TranslateType.Rigth, null);
                AnimationHelper.slideIn(step4Layout, BaseStyle.TranslateType.Rigth, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        step = 4;
                        titleText.setText(getString(R.string.rest_login_password_title));
                        KeyboardPopupHelper.showKeyboard(newPasswordEdit, activity);
                    }
                });
            }
        } else if ("forgetpass".equals(action)) {
            // After a successful reset, the dialog's OK opens LoginActivity with the stripped
            // phone number as "username" and HomeActivity's class name as "toActivity".
            new CustomDialog(activity).showSingleButton("", null, "设置成功，请使用新密码登录", "确定", new CustomDialog.SingleButtonListener() {
                @Override
                public void onOkListener() {
                    String username = usernameEdit.getText().toString().trim().replace(" ", "");
                    Bundle bundle = new Bundle();
                    bundle.putString("username", username);
                    bundle.putString("toActivity", HomeActivity.class.getName());
                    startActivity4(LoginActivity.class, bundle, true);
                }
            });
        } else if ("doQueryBankCardByPhone".equals(action)) {
            // The identity path ends here: the phone and ID number go to the bank card selection
            // screen, and this activity finishes, so back does not return to it.
            ResetPassFlowSelectBankCardActivity.start(activity, phoneNo, identityNo);
            finish();
        }
    }
    
    @Override
    public void onFailure(JsonObject pJsonObject, String pAction) {
        // Shows the reply's "message" field in a dialog. step and the panels stay unchanged, so
        // the user can retry the same step.
        String message = pJsonObject.getString("message");
        CustomDialog.showMessage(activity, message);
    }
    @Override
    public void onResponse(String message) {
        // Shows the cancel string as a toast. The message argument is not used.
        showShortToast(getString(R.string.cancel));
    }
    @Override
    public void onRequestStart() {
        // Each request issued here shows the loading dialog when it starts and dismisses it in
        // onRequestFinish.
        showLoadingDialog();
    }
    @Override
    public void onRequestFinish() {
        dismissLoadingDialog();
    }
}
