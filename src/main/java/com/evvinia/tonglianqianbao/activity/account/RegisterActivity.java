/*
 * Runs phone-number registration: it sends an SMS code at once, submits the typed code with the
 * encrypted password, logs in with the same credentials, then queries the free-verification status
 * and opens the pay-code setup screen or the home screen. Each request carries an action tag, and
 * onSuccess and onFailure branch on it, so every reply starts the next request. A java.util.Timer
 * posts one-second ticks to handler, which drives the resend countdown and shows the voice-code
 * button. fslsSerial holds the serial from the latest send for registration to use. Three step
 * layouts slide in and out under currentStep, and onBackPressed walks them back.
 */
package com.evvinia.tonglianqianbao.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.activity.base.HomeActivity;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.common.AnimationHelper;
import com.evvinia.tonglianqianbao.common.password.GridPasswordView;
import com.evvinia.tonglianqianbao.fragment.BaseStyle.TranslateType;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.CommonUtils;
import com.dratania.ofa.utils.DeviceInfo;
import com.evvinia.tonglianqianbao.util.KeyboardPopupHelper;
import com.evvinia.tonglianqianbao.util.NetworkUtil;
import com.evvinia.tonglianqianbao.util.PopupHelper;
import com.dratania.ofa.httpclient.crypto.PinCrypto;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @description 手机号注册
 */
public class RegisterActivity extends BaseActivity implements OnClickListener, ApiCallback {
	private Button nextBtn = null; // 下一步按钮
	private Button passwordBtn = null; // 设置支付密码按钮
	private Button payCompleteBtn = null; // 完成支付密码按钮
	private Button verifyCodeBtn = null; // 验证码按钮
	private Button voiceCodeBtn; // 语音验证按钮
	private EditText codeEdit = null; // 验证码输入框
	private LinearLayout stepOneLayout = null; // 第一步布局
	private LinearLayout stepTwoLayout = null; // 第二步布局
	private LinearLayout stepThreeLayout = null; // 第三步布局
	private TextView phoneText = null; // 手机号显示文本
	private GridPasswordView passwordView,confirmPasswordView; // 自定义键盘的密码控件

	private Timer countdownTimer = null; // 验证码倒计时定时器
	/**
	 * Raised to 3 only by the set-password button and lowered one step per back press; a
	 * successful first SMS send sets it back to 1.
	 */
	private int currentStep = 1; // 当前注册步骤，1: 第一步， 2: 第二步 3: 第三步
	private AipApplication app;
	private InputMethodManager inputMethodManager;
	/**
	 * Filled from the launching Intent's extras (see start) and reused for the SMS sends,
	 * registration and login; getStringExtra returns null when an extra is absent.
	 */
	private String username = "";
	private String passwd = "";
	/**
	 * Overwritten by every successful send, SMS or voice, so registration carries the serial of
	 * the latest code.
	 */
	private String fslsSerial = ""; // 验证码发送流水号

	@Override
	public void initContentView() {
		setContentView(R.layout.activity_register);
	}

	@Override
	public void setUpViews() {
		app = (AipApplication)this.getApplication();
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		showTitlebar = false;
		if (getIntent() != null) {
			username = getIntent().getStringExtra("username");
			passwd = getIntent().getStringExtra("passwd");
		}

		// 初始化控件
		stepOneLayout = findViewById(R.id.register_002);
		stepTwoLayout = findViewById(R.id.register_003);
		stepThreeLayout = findViewById(R.id.register_004);
		phoneText = findViewById(R.id.register_phone_002);
		codeEdit = findViewById(R.id.register_verification_et);
		verifyCodeBtn = findViewById(R.id.register_verification_btn);
		verifyCodeBtn.setOnClickListener(this);

		passwordView = stepTwoLayout.findViewById(R.id.pay_password_001);
		confirmPasswordView = stepThreeLayout.findViewById(R.id.pay_password_002);

		passwordView.setActivity(this);
		confirmPasswordView.setActivity(this);

		nextBtn = findViewById(R.id.register_next_btn);
		nextBtn.setOnClickListener(this);

		passwordBtn = findViewById(R.id.pay_password_btn);
		passwordBtn.setOnClickListener(this);

		payCompleteBtn = findViewById(R.id.pay_password_complete_btn);
		payCompleteBtn.setOnClickListener(this);

		voiceCodeBtn = findViewById(R.id.iv_voice_code);
		voiceCodeBtn.setOnClickListener(this);

		// Only afterTextChanged does work: it switches the box to the selected background once any
		// code is typed and back when it is emptied.
		codeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (ObjectUtils.isEmpty(codeEdit.getText().toString())) {
					codeEdit.setBackgroundResource(R.drawable.com_textbox_unselect);
				} else {
					codeEdit.setBackgroundResource(R.drawable.com_textbox_select);
				}

			}
		});

		// 设置语音验证按钮状态
		voiceCodeBtn.setEnabled(true);
		voiceCodeBtn.setVisibility(View.GONE);

		// 发送验证码
		sendVerifyCode(username, 0, "sendsms_01");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.register_next_btn) { // 点击下一步按钮
			// Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS; the keyboard is hidden before either
			// the toast or the request.
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 2);
			if (ObjectUtils.isEmpty(codeEdit.getText())) {
				showShortToast(getString(R.string.register_verification_hint));
				KeyboardPopupHelper.showKeyboard(codeEdit, activity);
			} else {
				String code = codeEdit.getText().toString();
				JsonObject requestJson = new JsonObject();
				requestJson.put("ZHLX", "1");
				requestJson.put("SJHM", username);
				String date = "";
				String key = "";
				try {
					// encryptPin gives a key at index 0, passed separately to appRegister, and a
					// value at index 1, sent after the "_CKB_" prefix; if it throws, both stay
					// empty and the request still goes out with only "_CKB_".
					String[] encryptPin = PinCrypto.encryptPin(passwd, null);
					key = encryptPin[0];
					date = encryptPin[1];
				} catch (Exception e){
					e.printStackTrace();
				}
				requestJson.put("DLMM", "_CKB_" + date);
				requestJson.putString("ZCIP",  NetworkUtil.getIpAddress(this));
				requestJson.put("DXMA",  code);
				requestJson.put("DIMA", "上海市");
				requestJson.put("FSLS", fslsSerial);
				if (ObjectUtils.isEmpty(app.constants.cardNo)) {
					requestJson.putString("YKBH", app.constants.cardId);
				}
				WalletApi.appRegister(activity, key, requestJson, new ActionResponseHandler(this, "appregister"));
			}
		} else if (v.getId() == R.id.pay_password_btn) { // 点击“设置支付密码”按钮
			try {
				// The result is discarded; the call serves as a check, and any exception counts as
				// an invalid or incomplete entry.
				passwordView.getPassword();
			} catch (Exception e) {
				showShortToast(getString(R.string.password_error));
				return;
			}
			
			// Set before the animation starts, so a back press during the slide already returns to
			// step two.
			currentStep = 3;
			
			AnimationHelper.slideOut(stepTwoLayout, TranslateType.Rigth, null);
			AnimationHelper.slideIn(stepThreeLayout, TranslateType.Rigth, new AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}
	
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
	
						@Override
						public void onAnimationEnd(Animation animation) {
							// Runs when the slide ends, so the confirm field starts empty and
							// focused each time step three appears.
							confirmPasswordView.clearAll();
							confirmPasswordView.focusFirst();
						}
					});
		} else if (v.getId() == R.id.pay_password_complete_btn) { // 点击“完成所有设置”按钮
			try {
				confirmPasswordView.getPassword();
			} catch (Exception e) {
				showShortToast(getString(R.string.password_error));
				return;
			}
			
			
			String oldPwd;
			String newPwd;
			try {
				oldPwd = passwordView.getPassword();
				newPwd = confirmPasswordView.getPassword();
			} catch (final Exception e) {
				showShortToast(e.getMessage());
				return;
			}

			// Only a mismatch produces feedback in this branch.
			if (!oldPwd.equals(newPwd)) {
				showShortToast(getString(R.string.tow_password_error));
			}
		} else if (v.getId() == R.id.iv_voice_code) { // 语音验证
			new CustomDialog(activity).showDoubleButtonWithTitles("", "",
					"短信验证码可能会有延迟，您可以试试语音验证", "再等等", "去语音验证",
					new CustomDialog.DoubleButtonListener() {
						@Override
						public void onRightBtnListener() {
							// Voice requests use mode 2 and their own tag, whose success disables
							// the voice button instead of restarting the countdown.
							sendVerifyCode(username, 2, "sendVoiceCode");
						}

						@Override
						public void onLeftBtnListener() {
						}
					});

		} else if (v.getId() == R.id.register_verification_btn) {
			// Disabled while the resend is pending; onFailure and onResponse re-enable it for this
			// tag, and on success the new countdown takes it over.
			verifyCodeBtn.setEnabled(false);
			voiceCodeBtn.setEnabled(true);
			voiceCodeBtn.setVisibility(View.GONE);

			sendVerifyCode(username, 0, "sendsms_02");
		} else if (v.getId() == R.id.btn_left) { // 点击左上角“返回”按钮
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		// Each back press undoes one step; only on step one does it ask before leaving.
		if (currentStep == 3) {
			currentStep = 2;
			AnimationHelper.slideOut(stepThreeLayout, TranslateType.Left, null);
			AnimationHelper.slideIn(stepTwoLayout, TranslateType.Left,
					new AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// Returning to step two clears both entries and dismisses the popup,
							// so the password is re-entered from the first field.
							confirmPasswordView.clearAll();
							confirmPasswordView.clearFocus();
							PopupHelper.dismissPopup();
							passwordView.clearAll();
							passwordView.focusFirst();
						}
					});
		} else if (currentStep == 2) {
			currentStep = 1;
			AnimationHelper.slideOut(stepTwoLayout, TranslateType.Left, null);
			AnimationHelper.slideIn(stepOneLayout, TranslateType.Left,
					new AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							PopupHelper.dismissPopup();
						}
					});
		} else if (currentStep == 1) { // 第一步时确认是否退出
			showExitDialog();
		}
	}

	private void showExitDialog() {
		new CustomDialog(activity).showDoubleButtonWithTitles("","",
				"验证码短信可能略有延迟\n确认返回并重新开始？", "取消", "确认",
				new CustomDialog.DoubleButtonListener() {

					@Override
					public void onRightBtnListener() {
						// Confirming simply finishes the activity.
						finish();
					}

					@Override
					public void onLeftBtnListener() {
					}
				});
	}

	@Override
	protected void onDestroy() {
		// Cancels the timer so no more ticks reach handler after the activity is gone.
		resetCountdown();
		super.onDestroy();
	}

	/**
	 * Created while the activity is constructed on the main thread, so ticks posted from the
	 * timer's background thread are handled there and may update views.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				verifyCodeBtn.setEnabled(false);
				// Trace: the first tick shows "120秒后重发" and decrements; the 31st tick, about 30 s
				// in, shows 90 and reveals the voice button; the 121st shows 0, drops the count to
				// -1 and resets.
				verifyCodeBtn.setText(countdownSeconds + "秒后重发");
				if (countdownSeconds == 90) {
					voiceCodeBtn.setVisibility(View.VISIBLE);
					voiceCodeBtn.setEnabled(true);
				}
				countdownSeconds--;
				// Below zero, resetCountdown restores the label and the 120 count, and the button
				// gets filled colours; while counting it stays white with coloured text.
				if (countdownSeconds < 0) {
					resetCountdown();
					verifyCodeBtn.setBackgroundResource(R.color.ime_text_color0);
					verifyCodeBtn.setTextColor(getResources().getColor(R.color.white));
				} else {
					verifyCodeBtn.setBackgroundResource(R.color.white);
					verifyCodeBtn.setTextColor(getResources().getColor(R.color.ime_text_color0));
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Read and changed by the handler ticks and resetCountdown, both on the main thread.
	 */
	int countdownSeconds = 120;

	// 发送验证码
	private void sendVerifyCode(String phoneNumber, int authmode, String actionId){
		JsonObject requestJson = new JsonObject();
		requestJson.put("YHBH", "");
		requestJson.put("SJHM",phoneNumber);
		requestJson.put("DXLX", "qb1");
		requestJson.put("DXZL", authmode);
		WalletApi.sendSms(activity, requestJson, new ActionResponseHandler(this, actionId));
	}

	/**
	 * Sends the card id and flag held in app.constants; the reply comes back as "doQueryFree".
	 */
	private void queryFreeStatus() {
		JsonObject requestJson = new JsonObject();
		requestJson.putString("YHBH", app.constants.cardId);
		requestJson.putString("SFSC", app.constants.freeFlag);
		WalletApi.queryFree(activity, requestJson, new ActionResponseHandler(this, "doQueryFree"));
	}

	@Override
	public void onSuccess(JsonObject response, String action) {
		if ("sendsms_01".equals(action)) {
			fslsSerial = response.getString("FSLS");
			currentStep = 1;
			phoneText.setText(CommonUtils.formatPhoneNumber(username));
			KeyboardPopupHelper.showKeyboard(codeEdit, activity);
			codeEdit.setText("");
			resetCountdown();
			// resetCountdown first cancels any earlier timer, so only one timer posts ticks; the
			// first tick fires at once, then every 1000 ms, on a daemon thread that does not keep
			// the process alive.
			countdownTimer = new Timer(true);
			countdownTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = 2;
					handler.sendMessage(message);
				}
			}, 0, 1000);
		} else if ("sendsms_02".equals(action)) {
			fslsSerial = response.getString("FSLS");
			resetCountdown();
			countdownTimer = new Timer(true);
			countdownTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = 2;
					handler.sendMessage(message);
				}
			}, 0, 1000);
		} else if ("sendVoiceCode".equals(action)) {
			voiceCodeBtn.setEnabled(false);
			fslsSerial = response.getString("FSLS");
		} else if ("appregister".equals(action)) {
			// A successful registration immediately logs in with the same phone number and
			// password, encrypted again, plus device and system details; the fresh key goes to
			// WalletApi.login.
			JsonObject requestJson = new JsonObject();
			String date = "";
			String key = "";
			requestJson.put("loginName", username);
			try {
				String[] encryptPin = PinCrypto.encryptPin(passwd, null);
				key = encryptPin[0];
				date = encryptPin[1];
			} catch (Exception e){
				e.printStackTrace();
			}
			requestJson.put("loginPassword", "_CKB_" + date);
			requestJson.putString("ip", NetworkUtil.getIpAddress(this));
			requestJson.put("terminalType", "00");
			requestJson.put("machine", DeviceInfo.getDeviceId(activity));
			requestJson.put("systemType", "Android");
			requestJson.put("systemLanguage", Locale.getDefault().getLanguage());
			requestJson.put("loginAccountType", "1");
			requestJson.put("osType", "1");
			requestJson.put("osVersion", DeviceInfo.getOsVersion());
			requestJson.put("brand", android.os.Build.BRAND);
			requestJson.put("phoneModel", android.os.Build.MODEL);
			requestJson.put("imei", DeviceInfo.getDeviceId(activity));
			requestJson.put("imsi", DeviceInfo.getImsi(activity));
			requestJson.put("mac", DeviceInfo.getMacAddress(activity));
			requestJson.put("isRoot", DeviceInfo.isRooted() + "");
			WalletApi.login(activity, key, requestJson,new ActionResponseHandler(this,"login"));
		} else if ("login".equals(action)) {
			//清除登录缓存
			app.constants.clearLoginInfo();
			//保存本次登录信息
			app.constants.parseLoginInfo(true, response);
			// The next screen is chosen only after this query replies.
			queryFreeStatus();
		} else if ("doQueryFree".equals(action)) {
			//保存免验密等级
			app.constants.parseFreeInfo(true, response);
			CommonUtils.setPrefString(activity, "username", username);
			// Without an opened pay code the user goes to SettingPayCodeActivity with the phone
			// number and this page's name; otherwise to HomeActivity.
			if (!app.constants.payCodeOpened) {
				Bundle bundle = new Bundle();
				bundle.putString("username", username);
				bundle.putString("fromPage", "RegisterActivity");
				startActivity4(SettingPayCodeActivity.class, bundle, true);
			} else {
				startActivity3(HomeActivity.class, true);
			}
		}
	}

	@Override
	public void onFailure(JsonObject response, String action) {
		if ("sendsms_02".equals(action)) {
			verifyCodeBtn.setEnabled(true);
		}
		// The code is checked for every action, so "30003" from any request shows the
		// already-registered dialog instead of the server message.
		if ("30003".equals(response.getString("errorCode"))) {
			showAlreadyRegisteredDialog();
		} else {
			CustomDialog.showMessage(activity, response.getString("message"));
		}
	}

	private void showAlreadyRegisteredDialog() {
		new CustomDialog(activity).showDoubleButtonWithTitles("","",
				"该手机号已经注册\n是否直接登录示例应用", "取消", "登录",
				new CustomDialog.DoubleButtonListener() {

					@Override
					public void onRightBtnListener() {
						// The login button only finishes this activity.
						finish();
					}

					@Override
					public void onLeftBtnListener() {
					}
				});
	}

	@Override
	public void onResponse(String action) {
		// As in onFailure, a failed resend re-enables the button before the toast.
		if ("sendsms_02".equals(action)) {
			verifyCodeBtn.setEnabled(true);
		}
		showShortToast(getString(R.string.cancel));
	}

	/**
	 * Cancels any running timer, restores the 120-second count and the enabled, labelled button,
	 * and hides the voice button; called before each new timer, when the count runs out and on
	 * destroy.
	 */
	private void resetCountdown() {
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
		countdownSeconds = 120;
		verifyCodeBtn.setEnabled(true);
		verifyCodeBtn.setText(getString(R.string.register_verification_label));
		voiceCodeBtn.setEnabled(true);
		voiceCodeBtn.setVisibility(View.GONE);
	}

	@Override
	public void onRequestStart() {
		// Shows a loading dialog at the start of each request, which onRequestFinish dismisses.
		showLoadingDialog();
	}

	@Override
	public void onRequestFinish() {
		dismissLoadingDialog();
	}

	/**
	 * Packs the two extras that setUpViews reads back; passwd is later encrypted for both
	 * registration and login.
	 */
	public static void start(Context context, String username, String passwd){
		Intent intent = new Intent(context, RegisterActivity.class);
		intent.putExtra("username", username);
		intent.putExtra("passwd", passwd);
		context.startActivity(intent);
	}
}
