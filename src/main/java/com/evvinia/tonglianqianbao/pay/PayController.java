/*
 * Runs a wallet payment on an Android activity through popup dialogs and WalletApi requests. A
 * start method stores the order fields, then the password popup collects a PIN, which is encrypted
 * with PinCrypto and checked by the server. After the check it applies for payment, hands the
 * apply response to PayCodeController and ends with a pay request that may need an SMS code. Every
 * server reply comes back through the ApiCallback methods, which choose the next step by the
 * action tag string given to each ActionResponseHandler. The steps share state in fields, so the
 * order matters: the order fields must be set before applying, and payOrderId comes from the apply
 * response before the pay request uses it. Static helpers show a standalone SMS dialog and a
 * password dialog that only pass the raw input to a listener.
 */
package com.evvinia.tonglianqianbao.pay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.ResettingBySafetyVerificationActivity;
import com.evvinia.tonglianqianbao.activity.authentication.MyAuthenticationRevisionActivity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.activity.more.ResettingBySecuritySmsActivity;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.common.password.GridPasswordView;
import com.evvinia.tonglianqianbao.common.password.IMEEditText;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.CommonUtils;
import com.evvinia.tonglianqianbao.util.MoneyFormat;
import com.evvinia.tonglianqianbao.util.PopupHelper;
import com.dratania.ofa.httpclient.crypto.PinCrypto;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements ApiCallback so that each ActionResponseHandler built here with `this` sends its
 * response back into onSuccess, onFailure or onResponse, together with the tag string it was
 * created with.
 */
public class PayController implements ApiCallback {
    /**
     * Host activity: used to inflate the popups, show toasts and the loading dialog, and start the
     * follow-up screens.
     */
    public BaseActivity activity;
    /**
     * Supplies app.constants, which holds the user id, phone number, merchant id, real name, auth
     * level and the free-password settings that every request here reads.
     */
    private AipApplication app;

    /**
     * The cast throws ClassCastException if the activity's application is not an AipApplication.
     */
    public PayController(BaseActivity activty) {
        this.activity = activty;
        this.app = (AipApplication) activity.getApplication();
    }

    //订单号
    public String orderNo;
    //交易金额
    public Long amount;

    /**
     * onSuccess gets "0000" plus either the service fee or the whole pay response text. onFailure
     * gets the server errorCode and message, or "9999" with the cancel string from onResponse.
     */
    public interface PayResultListener {
        void onSuccess(String resultCode, String resultMsg);

        void onFailure(String errorCode, String resultMsg);
    }

    /**
     * When this is null, the outcome of apply and pay is shown as a toast instead.
     */
    private PayResultListener resultListener;

    /**
     * Called after the password popup is dismissed when the user taps the "replacing" link.
     */
    public interface ReplaceListener {
        void onReplace();
    }

    private ReplaceListener replaceListener;

    /**************************************
     * 触发: 跟 支付 有关系的按钮
     **************************************/
    public void startPayment(String orderNum, Long amount, Long serviceCharge, String discountAmount,
                             final JsonObject paymentMode, final String orderDesc) {
        // Stores the order for the later applyPayment and payWithSmsCode calls. branchNo is left
        // untouched, so a value from an earlier startPaymentWithBranch on this controller still
        // overrides merchantId.
        this.orderNo = orderNum;
        this.amount = amount;
        this.payInfo = paymentMode;
        showPayPasswordDialog(amount, orderDesc, serviceCharge, discountAmount);
    }

    public void startPaymentWithBranch(String branchNo, String orderNum, Long amount, Long serviceCharge, String discountAmount,
                                       final JsonObject paymentMode, final String orderDesc) {
        // A non-empty branchNo replaces app.constants.merchantId as SHBH in applyPayment.
        this.branchNo = branchNo;
        this.orderNo = orderNum;
        this.amount = amount;
        this.payInfo = paymentMode;
        showPayPasswordDialog(amount, orderDesc, serviceCharge, discountAmount);
    }

    public void startPaymentWithLimitCheck(String branchNo, String orderNum, Long amount, Long serviceCharge, String discountAmount,
                                           final JsonObject paymentMode, final String orderDesc) {
        this.branchNo = branchNo;
        this.orderNo = orderNum;
        this.amount = amount;
        this.payInfo = paymentMode;

        // Free-password shortcut: with the feature on and the amount at or below the limit, no
        // password is asked and payApply starts at once. For example, with a limit of 20000 fen,
        // 15000 applies directly and 25000 opens the dialog. payWithSmsCode uses the same
        // condition to leave ZFMM out.
        if (app.constants.freePasswordEnabled && this.amount <= app.constants.noPwdPayLimit) {
            activity.showLoadingDialog();
            applyPayment("payApply");
        } else {
            showPayPasswordDialog(amount, orderDesc, serviceCharge, discountAmount);
        }
    }

    public void showPayPasswordDialogWithListener(Long amount, String orderDesc, Long serviceCharge,
                                                  String discountAmount, PayPasswordListener passwordListener) {
        // The listener stays in the field, so later password dialogs on this controller also skip
        // the server check.
        this.payPwdListener = passwordListener;
        showPayPasswordDialog(amount, orderDesc, serviceCharge, discountAmount);
    }

    public void showPayPasswordDialogWithCallback(Long amount, String orderDesc, Long serviceCharge,
                                                  String discountAmount, PasswordCallback verifyListener) {
        // The server still checks the password. On success, onSuccess passes the encrypted values
        // to this callback instead of applying for payment.
        this.passwordCallback = verifyListener;
        showPayPasswordDialog(amount, orderDesc, serviceCharge, discountAmount);
    }

    public void setResultListener(PayResultListener listener) {
        this.resultListener = listener;
    }

    public void setReplaceListener(ReplaceListener listener) {
        this.replaceListener = listener;
    }

    /**
     * The password popup most recently built. Each new password dialog replaces it, and the
     * response handlers dismiss whichever one is current.
     */
    private PopupWindow popupWindow;
    private GridPasswordView passwordView;
    /**
     * The wrapped encrypted password made by verifyPayPassword. payWithSmsCode reuses it as ZFMM,
     * so it must be set before a password-path payment.
     */
    private String encryptedPwd;
    /**
     * The first element returned by PinCrypto.encryptPin, sent along with checkPayPassword and
     * pay.
     */
    private String encryptKey;
    private String branchNo;

    /**
     * 输入支付密码
     */
    public void showPayPasswordDialog(Long amount, String orderDesc, Long serviceCharge,
                                      final String discountAmount) {
        // Builds the password popup with the amount, an optional order header, an optional fee
        // hint, the forgot-password button and the password grid. It dims the window, shows the
        // popup near the top, then focuses the grid after a short delay.
        final View view = activity.getLayoutInflater().inflate(R.layout.activity_pay_password_alert, null);
        TextView amountView = view.findViewById(R.id.pay_password_alert_amount);
        amountView.setText(MoneyFormat.fenToYuan(amount + ""));
        final RelativeLayout orderTypeLayout = view.findViewById(R.id.pay_password_alert_type_00);
        final RelativeLayout passwordTitleLayout = view.findViewById(R.id.pay_password_alert_type_01);
        passwordView = view.findViewById(R.id.pay_password_alert_001);
        passwordView.setActivity(this.activity);
        Button okBtn = view.findViewById(R.id.alert_ok_btn);
        Button cancelBtn = view.findViewById(R.id.alert_cancel_btn);
        // The width is the screen width times widthRatio. On a 1080-pixel-wide screen, (int)(1080
        // * 0.9) = 972 pixels. The height wraps the content.
        popupWindow = new PopupWindow(view, (int) (getScreenWidth() * widthRatio), LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(false);
        popupWindow.setAnimationStyle(R.style.PopupTopAnimation);
        popupWindow.update();
        // Only a non-empty orderDesc swaps the default password title for the "<desc> 付款" header
        // and the replace link. Otherwise the link is never shown.
        if (!ObjectUtils.isEmpty(orderDesc)) {
            orderTypeLayout.setVisibility(View.VISIBLE);
            passwordTitleLayout.setVisibility(View.GONE);
            TextView type = view.findViewById(R.id.pay_password_alert_type);
            type.setText(orderDesc + " 付款");

            TextView replacing = view.findViewById(R.id.pay_password_alert_replacing);
            // Follows replaceVisible, which is true unless setReplaceVisible(false) was called
            // before the dialog was built.
            if (replaceVisible) {
                replacing.setVisibility(View.VISIBLE);
            } else {
                replacing.setVisibility(View.GONE);
            }

            replacing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    if (replaceListener != null) {
                        replaceListener.onReplace();
                    }
                }
            });
        }
        // The fee hint appears only for a positive charge. A null or zero charge leaves it hidden.
        if (serviceCharge != null && serviceCharge > 0) {
            // 显示计算结果
            final RelativeLayout feeHint = view
                    .findViewById(R.id.rl_fee_hint);
            final CheckBox feeHintIV = view
                    .findViewById(R.id.iv_fee_info_hint);
            final TextView feeInfoTV = view
                    .findViewById(R.id.tv_fee_info);
            feeHint.setVisibility(View.VISIBLE);
            //默认不勾选手续费
            feeHintIV.setChecked(false);
            feeInfoTV.setTextColor(feeInfoTV.getResources().getColor(
                    R.color.white));
            String margin = "付款金额包含手续费"
                    + MoneyFormat.fenToYuan(serviceCharge + "") + "元";
            feeInfoTV.setText(margin);
            // Checking the box swaps the fee sentence for discountAmount (empty when none) in
            // another color. Unchecking rebuilds the original white fee sentence.
            feeHintIV.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (feeHintIV.isChecked()) {// 选中，更改信息为结果信息
                        feeInfoTV.setTextColor(feeInfoTV.getResources()
                                .getColor(R.color.pay_combination));
                        feeInfoTV.setText(ObjectUtils.isEmpty(discountAmount) ? ""
                                : discountAmount);
                    } else {// 取消选择
                        feeInfoTV.setTextColor(feeInfoTV.getResources().getColor(
                                R.color.white));
                        feeInfoTV.setText("付款金额包含手续费"
                                + MoneyFormat.fenToYuan(serviceCharge + "") + "元");
                    }
                }

            });
        }

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });

        // On this layout the OK button starts a password reset, not a payment. resetPwdByBankCard
        // picks the bank-card query or the SMS request, and their replies arrive as getPwdBankCard
        // or sendSM.
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                if (app.constants.resetPwdByBankCard) {
                    queryBankCardForPwd();
                } else {
                    sendSmsCode();
                }
            }
        });

        // A full grid sends the entered PIN to verifyPayPassword under the tag checkPayPwd. A
        // partial grid only shows a toast.
        passwordView.setListener(new GridPasswordView.PasswordListener() {

            @Override
            public void onIncomplete() {
                activity.showShortToast("请输入密码");
            }

            @Override
            public void onComplete() {
                try {
                    String pwd = passwordView.getPassword();
                    String password = pwd;
                    verifyPayPassword("checkPayPwd", password);
                } catch (Exception e) {
                    activity.showShortToast(e.getMessage());
                }
            }
        });

        //设置背景灰色
        setWindowAlpha(0.5f);
        // Every way of closing (cancel, outside touch, or a dismiss from a response handler) runs
        // this listener, so the dimming is always undone here.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                PopupHelper.dismissPopup();
                setWindowAlpha(1.0f);
            }
        });
        // Anchored to the decor view at the top, offset downward by 80 scaled units.
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, CommonUtils.scaleDimension(activity, 80));

        // A one-shot 50 ms timer posts message 1 from its own thread to a Handler bound to the
        // building thread. That handler cancels the timer and focuses the first cell after the
        // popup is on screen. Errors in that step are swallowed.
        final Timer timer = new Timer(true);
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        try {
                            timer.cancel();
                            passwordView.focusFirst();
                        } catch (Exception e) {
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        };
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        }, 50);
    }

    /**
     * The SMS resend countdown in seconds. remainingSeconds is the live value and is reset to this
     * after expiry or dismissal.
     */
    private final int initialCountdown = 60;
    private int remainingSeconds = initialCountdown;
    /**
     * The per-second tick timer of the instance SMS dialog. It is canceled and replaced whenever
     * the countdown restarts.
     */
    private Timer resendTimer = null;
    /**
     * The handler of the most recently built SMS dialog, kept so a successful rePayApply can
     * restart its countdown with message 2.
     */
    private Handler smsCountdownHandler = null;

    /**
     * Sent as ZFXXLB in the apply request.
     */
    public JsonObject payInfo;
    /**
     * Payment order id (ZFDD) taken from each apply response and sent by payWithSmsCode.
     */
    public String payOrderId;
    /**
     * True when the apply response's ZQFS is "1". It decides whether an SMS dialog is shown and
     * whether ZQFS 1 or 3 is sent.
     */
    public boolean smsRequired;
    public String mobileNumber;

    /**
     * 输入短信验证码
     */
    private void showSmsVerifyDialog(String phoneNumber) {
        // 获取短信验证码Dialog
        View view = activity.getLayoutInflater().inflate(R.layout.activity_mobile_verifycode_alert, null);
        final TextView phoneText = view.findViewById(R.id.moblie_verifvcode_001);
        // The phone number is shown masked through CommonUtils.maskCardNumber.
        phoneText.setText(CommonUtils.maskCardNumber(phoneNumber));
        final IMEEditText verifyText = view.findViewById(R.id.moblie_verifvcode_002);
        verifyText.setActivity(this.activity);
        final Button okBtn = view.findViewById(R.id.alert_ok_btn);
        Button cancelBtn = view.findViewById(R.id.alert_cancel_btn);
        // Here OK means "resend". It stays disabled while the countdown runs.
        okBtn.setEnabled(false);

        // Message 1 is one tick. The first tick at 0 ms shows "60 s", and each tick shows the
        // value and then decrements it. At the 61st tick (60 s) the value passes below zero, so
        // the timer stops, the value is reset and OK becomes the enabled resend button. Message 2
        // restarts the countdown after a resend.
        final Handler smsHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        okBtn.setEnabled(false);
                        okBtn.setText(remainingSeconds + " s");
                        remainingSeconds--;

                        if (remainingSeconds < 0) {
                            if (resendTimer != null) {
                                resendTimer.cancel();
                                resendTimer = null;
                            }
                            remainingSeconds = initialCountdown;
                            okBtn.setEnabled(true);
                            okBtn.setText(activity.getString(R.string.mobile_verifycode_btn));
                        }

                        break;
                    case 2:
                        if (resendTimer != null) {
                            resendTimer.cancel();
                            resendTimer = null;
                        }
                        resendTimer = new Timer(true);
                        resendTimer.schedule(new TimerTask() {
                            public void run() {
                                Message message = new Message();
                                message.what = 1;
                                sendMessage(message);
                            }
                        }, 0, 1000);

                        verifyText.focusInput();
                        break;
                }
                super.handleMessage(msg);
            }

            ;
        };

        // Only the latest SMS dialog's handler is kept, so rePayApply restarts that dialog's
        // countdown.
        smsCountdownHandler = smsHandler;
        final PopupWindow smsPopupWindow = new PopupWindow(view, (int) (getScreenWidth() * widthRatio), LinearLayout.LayoutParams.WRAP_CONTENT);
        smsPopupWindow.setOutsideTouchable(true);
        smsPopupWindow.setFocusable(false);
        smsPopupWindow.setAnimationStyle(R.style.PopupTopAnimation);
        smsPopupWindow.update();

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smsPopupWindow.dismiss();
            }
        });

        // Resending applies for payment again under rePayApply, which gets a new payOrderId and
        // sends message 2 to restart the countdown.
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showLoadingDialog();
                applyPayment("rePayApply");
            }
        });

        // A complete code closes the dialog and pays with it, sending ZQFS 1 when smsRequired and
        // 3 otherwise.
        verifyText.setListener(new IMEEditText.ValueListener() {
            @Override
            public void onComplete() {
                try {
                    smsPopupWindow.dismiss();
                    activity.showLoadingDialog();
                    String vcode = verifyText.getValue();
                    payWithSmsCode(vcode, smsRequired ? 1 : 3);
                } catch (Exception e) {
                    activity.showShortToast(e.toString());
                    e.printStackTrace();
                }
            }
        });

        //设置背景灰色
        setWindowAlpha(0.5f);
        // Stops the tick timer and resets the count so the next SMS dialog starts again from 60.
        smsPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (resendTimer != null) {
                    resendTimer.cancel();
                    resendTimer = null;
                }
                remainingSeconds = initialCountdown;
                PopupHelper.dismissPopup();
                setWindowAlpha(1.0f);
            }
        });
        smsPopupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, CommonUtils.scaleDimension(activity, 80));

        // After 50 ms this starts the per-second countdown through smsHandler and focuses the code
        // input, the same delay pattern as the password dialog.
        final Timer timer = new Timer(true);
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        try {
                            timer.cancel();
                            if (resendTimer != null) {
                                resendTimer.cancel();
                                resendTimer = null;
                            }
                            resendTimer = new Timer(true);
                            resendTimer.schedule(new TimerTask() {
                                public void run() {
                                    Message message = new Message();
                                    message.what = 1;
                                    smsHandler.sendMessage(message);
                                }
                            }, 0, 1000);
                            verifyText.focusInput();
                        } catch (Exception e) {
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        };
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        }, 50);
    }

    /**
     * When non-null, verifyPayPassword gives the encrypted password to this listener and makes no
     * server check.
     */
    private PayPasswordListener payPwdListener;

    /**
     * Receives the wrapped encrypted password and the key element from PinCrypto.
     */
    public interface PayPasswordListener {
        /**
         * 输入密码完成
         *
         * @param pwd 密码
         * @param key 密钥
         */
        void onPayPwd(String pwd, String key);
    }

    private PasswordCallback passwordCallback;

    /**
     * Receives the same encrypted pair, but only after the server accepts the password.
     */
    public interface PasswordCallback {
        /**
         * 密码校验通过
         */
        void onVerified(String pwd, String key);
    }

    /**
     * Rebuilt on every successful payApply. Its PayCallback either re-applies or moves on to SMS
     * entry or the direct pay request.
     */
    private PayCodeController securityVerifier;

    /**
     * encryptPin returns an array whose element 0 becomes encryptKey and element 1 replaces pwd.
     * If encryption throws, the grid is cleared and no request or listener call happens.
     */
    private void verifyPayPassword(final String checkPwdTag, String pwd) {
        try {
            String dataKey = "0000000000000000";
            String[] encryptedParts = PinCrypto.encryptPin(pwd, dataKey);
            encryptKey = encryptedParts[0];
            pwd = encryptedParts[1];
        } catch (Exception e) {
            e.printStackTrace();
            activity.showShortToast(e.getMessage());
            if (passwordView != null) {
                passwordView.clearAll();
            }
            return;
        }
        // The cipher text is wrapped in fixed prefix and suffix strings, and this wrapped form is
        // what both the listener and the server check receive as ZFMM.
        encryptedPwd = "_CKB2_" + pwd + "_0000000000000000";
        if (payPwdListener != null) {
            payPwdListener.onPayPwd(encryptedPwd, encryptKey);
            // The listener path closes the popup itself because no server response will arrive to
            // do it.
            popupWindow.dismiss();
        } else {
            activity.showLoadingDialog();
            // The check request carries the user id and the wrapped password. encryptKey goes
            // separately to WalletApi, and the reply is tagged with checkPwdTag.
            JsonObject checkPwd = new JsonObject();
            checkPwd.put("YHBH", app.constants.userId);
            checkPwd.put("ZFMM", encryptedPwd);
            //验证支付密码
            WalletApi.checkPayPassword(activity, encryptKey, checkPwd, new ActionResponseHandler(this, checkPwdTag));
        }
    }

    /**
     * payTag keeps a first apply (payApply) apart from a resend (rePayApply) in the callbacks.
     * SHBH is branchNo when non-empty, otherwise the app merchant id.
     */
    private void applyPayment(String payTag) {
        JsonObject applyTrad = new JsonObject();
        applyTrad.put("YHBH", app.constants.userId);
        applyTrad.put("TLDD", orderNo);
        applyTrad.put("ZFXXLB", payInfo);
        applyTrad.put("SHBH", ObjectUtils.isEmpty(branchNo) ? app.constants.merchantId : branchNo);
        WalletApi.applyPay(activity, applyTrad, new ActionResponseHandler(this, payTag));
    }

    /**
     * vcode is empty when no SMS is needed. The password goes in only off the free-password path:
     * for example, with the feature on and the amount above the limit, ZFMM is included.
     */
    private void payWithSmsCode(String vcode, int verifyMethod) {
        JsonObject pay = new JsonObject();
        pay.put("YHBH", app.constants.userId);
        pay.put("TLDD", orderNo);
        pay.put("DXYZ", vcode);
        pay.put("ZFDD", payOrderId);
        pay.putInt("ZQFS", verifyMethod);
        if (!app.constants.freePasswordEnabled || amount > app.constants.noPwdPayLimit) {
            pay.put("ZFMM", encryptedPwd);
        }
        WalletApi.pay(activity, encryptKey, pay, new ActionResponseHandler(this, "pay"));
    }

    /**
     * The reply is tagged getPwdBankCard, and onSuccess opens the bank-card reset screen with it.
     */
    private void queryBankCardForPwd() {
        activity.showLoadingDialog();
        JsonObject queryBank = new JsonObject();
        queryBank.put("USER_ID", app.constants.userId);
        WalletApi.queryPwdBankCard(activity, queryBank, new ActionResponseHandler(this, "getPwdBankCard"));
    }

    /**
     * Requests an SMS for the app's phone number with a fixed type string. The reply, tagged
     * sendSM, opens the SMS reset screen.
     */
    private void sendSmsCode() {
        activity.showLoadingDialog();
        JsonObject json = new JsonObject();
        json.put("SJHM", app.constants.phoneNumber);
        json.put("DXLX", "qb24");
        json.put("YHBH", app.constants.userId);
        WalletApi.sendSms(activity, json, new ActionResponseHandler(this, "sendSM"));
    }

    /**
     * Left empty: each flow step shows and hides the loading dialog itself.
     */
    @Override
    public void onRequestStart() {

    }

    @Override
    public void onRequestFinish() {

    }

    /**
     * Chooses the next step from the tag: a checked password leads to apply, apply to
     * verification, verification to pay, and pay to the result listener. The reset-related tags
     * open their screens.
     */
    @Override
    public void onSuccess(JsonObject response, String actionTag) {
        // The loading dialog shown by verifyPayPassword stays up into applyPayment and is hidden
        // once the payApply reply arrives.
        if ("checkPayPwd".equals(actionTag)) {
            if (passwordCallback != null) {
                passwordCallback.onVerified(encryptedPwd, encryptKey);
                popupWindow.dismiss();
            } else {
                this.applyPayment("payApply");
            }
        } else if ("payApply".equals(actionTag)) {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            // Reads the order id, the SMS flag and the phone from the apply reply before
            // PayCodeController runs, because its callbacks read these fields.
            this.payOrderId = response.getString("ZFDD");
            this.smsRequired = "1".equals(response.getString("ZQFS"));
            this.mobileNumber = response.getString("SJHM");
            activity.dismissLoadingDialog();
            securityVerifier = new PayCodeController(activity, new PayCallback() {
                @Override
                public void onRepay() {
                    activity.showLoadingDialog();
                    applyPayment("payApply");
                }

                @Override
                public void onPaySuccess() {
                    if (smsRequired) {
                        activity.dismissLoadingDialog();
                        showSmsVerifyDialog(ObjectUtils.isEmpty(mobileNumber) ? app.constants.phoneNumber : mobileNumber);
                    } else {
                        activity.showLoadingDialog();
                        // Inside this branch smsRequired is false, so the request is sent with an
                        // empty code and ZQFS 3.
                        payWithSmsCode("", smsRequired ? 1 : 3);
                    }
                }
            });
            // PayParams is built from the full apply response.
            securityVerifier.startPay(new PayParams(response));
        } else if ("pay".equals(actionTag)) {
            activity.dismissLoadingDialog();
            // -1 marks "no fee". CSJF is read only when the reply text contains it. CSJF 150
            // reports "150", while CSJF 0 or a missing CSJF reports the whole reply as text.
            Long serviceFee = -1l;
            if (response.toString().contains("CSJF")) {
                serviceFee = response.optLong("CSJF", 0L);
            }

            if (resultListener != null) {
                resultListener.onSuccess("0000", (serviceFee > 0 ? serviceFee : response) + "");
            } else {
                activity.showLongToast("交易成功");
            }
        } else if ("rePayApply".equals(actionTag)) {
            activity.dismissLoadingDialog();
            // A resend yields a new payment order id. Message 2 then restarts the countdown and
            // refocuses the code input.
            this.payOrderId = response.getString("ZFDD");
            if (smsCountdownHandler != null) {
                smsCountdownHandler.sendEmptyMessage(2);
            }
        } else if ("getPwdBankCard".equals(actionTag)) {
            activity.dismissLoadingDialog();

            // If MOBILE_NO is empty, the phone passed to the reset screen falls back to the app's
            // phone number.
            String phoneNumber = response.getString("MOBILE_NO");

            Bundle param = new Bundle();
            param.putString("bankcard", response.getString("CARD_NO"));
            param.putString("bankname", response.getString("BANK_NAME"));
            param.putString("banktype", response.getString("ACCOUNT_TYPE"));
            param.putString("name", app.constants.realName);
            param.putString("phone", ObjectUtils.isEmpty(phoneNumber) ? app.constants.phoneNumber : phoneNumber);
            ResettingBySafetyVerificationActivity.start(activity, param);
        } else if ("sendSM".equals(actionTag)) {
            activity.dismissLoadingDialog();

            Bundle param = new Bundle();
            // FSLS from the SMS reply is passed on to ResettingBySecuritySmsActivity.
            param.putString("FSLS", response.getString("FSLS"));
            ResettingBySecuritySmsActivity.start(activity, param);
        }
    }

    @Override
    public void onFailure(JsonObject response, String actionTag) {
        // A fixed set of error codes is checked before the tag for any request. Each one closes
        // the password popup and opens the authentication dialog, which also hides the loading
        // dialog.
        String rspCode = response.getString("errorCode");
        if ("240002".equals(rspCode) || "240003".equals(rspCode) || "240004".equals(rspCode)
                || "240005".equals(rspCode) || "240011".equals(rspCode) || "240010".equals(rspCode)) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            showErrorDialog(response.getString("errorCode"), response.getString("message"));
        } else {
            if ("checkPayPwd".equals(actionTag)) {
                activity.dismissLoadingDialog();
                // If the password popup is still open, the grid is cleared and refocused so the
                // user can retry. Otherwise only a long toast appears.
                if (popupWindow == null || !popupWindow.isShowing() || passwordView == null) {
                    activity.showLongToast(response.getString("message"));
                } else {
                    activity.showShortToast(response.getString("message"));
                    passwordView.clearAll();
                    passwordView.focusFirst();
                }
            } else if ("payApply".equals(actionTag)) {
                activity.dismissLoadingDialog();
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                if (resultListener != null) {
                    resultListener.onFailure(response.getString("errorCode"), response.getString("message"));
                } else {
                    activity.showLongToast(response.getString("message"));
                }
            } else if ("pay".equals(actionTag)) {
                activity.dismissLoadingDialog();
                // On 50001 the SMS dialog opens again, falling back to the app phone when
                // mobileNumber is empty. Any other code goes to the listener or a toast.
                if ("50001".equals(rspCode)) {
                    activity.showShortToast(response.getString("message"));
                    showSmsVerifyDialog(ObjectUtils.isEmpty(mobileNumber) ? app.constants.phoneNumber : mobileNumber);
                } else {
                    if (resultListener != null) {
                        resultListener.onFailure(response.getString("errorCode"), response.getString("message"));
                    } else {
                        activity.showShortToast(response.getString("message"));
                    }
                }
            } else if ("rePayApply".equals(actionTag)) {
                activity.dismissLoadingDialog();
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                if (resultListener != null) {
                    resultListener.onFailure(response.getString("errorCode"), response.getString("message"));
                } else {
                    activity.showLongToast(response.getString("message"));
                }
            } else {
                // Failures under any other tag only show the server message.
                activity.showLongToast(response.getString("message"));
            }
        }
    }

    @Override
    public void onResponse(String actionTag) {
        // Always hides the loading dialog. For the pay tag it also reports "9999" with the cancel
        // string whenever ActionResponseHandler calls this.
        activity.dismissLoadingDialog();
        if ("pay".equals(actionTag) && resultListener != null) {
            resultListener.onFailure("9999", activity.getResources().getString(R.string.cancel));
        }
    }

    //获取当前屏幕的宽度
    public int getScreenWidth() {
        // Reads the default display's metrics. Popup widths are derived from this value.
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    //获取当前屏幕的高度
    public int getScreenHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    // 为弹窗 设置压暗背景
    public void setWindowAlpha(float alpha) {
        // Changes the alpha of the whole activity window: 0.5 while a popup is shown, and back to
        // 1.0 in each dismiss listener.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * The fraction of the screen width used by the instance popups.
     */
    private double widthRatio = 0.9;
    /**
     * Read only when a password dialog is built, so changing it later does not affect a dialog
     * already shown.
     */
    private boolean replaceVisible = true;

    public boolean getReplaceVisible() {
        return replaceVisible;
    }

    public void setReplaceVisible(boolean replaceVisible) {
        this.replaceVisible = replaceVisible;
    }

    /**************************************
     * 认证相关错误 弹出提示框
     **************************************/
    private void showErrorDialog(String rspCode, String message) {
        // authLevel picks the dialog. A value of 4 or more gives a single acknowledge button.
        // Lower values, such as 2, add a "去认证" button that opens MyAuthenticationRevisionActivity.
        AipApplication app = (AipApplication) activity.getApplication();
        final long times = app.constants.authLevel;
        // The loading dialog is hidden on the UI thread, posted through the activity.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.dismissLoadingDialog();
            }
        });

        CustomDialog ctm = new CustomDialog(activity);
        if (times >= 4) {
            ctm.showSingleButton("", "", message, "知道了", new CustomDialog.SingleButtonListener() {
                @Override
                public void onOkListener() {
                    // 不做处理
                }
            });
        } else {
            ctm.showDoubleButtonWithTitles("", "", message, "取消", "去认证", new CustomDialog.DoubleButtonListener() {
                @Override
                public void onRightBtnListener() {
                    // 跳转到认证页面
                    activity.startActivity(new Intent(activity, MyAuthenticationRevisionActivity.class));
                }

                @Override
                public void onLeftBtnListener() {
                    // 不做处理
                }
            });
        }
    }

    /**************************************
     * 输入短信验证码
     **************************************/
    public interface InputListener {
        void onInput(String value);
    }

    /**
     * Static, so every activity and controller shares one countdown timer and counter. The shared
     * dialog's dismiss listener sets the counter back to 60.
     */
    public static Timer sharedCountdownTimer = new Timer();
    public static int sharedCountdown = 60;

    /**
     * Shows the phone number unmasked and hides the OK button and its divider, so finishing the
     * code or cancelling are the only exits. A complete code closes the dialog and goes to
     * inputListener.
     */
    public static void showSharedSmsVerifyDialog(final BaseActivity activity, final String phoneNumber,
                                                 final InputListener inputListener, final ActionListener actionListener) {
        // 获取短信验证码Dialog
        final View view = activity.getLayoutInflater().inflate(R.layout.activity_mobile_verifycode_alert, null);
        final TextView phoneText = view.findViewById(R.id.moblie_verifvcode_001);
        phoneText.setText(phoneNumber);
        final IMEEditText verifyText = view.findViewById(R.id.moblie_verifvcode_002);
        verifyText.setActivity(activity);
        view.findViewById(R.id.alert_ok_btn).setVisibility(View.GONE);
        view.findViewById(R.id.alert_divide_line).setVisibility(View.GONE);
        Button cancelBtn = view.findViewById(R.id.alert_cancel_btn);

        // Message 1 only decrements the shared counter, which nothing on screen displays. Below
        // zero the timer stops and the counter is set to 10. Message 2 restarts the ticking and
        // refocuses the input.
        final Handler smsHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        sharedCountdown--;

                        if (sharedCountdown < 0) {
                            if (sharedCountdownTimer != null) {
                                sharedCountdownTimer.cancel();
                                sharedCountdownTimer = null;
                            }
                            sharedCountdown = 10;
                        }
                        break;
                    case 2:
                        if (sharedCountdownTimer != null) {
                            sharedCountdownTimer.cancel();
                            sharedCountdownTimer = null;
                        }
                        sharedCountdownTimer = new Timer(true);
                        sharedCountdownTimer.schedule(new TimerTask() {
                            public void run() {
                                Message message = new Message();
                                message.what = 1;
                                sendMessage(message);
                            }
                        }, 0, 1000);
                        verifyText.focusInput();
                        break;
                }
                super.handleMessage(msg);
            }

            ;
        };

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        // The width uses a fixed 0.9 factor because this static method has no widthRatio field.
        final PopupWindow smsPopupWindow = new PopupWindow(view, (int) (screenWidth * 0.9), LinearLayout.LayoutParams.WRAP_CONTENT);
        smsPopupWindow.setOutsideTouchable(true);
        smsPopupWindow.setFocusable(false);
        smsPopupWindow.setAnimationStyle(R.style.PopupTopAnimation);
        smsPopupWindow.update();

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smsPopupWindow.dismiss();
            }
        });

        verifyText.setListener(new IMEEditText.ValueListener() {
            @Override
            public void onComplete() {
                try {
                    smsPopupWindow.dismiss();
                    String vcode = verifyText.getValue();
                    inputListener.onInput(vcode);
                } catch (Exception e) {
                    activity.showShortToast(e.toString());
                    e.printStackTrace();
                }
            }
        });

        //设置背景灰色
        setActivityAlpha(activity, 0.5f);
        // Stops the shared timer, restores 60 and undims the activity through the static alpha
        // helper.
        smsPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (sharedCountdownTimer != null) {
                    sharedCountdownTimer.cancel();
                    sharedCountdownTimer = null;
                }
                sharedCountdown = 60;
                PopupHelper.dismissPopup();
                setActivityAlpha(activity, 1.0f);
            }
        });
        smsPopupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, CommonUtils.scaleDimension(activity, 80));

        // After 50 ms this starts the shared per-second timer and focuses the code input.
        final Timer timer = new Timer(true);
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        try {
                            timer.cancel();
                            if (sharedCountdownTimer != null) {
                                sharedCountdownTimer.cancel();
                                sharedCountdownTimer = null;
                            }
                            sharedCountdownTimer = new Timer(true);
                            sharedCountdownTimer.schedule(new TimerTask() {
                                public void run() {
                                    Message message = new Message();
                                    message.what = 1;
                                    smsHandler.sendMessage(message);
                                }
                            }, 0, 1000);
                            verifyText.focusInput();
                        } catch (Exception e) {
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        };
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        }, 50);
    }

    /**
     * Callback type for the static SMS dialog's action parameter.
     */
    public interface ActionListener {
        void onAction();
    }

    /**************************************
     * UI 控制方法
     **************************************/
    public void showPayPasswordDialogForAmount(String amount, final InputListener inputListener) {
        // 获取支付密码输入的Dialog
        final View view = activity.getLayoutInflater().inflate(R.layout.activity_pay_password_alert, null);
        // Accepts the amount already as a string, then reuses the payment password layout.
        TextView amountView = view.findViewById(R.id.pay_password_alert_amount);
        amountView.setText(MoneyFormat.fenToYuan(amount));
        final RelativeLayout orderTypeLayout = view.findViewById(R.id.pay_password_alert_type_00);
        final RelativeLayout passwordTitleLayout = view.findViewById(R.id.pay_password_alert_type_01);
        passwordView = view.findViewById(R.id.pay_password_alert_001);
        passwordView.setActivity(this.activity);
        Button okBtn = view.findViewById(R.id.alert_ok_btn);
        Button cancelBtn = view.findViewById(R.id.alert_cancel_btn);
        // This popup replaces the stored popupWindow and passwordView, so later response handlers
        // act on this dialog.
        popupWindow = new PopupWindow(view, (int) (getScreenWidth() * widthRatio), LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(false);
        popupWindow.setAnimationStyle(R.style.PopupTopAnimation);
        popupWindow.update();

        String payType = "";
        if (!ObjectUtils.isEmpty(payType)) {
            orderTypeLayout.setVisibility(View.VISIBLE);
            passwordTitleLayout.setVisibility(View.GONE);
            TextView type = view.findViewById(R.id.pay_password_alert_type);
            type.setText(payType + " 付款");
            TextView replacing = view.findViewById(R.id.pay_password_alert_replacing);
            replacing.setVisibility(View.GONE);
            replacing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    if (replaceListener != null) {
                        replaceListener.onReplace();
                    }
                }
            });
        }

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });

        // Same password-reset route as the payment dialog: bank-card query or SMS, chosen by
        // resetPwdByBankCard.
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                if (app.constants.resetPwdByBankCard) {
                    queryBankCardForPwd();
                } else {
                    sendSmsCode();
                }
            }
        });

        // A complete grid closes the popup and passes the raw PIN to inputListener, with no
        // encryption and no server check.
        passwordView.setListener(new GridPasswordView.PasswordListener() {

            @Override
            public void onIncomplete() {
                activity.showShortToast("请输入密码");
            }

            @Override
            public void onComplete() {
                try {
                    popupWindow.dismiss();
                    String pwd = passwordView.getPassword();
                    inputListener.onInput(pwd);
                } catch (Exception e) {
                    activity.showShortToast(e.getMessage());
                }
            }
        });

        //设置背景灰色
        setWindowAlpha(0.5f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                PopupHelper.dismissPopup();
                setWindowAlpha(1.0f);
            }
        });
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, CommonUtils.scaleDimension(activity, 80));

        final Timer timer = new Timer(true);
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        try {
                            timer.cancel();
                            passwordView.focusFirst();
                        } catch (Exception e) {
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        };
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        }, 50);
    }

    /**
     * Static version of setWindowAlpha for the static dialog, which has no controller instance.
     */
    public static void setActivityAlpha(BaseActivity activity, float v) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = v;
        activity.getWindow().setAttributes(lp);
    }
}
