/*
 * Resets the pay password on one screen using a security question and an SMS code. The question
 * arrives as base64 RSA ciphertext in the extras; it is decrypted with the public key for display
 * and is forwarded in the form it was received. setUpViews starts the countdown at once without
 * calling sendSmsCode; the send button requests a code for the logged-in phone number. On confirm,
 * the answer is encrypted with the signing private key and sent to PayPasswordActivity with the
 * code, the question and the FSLS value. The timer and handler countdown work as on the
 * safety-verification screen.
 */
package com.evvinia.tonglianqianbao.activity.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.util.KeyboardPopupHelper;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.CommonUtils;
import com.evvinia.tonglianqianbao.util.CryptoDigestUtils;
import com.evvinia.tonglianqianbao.util.RsaUtil;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 重置支付密码(通过密保问题和短信验证码)
 */
public class ResettingBySecurityQuestionActivity extends BaseActivity
		implements View.OnClickListener,View.OnFocusChangeListener,ApiCallback {
	 

	private EditText answerEdit;	// 密保答案
	private TextView smsHintText = null;
	private TextView questionText = null;		// 密保问题
	private EditText smsCodeEdit = null;	// 短信验证码
	private Button smsButton = null;
	private Button confirmButton = null;
	private ImageView lockIcon = null;
	private Timer timer = null;
	private int countdown = 120;
	private int countdownTotal = 120;
	/**
	 * Kept in its encoded form as received, and forwarded unchanged on confirm.
	 */
	private String question = "";
	private AipApplication app;
	/**
	 * Has no initializer, so it stays null until a send succeeds. Because setUpViews sends
	 * nothing, it is null unless the user presses the send button.
	 */
	private String fslsCode;
	
	@Override
	public void setUpViews() {
	    getTitlebarView().setTitle(R.string.resetting_by_security_question_title);
		app = (AipApplication)getApplication();
		Bundle bundle = this.getIntent().getExtras();
		// All view lookups and listeners are set up only in this branch. Without extras the screen
		// shows a toast and finishes, leaving the fields null.
		if (bundle != null) {
			question = bundle.getString("question");
			answerEdit = findViewById(R.id.et_security_question);
			smsCodeEdit = findViewById(R.id.et_short_message_identification);
			smsHintText = findViewById(R.id.tv_short_message_identification);
			questionText = findViewById(R.id.tv_security_question);
			smsButton = findViewById(R.id.btn_short_message_identification);
			confirmButton = findViewById(R.id.btn_confirm_security_question);
			
			smsButton.setOnClickListener(this);
			confirmButton.setOnClickListener(this);
			lockIcon = findViewById(R.id.icon_password_01);
			
			smsCodeEdit.setOnFocusChangeListener(this);
			
			String tempStr = "";
			try {
				// Decodes in this order: base64, then RSA decryption with the public key, then the
				// bytes turned into a String with the platform default charset. On any exception
				// tempStr stays "", so the question label is blank.
				tempStr = new String(RsaUtil.decryptByPublicKey(CryptoDigestUtils.base64Decode(question),AppConstants.rsaPublicKey));
			} catch (Exception e) {
				
			}
			questionText.setText(tempStr);
			
			smsHintText.setText("已向"+CommonUtils.maskCardNumber(app.constants.phoneNumber)+"发送短信校验码");
			// The countdown starts here on opening, in the same way onSuccess starts it after a
			// send.
			timer = new Timer(true);
			TimerTask task = new TimerTask() {
				public void run() {
					Message message = new Message();
					message.what = 0x002;
					countdownHandler.sendMessage(message);
				}
			};

			timer.schedule(task, 0, 1000);
			
			KeyboardPopupHelper.showKeyboard(answerEdit, activity);
		} else {
			showShortToast("问题信息是空，不能执行");
			finish();
		}
	}

	@Override
	public void initContentView() {
		this.setContentViewWithTitlebar(R.layout.activity_security_question, 3);
	}
	final Handler countdownHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0x002:
				smsButton.setEnabled(false);
				smsButton.setText(countdown+" s");
				// The label is set before the decrement; a count below zero stops the timer and
				// re-enables the button.
				countdown--;
				if (countdown < 0) {
					resetCountdown();
				}
				break;	
			}
			super.handleMessage(msg);
		}
	};
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v.getId() == R.id.et_short_message_identification) {
			if (hasFocus) {
				lockIcon.setImageResource(R.drawable.com_icon_lockblue);
			} else {
				lockIcon.setImageResource(R.drawable.com_icon_lockgray);
			}
		}
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_short_message_identification) {

			// 发送短信
			sendSmsCode();

		} else if (v.getId() == R.id.btn_confirm_security_question) {

			// 检查验证信息
			if (ObjectUtils.isEmpty(this.answerEdit.getText())) {
		        KeyboardPopupHelper.showKeyboard(this.answerEdit, activity);
				showShortToast("请输入密保答案");
				return;
			}else if(ObjectUtils.isEmpty(smsCodeEdit.getText())){
			    KeyboardPopupHelper.showKeyboard(smsCodeEdit, activity);
				showShortToast("请输入验证码");
				return;
			}else{
				// The trimmed answer is encrypted with the signing private key. If encryption
				// throws, the trimmed plain text is forwarded instead.
				String securityAnswer = CommonUtils.getTrimmedText(this.answerEdit);
				try {
					securityAnswer = RsaUtil.encryptByPrivateKey(AppConstants.signPrivateKey,securityAnswer);
				} catch (Exception e) {
				}
				String smsCode = CommonUtils.getTrimmedText(smsCodeEdit);
				Bundle bundle = new Bundle();
				bundle.putString("toGoActivity",PayPasswordActivity.class.getName());
				bundle.putString("type","0x002");
				bundle.putString("answer", securityAnswer);
				bundle.putString("code", smsCode);
				bundle.putString("action", "answer");
				// The encoded question from the extras is forwarded, not the decrypted text shown
				// on screen.
				bundle.putString("question",question);
				bundle.putString("FSLS", fslsCode);
				this.startActivity4(PayPasswordActivity.class, bundle,true);
				
				
			}
		}
		
	}
	
	/**
	 * Sends the code to the logged-in number in app.constants.phoneNumber, not to a number from the
	 * extras.
	 */
	private void sendSmsCode(){
		JsonObject data = new JsonObject();
		data.put("YHBH", app.constants.userId);
		data.put("SJHM", app.constants.phoneNumber);
		// Type "qb3" differs from the "qb24" used by the safety-verification screen.
		data.put("DXLX", "qb3");
		
		// The tag "sendsms" is what onSuccess checks before restarting the countdown.
		WalletApi.invokeR1013_0000_01(ResettingBySecurityQuestionActivity.this,data, new ActionResponseHandler(ResettingBySecurityQuestionActivity.this,"sendsms")); 
		
	}
	
	/**
	 * Cancels any running timer, restores the count to 120 and re-enables the send button. It runs
	 * when the count ends and before each new timer.
	 */
	private void resetCountdown(){
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		countdown = countdownTotal;
		smsButton.setEnabled(true);
		smsButton.setText(getString(R.string.register_verification_label));
	}
	@Override
	protected void onDestroy() {
		// Stops ticks and removes queued messages so the handler does not update views after
		// destroy.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		countdownHandler.removeMessages(0x002);
		super.onDestroy();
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
	public void onSuccess(JsonObject response, String invokeTag) {
		// On success the FSLS value is stored and the timer restarts from full. Unlike the other
		// screen, no success toast is shown.
		if("sendsms".equals(invokeTag)){

			fslsCode = response.getString("FSLS");
			
			resetCountdown();
			
			timer = new Timer(true);
			TimerTask task = new TimerTask() {
				public void run() {
					Message message = new Message();
					message.what = 0x002;
					countdownHandler.sendMessage(message);
				}
			};

			timer.schedule(task, 0, 1000);
			
			KeyboardPopupHelper.showKeyboard(smsCodeEdit, activity);

		}
		
		
	}

	@Override
	public void onFailure(JsonObject response, String invokeTag) {
		// Shows the server's "message" in a dialog; the countdown state is left as it was.
		CustomDialog.showMessage(activity, response.getString("message"));
		
	}

	@Override
	public void onResponse(String invokeTag) {
		showShortToast(getString(R.string.cancel));
	}
	
}
