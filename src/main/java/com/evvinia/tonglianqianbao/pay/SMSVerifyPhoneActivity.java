/*
 * Checks the SMS code when the bound phone number changes. initExtra reads the new phone and the
 * password from the intent and requests a code at once. When the code is sent, the activity stores
 * the returned serial, enables the next button and starts a 120-second countdown on the resend
 * button. The next button sends the code, the serial, both phone numbers and the encrypted
 * password. Success opens StateActivity and closes NewPhoneActivity and this screen. Loading is
 * shown and dismissed by hand in the request and result methods.
 */
package com.evvinia.tonglianqianbao.pay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.NewPhoneActivity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.common.ActivityManage;
import com.evvinia.tonglianqianbao.util.KeyboardPopupHelper;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.ToastUtil;
import com.evvinia.tonglianqianbao.util.CommonUtils;
import com.evvinia.tonglianqianbao.util.PhoneUtil;
import com.dratania.ofa.activity.BaseActivity;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 绑定修改手机验证码
 * 
 */
public class SMSVerifyPhoneActivity extends BaseActivity implements View.OnClickListener, ApiCallback {

	private TextView phone_textView = null;
	private EditText verificationcode_editText = null;
	private Button verify_button = null; // 获取验证码
	private Button btn = null; // 下一步

	private Timer timer = null;
	private int countdownSeconds = 120;
	private int countdownStart = 120;

	private String phone = null;
	private String password = null;
	/**
	 * Starts empty and is replaced by "FSLS" from each successful send. The bind request sends
	 * back the latest value.
	 */
	private String lastSerial = "";
	private AipApplication app;

	// 绑定手机
	private void submitBindingPhone(String code, String actionName) {

		JsonObject requestBody = new JsonObject();

		requestBody.put("YHBH", app.constants.userId);
		requestBody.put("XSHH", phone);
		// The phone from the intent and the phone number stored in app constants go under separate
		// keys.
		requestBody.put("JSHH", app.constants.phoneNumber);
		String k = "";
		String ps;
		// 个人密码加密
		try {
			String[] parmArray = com.dratania.ofa.httpclient.crypto.PinCrypto.encryptPin(password, "0000000000000000");
			k = parmArray[0];
			ps = parmArray[1];
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// The encrypted part is wrapped between a fixed prefix and a fixed suffix.
		requestBody.put("ZFMM", "_CKB2_" + ps + "_0000000000000000");
		requestBody.put("FSLS", lastSerial);// 上次短信回调中的流水号
		requestBody.put("DXMA", code);// 验证码

		// The key goes as its own argument, and the result returns under actionName to onSuccess
		// or onFailure.
		WalletApi.invokeKeyedR1006_0004_71(activity, k, requestBody, new ActionResponseHandler(this, actionName));
	}

	// 获取验证码
	private void requestSmsCode() {
		// Loading is shown here and dismissed in onSuccess or onFailure, because onRequestStart
		// and onRequestFinish are empty in this class.
		showLoading();
		JsonObject requestBody = new JsonObject();
		requestBody.put("YHBH", app.constants.userId);
		requestBody.put("SJHM", phone);
		requestBody.put("DXLX", "qb6");

		WalletApi.sendSms(activity, requestBody, new ActionResponseHandler(this, "sendsms"));
	}

	@Override
	public void initCommon() {
		setContentView2(R.layout.activity_sms_verify_01, 3);
	}

	@Override
	public void initExtra() {

		getTitlebar().setTitle("验证码校验");
		app = (AipApplication) this.getApplication();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			phone = bundle.getString("phone");
			password = bundle.getString("password");
		}

		phone_textView = this.findViewById(R.id.sms_verify_01_phone);
		verificationcode_editText = (EditText) this.findViewById(R.id.sms_verify_01_code);// 验证码输入框
		verify_button = this.findViewById(R.id.sms_verify_01_btn);
		verify_button.setOnClickListener(this);
		btn = this.findViewById(R.id.btn);
		btn.setOnClickListener(this);

		phone_textView.setText(PhoneUtil.maskPhone(phone));
		// The resend button waits for the countdown to end or for a failure. The next button waits
		// for a successful send.
		verify_button.setEnabled(false);
		btn.setEnabled(false);

		requestSmsCode();
	}

	@Override
	public void onRequestStart() {

	}

	@Override
	public void onRequestFinish() {
	}

	@Override
	public void onResponse(String actionName) {
		dismissLoading();
		showShortToast(R.string.cancel);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.sms_verify_01_btn) {// 获取验证码
			requestSmsCode();
		} else if (view.getId() == R.id.btn) {
			if (ObjectUtils.isEmpty(verificationcode_editText.getText())) {
                showShortToast("请输入收到的校验码");
                KeyboardPopupHelper.showKeyboard(verificationcode_editText, activity);
				return;
			}
			// The action name "bindingphone" must match the branch in onSuccess.
			submitBindingPhone(CommonUtils.getTrimmedText(verificationcode_editText), "bindingphone");// 绑定手机
		}
	}

	final Handler handler = new Handler() {
		// Only message 2, one tick, is handled. It shows the value and then decrements it, so
		// after "0 s" the value is -1 and the countdown resets.
		public void handleMessage(Message msg) {
			switch (msg.what) {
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
	 * Removing pending ticks keeps a tick queued before the cancel from running later and
	 * decrementing a freshly reset count.
	 */
	private void stopCountdown() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		handler.removeMessages(2);
	}

	private void resetCountdown() {
		stopCountdown();
		countdownSeconds = countdownStart;
        verify_button.setEnabled(true);
		verify_button.setText(getString(R.string.register_verification_label));
	}

	@Override
	public void onSuccess(JsonObject response, String actionName) {

		if ("sendsms".equals(actionName)) {
			lastSerial = response.getString("FSLS");
			dismissLoading();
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
			KeyboardPopupHelper.showKeyboard(verificationcode_editText, activity);
		} else if ("bindingphone".equals(actionName)) {

			dismissLoading();

			Bundle bundle = new Bundle();
			// Type "0x004" with state "1" makes StateActivity show the rebind success view for
			// this phone.
			bundle.putString("type", "0x004");
			bundle.putString("state", "1");
			bundle.putString("phone", phone);

			// 页面跳转
			openActivity(StateActivity.class, bundle, true);
			// Closes the screen of the previous step by its simple class name.
			ActivityManage.finishActivity(NewPhoneActivity.class.getSimpleName());//关闭旧手机界面
			finish();
		}

	}

	@Override
	public void onFailure(JsonObject response, String actionName) {
        // Runs for either request: it drops the loading, re-enables resend and disables next, so
        // no code can be sent until a new SMS goes out.
        dismissLoading();
        ToastUtil.show(activity, response.getString("message"));
        resetCountdown();
        btn.setEnabled(false);
	}

	@Override
	protected void onDestroy() {
		// Cancels the timer and drops queued ticks before the views go away.
		stopCountdown();
		super.onDestroy();
	}

}
