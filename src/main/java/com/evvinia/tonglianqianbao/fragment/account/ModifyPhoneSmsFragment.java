/*
 * Runs the SMS-code step of a phone-change flow hosted by NewPhoneActivity, where the int mode
 * given to the constructor decides which request sends the code and how the typed code is checked.
 * initData wires the views and, by mode, either starts the resend countdown at once or asks the
 * server for a code; the send button re-runs that mode's request. Each request labels its reply
 * with a tag string, and onSuccess/onFailure branch on that tag, keeping the returned flowNo and
 * signData for the later check. On a passed check, every mode but 1 passes mode, phone, flowNo and
 * code to the activity and moves to NewPhoneNumberFragment; mode 1 instead hands them to the
 * activity's bindPhone.
 */
package com.evvinia.tonglianqianbao.fragment.account;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.NewPhoneActivity;
import com.evvinia.tonglianqianbao.util.KeyboardPopupHelper;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.PhoneUtil;
import com.dratania.ofa.base.BaseFragment;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

/**
 * 短信验证界面
 */
public class ModifyPhoneSmsFragment extends BaseFragment implements OnClickListener,
		ApiCallback {

	private TextView hintView;
	private EditText smsCodeInput;
	private Button sendCodeButton;
	private Button nextButton;

	private int mode;
	private String phone;
	/**
	 * Serial that each send request returns as FSLS, or that the three-argument constructor
	 * supplies; it goes back to the server with the code in verifySmsCode and submitNewCardCheck.
	 */
	private String flowNo;
	/**
	 * Value returned as QMXX with each sent code; only submitNewCardCheck sends it back, so mode 4
	 * depends on a successful requestNewCardCheck having stored it first.
	 */
	private String signData;

	@SuppressLint("ValidFragment")
	public ModifyPhoneSmsFragment(int mode, String phone) {
		this.mode = mode;
		this.phone = phone;
	}

	/**
	 * Used when a code was already sent before this screen, so flowNo is known up front; modes 1
	 * and 3 rely on it because initData does not request a code for them.
	 */
	@SuppressLint("ValidFragment")
	public ModifyPhoneSmsFragment(int mode, String phone, String flowNo) {
		this.mode = mode;
		this.phone = phone;
		this.flowNo = flowNo;
	}

	/**
	 * Android recreates fragments through this empty constructor, which leaves mode at 0 and phone
	 * and flowNo null, so a recreated instance falls into the requestSms branch.
	 */
	public ModifyPhoneSmsFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflateContentView(R.layout.frag_modify_phone_sms, null);
	}

	@Override
	public void initData() {
		hintView = (TextView) findView(R.id.tv_hint_phoneno);
		smsCodeInput = (EditText) findView(R.id.et_sms_code);
		sendCodeButton = (Button) findView(R.id.btn_send_sms_code);

		nextButton = (Button) findView(R.id.btn_next);

		sendCodeButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);

		smsCodeInput.addTextChangedListener(new TextWatcher() {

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
				// Next is enabled only while the box holds text; clearing it back to empty
				// disables it again.
				boolean isEmty = ObjectUtils.isEmpty(s);
				nextButton.setEnabled(!isEmty);
			}
		});

		hintView.setText(PhoneUtil.maskPhone(phone));

		// Modes 1 and 3 arrive with a code already sent, so only the countdown starts; mode 4 uses
		// the card-check request and any other mode uses the generic requestSms.
		if (1 == mode || 3 == mode) {// 收到验证码则不再请求

			startCountDown();
		} else if (4 == mode) {//新发卡审核申请，请求验证码
			requestNewCardCheck();
		} else {//需要请求验证码
			requestSms();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send_sms_code: //发送验证码
			// A resend follows the mode: in mode 3 it goes through checkCardInfo rather than a
			// plain SMS request, and every success replaces flowNo and signData.
			if (1 == mode) {
				requestSmsNewNo();
			} else if (3 == mode) {//查发卡信息
				checkCardInfo();
			} else if (4 == mode) {//发卡审核
				requestNewCardCheck();
			} else {
				requestSms();
			}
			break;
		case R.id.btn_next:
			String smsCode = smsCodeInput.getText().toString();
			if (ObjectUtils.isEmpty(smsCode)) {
				showShortToast("请输入短信验证码");
			} else {
				// Mode 1 does no separate code check here; the activity receives the code and
				// binds the phone with it.
				if (1 == mode) {
					((NewPhoneActivity) getActivity()).setTypeInfo(
							1, phone, flowNo,
							smsCode);
					((NewPhoneActivity) getActivity()).bindPhone();
				} else if (4 == mode) {
					submitNewCardCheck(smsCode);
				} else {
					verifySmsCode(smsCode);
				}
			}

			break;
		default:
			break;
		}
	}

	//向新手机号发送短信验证码
	private void requestSmsNewNo() {
		showLoading();
		JsonObject json = new JsonObject();
		// Every request casts getActivity to NewPhoneActivity, so this fragment only works inside
		// that activity and would throw ClassCastException elsewhere.
		json.put("YHBH", ((NewPhoneActivity) getActivity()).getApp().constants.userId);
		json.put("DXLX", "qb6");
		json.put("SJHM", phone);
		json.put("DXZL", "0");
		WalletApi.invokeR1006_0004_82(getActivity(), json, new ActionResponseHandler(this,
				"sendsmsNewno"));
	}

	/**
	 * 请求短信验证码
	 */
	private void requestSms() {
		showLoading();
		JsonObject json = new JsonObject();
		json.put("YHBH", ((NewPhoneActivity) getActivity()).getApp().constants.userId);
		json.put("SJHM", phone);
		json.put("DXLX", "qb6");
		WalletApi
				.invokeR1013_0000_01(getActivity(), json, new ActionResponseHandler(this, "sendsms"));
	}

	//查发卡信息
	private void checkCardInfo() {
		JsonObject json = new JsonObject();
		json.put("YHBH", ((NewPhoneActivity) getActivity()).getApp().constants.userId);
		json.put("SFZH", ((NewPhoneActivity) getActivity()).getIdCard());
		json.put("YHKH", ((NewPhoneActivity) getActivity()).getBankCard());
		json.put("SJHM", phone);
		json.put("BDFS", ((NewPhoneActivity) getActivity()).getBindMethod());
		json.put("BDLS", ((NewPhoneActivity) getActivity()).getBindSerial());
		WalletApi.invokeR1006_0004_73(getActivity(), json, new ActionResponseHandler(this,
				"doCheckCardInfo"));
	}

	//新手机号 新发卡审核申请，发送短信验证码
	private void requestNewCardCheck() {
		JsonObject json = new JsonObject();
		json.put("YHBH", ((NewPhoneActivity) getActivity()).getApp().constants.userId);
		json.put("YHKH", ((NewPhoneActivity) getActivity()).getBankCard());
		json.put("SJHM", phone);
		WalletApi.invokeR1006_0004_80(getActivity(), json, new ActionResponseHandler(this,
				"doNewCardCheckApply"));
	}

	//新手机号  提交 新发卡审核 （验证短信码）
	private void submitNewCardCheck(String msgCode) {
		JsonObject json = new JsonObject();
		json.put("YHBH", ((NewPhoneActivity) getActivity()).getApp().constants.userId);
		json.put("YHKH", ((NewPhoneActivity) getActivity()).getBankCard());
		json.put("SJHM", phone);
		json.put("FSLS", flowNo);
		json.put("QMXX", signData);
		json.put("DXMA", msgCode);
		WalletApi.invokeR1006_0004_81(getActivity(), json, new ActionResponseHandler(this,
				"doNewCardCheckTrue"));
	}

	//验证短信
	private void verifySmsCode(String smsCode) {
		JsonObject json = new JsonObject();
		json.put("DXMA", smsCode);
		json.put("FSLS", flowNo);
		WalletApi.invokeR1013_0000_02(getActivity(), json, new ActionResponseHandler(this,
				"verifycode"));
	}

	@Override
	public void onResponse(String data) {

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
	public void onSuccess(JsonObject response, String from) {
		// The three send tags are handled alike: the new serial and signature overwrite the old
		// ones, so a resend in mode 1 replaces the flowNo from the constructor.
		if ("sendsmsNewno".equals(from) || "sendsms".equals(from)) {
			flowNo = response.getString("FSLS");
			signData = response.getString("QMXX");
			startCountDown();
		} else if ("doCheckCardInfo".equals(from)) {
			flowNo = response.getString("FSLS");
			signData = response.getString("QMXX");
			startCountDown();
		} else if ("doNewCardCheckApply".equals(from)) {
			flowNo = response.getString("FSLS");
			signData = response.getString("QMXX");
			startCountDown();
		} else if ("verifycode".equals(from)) {
			// The timer is stopped first; calling onFinish then resets the send button.
			countDownTimer.cancel();
			countDownTimer.onFinish();
			((NewPhoneActivity) getActivity()).setTypeInfo(mode, phone, flowNo, smsCodeInput
					.getText().toString());
			((NewPhoneActivity) getActivity()).switchFragment(new NewPhoneNumberFragment(), true);
		} else if ("doNewCardCheckTrue".equals(from)) {
			countDownTimer.cancel();
			countDownTimer.onFinish();
			((NewPhoneActivity) getActivity()).setTypeInfo(mode, phone, flowNo, smsCodeInput
					.getText().toString());
			((NewPhoneActivity) getActivity()).setAuthSerial(response.getString("RZLS"));
			((NewPhoneActivity) getActivity()).switchFragment(new NewPhoneNumberFragment(), true);
		}
	}

	@Override
	public void onFailure(JsonObject response, String from) {
		// Failures of verifycode or doNewCardCheckTrue only show the message; the button and
		// running countdown stay as they were.
		CustomDialog.showMessage(getActivity(), response.getString("message"));
		if ("sendsmsNewno".equals(from) || "sendsms".equals(from) || "doCheckCardInfo".equals(from)
				|| "doNewCardCheckApply".equals(from)) {
			sendCodeButton.setEnabled(true);
			sendCodeButton.setText("重新发送");
		}
	}

	private void startCountDown() {
		// onFinish resets the label to 重新发送 before the new run, and setEnabled(false) must come
		// after it, because onFinish re-enables the button; reversed, the button would stay
		// clickable during the countdown.
		countDownTimer.onFinish();
		countDownTimer.start();
		sendCodeButton.setEnabled(false);
		KeyboardPopupHelper.showKeyboard(smsCodeInput, getActivity());
	}

	/**
	 * Runs 120000 ms with a tick every 1000 ms; integer division shows, for example, 119000 ms
	 * left as "119s" and 59999 ms as "59s".
	 */
	private CountDownTimer countDownTimer = new CountDownTimer(2 * 60 * 1000, 1000) {
		public void onTick(long millisUntilFinished) {
			sendCodeButton.setText(millisUntilFinished / 1000 + "s");
		}

		public void onFinish() {
			sendCodeButton.setEnabled(true);
			sendCodeButton.setText("重新发送");
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stopping the timer here keeps later ticks from writing to the button of a destroyed
		// view.
		countDownTimer.cancel();
	}
}
