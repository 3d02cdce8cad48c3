/*
 * Second step of binding a bank card, which takes the SMS code. initExtra reads the card details
 * from the intent. For types "0x001" and "0x002" it calls requestBindCard at once; for other types
 * it only starts the resend countdown. A successful apply stores the serial number, enables the
 * next button and restarts the countdown. The next button sends the serial and the code through
 * submitAddCard. On success the activity updates app-wide flags and real-name data, then either
 * finishes or opens face verification. A Timer thread posts one tick per second to the handler,
 * which updates the resend button on the main thread.
 */
package com.evvinia.tonglianqianbao.pay;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.AddCardActivity;
import com.evvinia.tonglianqianbao.activity.account.FaceVerificationActivity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.digmoney.DJSProductDetailActivity;
import com.evvinia.tonglianqianbao.util.KeyboardPopupHelper;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.merchant.MemHomeWebActivity;
import com.evvinia.tonglianqianbao.ui.ToastUtil;
import com.evvinia.tonglianqianbao.util.CommonUtils;
import com.evvinia.tonglianqianbao.util.PhoneUtil;
import com.dratania.ofa.activity.BaseActivity;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 绑卡短信验证
 * 
 */
public class SMSVerifyActivity extends BaseActivity implements View.OnClickListener, ApiCallback {

	private String tag = SMSVerifyActivity.class.getSimpleName();

	private String phone = null;
	private String idCard = null;
	private String account = null;
	private String bankCard = null; // 绑卡卡号
	private String cardholder = null; // 持卡人
	private String type = null; // 类型
	private String cvv2 = null; // 信用卡验证码
	private String validDate = null; // 信用卡有效期

	private TextView tel = null;
	private EditText verificationcode = null;
	private Button verify_button = null;
	private Button btn = null; // 下一步
	private InputMethodManager imm;

	private Timer timer = null;
	/**
	 * countdownSeconds is the value shown on the next tick. countdownStart is the value that
	 * resetCountdown restores.
	 */
	private int countdownSeconds = 120;
	private int countdownStart = 120;

	/**
	 * Taken from the apply response under "QYLS" and sent back by submitAddCard. The next button
	 * stays disabled until the apply succeeds and this field is filled.
	 */
	private String serialNo = null; // 交易流水号
	/**
	 * Simple class name of the calling screen. It decides whether memCode is sent and which path
	 * runs after the card is added.
	 */
	private String backTarget = null;
	private AipApplication app;

	// 申请绑卡并获取验证码
	private void requestBindCard() {
		JsonObject requestBody = new JsonObject();
		requestBody.put("YHBH", app.constants.userId);
		requestBody.put("QYKH", bankCard);
		requestBody.put("SJHM", phone);

		// A missing cardholder or id number is sent as an empty string instead of null.
		requestBody.put("KHMC", ObjectUtils.isEmpty(cardholder) ? "" : cardholder);
		requestBody.put("ZJHM", ObjectUtils.isEmpty(idCard) ? "" : idCard);

		requestBody.put("CVV2", cvv2);
		requestBody.put("KYXQ", validDate);

		requestBody.put("ZJLX", "01");
		// The flag is "1" for a real-name verified user and "0" otherwise.
		String bs = "0";
		if (app.constants.realNameVerified) {//是否是实名
			bs = "1";
		}
		requestBody.put("SFSM", bs);
		// The result comes back to onSuccess or onFailure tagged "bindcardApply", which must match
		// the string those methods compare.
		WalletApi.bindCardApply(activity, requestBody, new ActionResponseHandler(this, "bindcardApply"));
	}

	/**
	 * 添加银行卡
	 */
	private void submitAddCard() {
		JsonObject requestBody = new JsonObject();
		requestBody.put("YHBH", app.constants.userId);
		requestBody.put("QYLS", serialNo);
		requestBody.put("QYDX", CommonUtils.getTrimmedText(verificationcode));
		// memCode is added only when the caller is MemHomeWebActivity.
		if (MemHomeWebActivity.class.getSimpleName().equals(backTarget)) {
			requestBody.put("memCode", "1001");
		}
		requestBody.put("QYLX", "01");
		requestBody.put("CVV2", cvv2);
		requestBody.put("KYXQ", validDate);
		WalletApi.addBankCard(activity, requestBody, new ActionResponseHandler(this, "addbankcard"));
	}

	@Override
	public void initCommon() {
		setContentView2(R.layout.activity_sms_verify, 3);
	}

	@Override
	public void initExtra() {
        getTitlebar().setTitle(R.string.verifycode_title);
		tel = this.findViewById(R.id.ime_sms_verify_show);
		verificationcode = this.findViewById(R.id.ime_sms_verify_et);
		verify_button = this.findViewById(R.id.ime_sms_verify_btn);
		verify_button.setOnClickListener(this);
		btn = this.findViewById(R.id.btn);
		btn.setOnClickListener(this);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		app = (AipApplication) this.getApplication();

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			account = bundle.getString("account");
			phone = bundle.getString("phone");
			idCard = bundle.getString("idcard");
			bankCard = bundle.getString("bankCard");
			cardholder = bundle.getString("cardholder");
			cvv2 = bundle.getString("cvv2");
			validDate = bundle.getString("validdate");
			type = bundle.getString("type");
			backTarget = bundle.getString("toBackActivity");
		}

		tel.setText(PhoneUtil.maskPhone(phone));
		// The resend button is enabled when the countdown ends or a request fails. The next button
		// is enabled only after an apply succeeds.
		verify_button.setEnabled(false);
		btn.setEnabled(false);
		// 0x001、0x002 类型先申请绑卡发送验证码，其他类型直接倒计时
		if ("0x001".equals(type) || "0x002".equals(type)) {
			requestBindCard();
		} else {
			// No apply request is made on this path. serialNo stays null and the next button stays
			// disabled until the user taps resend, which calls requestBindCard.
			KeyboardPopupHelper.showKeyboard(verificationcode, activity);
			// 启动倒计时
			timer = new Timer(true);
			timer.schedule(new TimerTask() {
				public void run() {
					// The timer runs off the main thread, so each tick goes through the handler
					// before it touches views.
					Message message = new Message();
					message.what = 2;
					handler.sendMessage(message);
				}
			}, 0, 1000);
		}

	}

	@Override
	public void onRequestStart() {
		showLoading();
	}

	@Override
	public void onRequestFinish() {
		dismissLoading();
	}

	@Override
	public void onResponse(String actionName) {
		showShortToast(R.string.cancel);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.ime_sms_verify_btn) {
			// Resending repeats the whole apply request, so a new serial replaces the old one on
			// success.
			requestBindCard();
		} else if (view.getId() == R.id.btn) {

			if (ObjectUtils.isEmpty(verificationcode.getText())) {
				showShortToast(R.string.sms_verify_hint);
				KeyboardPopupHelper.showKeyboard(verificationcode, activity);
				return;
			}
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);//隐藏键盘
            submitAddCard();
		}
	}

	/** 计时 **/
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				resetCountdown();
                verify_button.setEnabled(true);
				verify_button.setText(getString(R.string.register_verification_label));
				break;
			case 2:
                verify_button.setEnabled(false);
				verify_button.setText(countdownSeconds + " s");
				countdownSeconds--;
				if (countdownSeconds < 0) {
					resetCountdown();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Cancels the timer and nulls it so that later checks see no timer. It then restores the start
	 * value and re-enables the resend button.
	 */
	private void resetCountdown() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		countdownSeconds = countdownStart;
        verify_button.setEnabled(true);
		verify_button.setText(getString(R.string.register_verification_label));
	}

	@Override
	public void onSuccess(JsonObject response, String actionName) {

		if ("bindcardApply".equals(actionName)) {
			serialNo = response.getString("QYLS");// 交易流水号
                btn.setEnabled(true);
				// 启动倒计时
				resetCountdown();
				timer = new Timer(true);
				timer.schedule(new TimerTask() {
					public void run() {
						Message message = new Message();
						message.what = 2;
						handler.sendMessage(message);
					}
				}, 0, 1000);
				KeyboardPopupHelper.showKeyboard(verificationcode, activity);
		}
		 else if ("addbankcard".equals(actionName)) {

			// Sets the app-wide refresh flag and the static refresh flag of
			// PayCombinationActivity.
			app.constants.needsRefresh = true;//更换绑卡标识位
			PayCombinationActivity.needRefresh = true;

			// 未实名用户绑卡成功后，更新用户实名数据
			if (!app.constants.realNameVerified){//是否是实名
				app.constants.realNameVerified = true;
				app.constants.realName = cardholder;
				app.constants.authLevel = 2L;
				app.constants.idCardNo = idCard;
				app.constants.maskedIdCardNo = com.evvinia.tonglianqianbao.util.CardNumberFormatter.maskPartially(idCard.replace(" ", ""));
			}
			Bundle b = new Bundle();
			b.putString("toBackActivity", AddCardActivity.class.getName());
			// When the caller is DJSProductDetailActivity, this asks that screen to refresh on
			// resume and finishes without opening face verification.
			if (DJSProductDetailActivity.class.getSimpleName().equals(backTarget)) {
				DJSProductDetailActivity.refreshOnResume = true;
				finish();
				return;
			}

			FaceVerificationActivity.start(activity, AddCardActivity.class.getSimpleName());

			finish();
		}
	}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// Removes ticks already queued before the timer was cancelled, so none of them reach the
		// views after destroy.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onFailure(JsonObject response, String actionName) {
        // Runs for either action: it shows the server's message, disables the next button and
        // sends message 1 so the user can ask for a new code.
        ToastUtil.show(activity, response.getString("message"));
        btn.setEnabled(false);
        
        Message message = new Message();
        message.what = 1;
        handler.sendMessage(message);
	}

}
