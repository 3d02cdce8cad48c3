/*
 * Runs a two-step reset of the pay password. Step one shows a masked name and a hint about the
 * bound card, checks that an ID number and a card number were entered, and slides to step two.
 * When that animation ends, an SMS code is requested for the phone number in the extras. Finishing
 * hands the ID number, card number, code and the FSLS value from the SMS response to
 * PayPasswordActivity. A daemon Timer posts a message every second to countdownHandler, which
 * updates the resend button on the UI thread. The step field tells onBackPressed which panel is
 * showing.
 */
package com.evvinia.tonglianqianbao.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.fragment.BaseStyle;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.BankCardTextWatcher;
import com.evvinia.tonglianqianbao.util.CommonUtils;
import com.evvinia.tonglianqianbao.util.IdCardValidator;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 安全验证(通过安全验证重置支付密码)
 */
public class ResettingBySafetyVerificationActivity extends BaseActivity
		implements View.OnClickListener,View.OnFocusChangeListener,ApiCallback {

	private EditText usernameEdit = null;	// 姓名
	private EditText idNumberEdit = null;	// 身份证号
	private EditText bankCardEdit = null;	// 银行卡号
	private EditText smsCodeEdit = null;	// 短信验证码
	private TextView smsHintText = null;
	private TextView bankCardInfoText = null;
	private ImageView lockIcon = null;

	/**
	 * Seconds left on the resend button. The handler decrements it on each tick and resetCountdown
	 * restores it from countdownTotal. Starting from 120, the first tick shows "120 s" and leaves
	 * 119; the tick that shows "0 s" takes it to -1 and triggers the reset, so one run takes 121
	 * ticks.
	 */
	private int countdown = 120;
	private int countdownTotal = 120;
	/**
	 * Comes from the extras and is used only for the hint text; the finish branch sends a local of
	 * the same name read from the card field.
	 */
	private String bankCard = null;
	private String bankName = null;
	private String bankType = null;
	private String phone = null;
	private String userName = null;
	private Timer timer = null;
	private Button smsButton = null;
	private Button nextButton = null;
	private Button finishButton = null;
	private LinearLayout stepOneLayout = null;
	private LinearLayout stepTwoLayout = null;

	/**
	 * 1 while the first panel is shown. It becomes 2 only in the slide-in onAnimationEnd, so a
	 * back press during that animation still takes the step-1 path and closes the screen.
	 */
	private int step = 1;

	private AipApplication app;
	
	/**
	 * Set from "FSLS" on a successful send and forwarded on finish; it stays "" if no send has
	 * succeeded.
	 */
	private String fslsCode = "";//短信验证返回

	/**
	 * The caller's bundle must carry "name" and "bankcard"; setUpViews reads both without a null
	 * check.
	 */
	public static void start(Activity activity, Bundle data){
		Intent intent = new Intent(activity, ResettingBySafetyVerificationActivity.class);
		intent.putExtras(data);
		activity.startActivity(intent);
	}

	@Override
	public void setUpViews() {
		getTitlebarView().setTitle(R.string.resetting_by_safety_verification_title);
		getTitlebarView().getLeftBtn().setOnClickListener(this);
		app = (AipApplication)getApplication();
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			bankCard = bundle.getString("bankcard");
			bankName = bundle.getString("bankname");
			bankType = bundle.getString("banktype");
			phone = bundle.getString("phone");
			userName = bundle.getString("name");
		}

		stepOneLayout = findViewById(R.id.ll_reset_paypassword_001);
		stepTwoLayout = findViewById(R.id.ll_reset_paypassword_002);

		usernameEdit = findViewById(R.id.et_username);		// 姓名
		idNumberEdit = findViewById(R.id.et_id_number);	// 身份证
		smsCodeEdit = findViewById(R.id.et_short_message_identification2);
		lockIcon = findViewById(R.id.img_short_message_identification);
		smsCodeEdit.setOnFocusChangeListener(this);
		bankCardInfoText = findViewById(R.id.tv_bank_card_info);
		bankCardEdit = findViewById(R.id.et_bank_card_info);
		bankCardEdit.addTextChangedListener(new BankCardTextWatcher(bankCardEdit));
		smsHintText = findViewById(R.id.tv_short_message_identification);

		finishButton = findViewById(R.id.btn_next_safety_verification_finish);
		smsButton = findViewById(R.id.btn_short_message_identification2);
		nextButton = findViewById(R.id.btn_next_safety_verification);

		finishButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		smsButton.setOnClickListener(this);

		// Replaces the first character with "*", so a three-character name shows as "*" plus its
		// last two characters. userName must be non-null and non-empty.
		usernameEdit.setText("*"+userName.substring(1));
		// For a card number longer than four characters the hint names the bank, the card type and
		// the last four digits, e.g. "6222001234" gives "1234". Otherwise it shows a generic
		// prompt.
		if (bankCard.length() > 4) {
			bankCardInfoText.setText("填入"+bankName+AppConstants.getCardTypeName(bankType)+"（尾号"+bankCard.substring(bankCard.length()-4)+"）的信息");
		} else {
			bankCardInfoText.setText("填入最近一次绑定过的银行卡号");
		}
	}

	@Override
	public void initContentView() {
		this.setContentViewWithTitlebar(R.layout.activity_safety_verification, 3);
	}
	/**
	 * Stops the countdown and re-enables the resend button. It runs when the countdown ends and
	 * before each new timer starts.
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
	/**
	 * Built on the main thread as a field initializer, so handleMessage runs there and can touch
	 * views, even though the timer ticks come from the Timer's own thread.
	 */
	final Handler countdownHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0x002:
				smsButton.setEnabled(false);
				// The label is set before the decrement, so it counts from countdownTotal down to
				// 0.
				smsButton.setText(countdown+" s");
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
		// Only the SMS code field registers this listener; the id check keeps other views from
		// changing the lock icon.
		if (v.getId() == R.id.et_short_message_identification2) {
			if (hasFocus) {
				lockIcon.setImageResource(R.drawable.com_icon_lockblue);
			} else {
				lockIcon.setImageResource(R.drawable.com_icon_lockgray);
			}
		}
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_short_message_identification2) {

			// 发送验证码
			sendSmsCode();

		} else if (v.getId() == R.id.btn_left) {

			onBackPressed();

		} else if (v.getId() == R.id.btn_next_safety_verification) {
			// 点击下一步按钮
			// 检查验证信息
			if (ObjectUtils.isEmpty(idNumberEdit.getText())) {
			    // Each failed check focuses the field, opens the keyboard and returns before the
			    // panel transition.
			    KeyboardPopupHelper.showKeyboard(idNumberEdit, activity);
				showShortToast("请输入身份证号");
				return;
			}
			
			String idNumber = idNumberEdit.getText().toString();
			try {
				// The validator reports a bad number by throwing; any exception is treated as an
				// invalid ID.
				IdCardValidator.validate(idNumber);
			} catch (Exception e) {
			    KeyboardPopupHelper.showKeyboard(idNumberEdit, activity);
				showShortToast(R.string.account_id_error_hint);
				return;
			}

			// The card number is only checked for being non-empty here; its digits go on to the
			// next screen as typed, apart from trimming.
			if (ObjectUtils.isEmpty(bankCardEdit.getText())) {
				KeyboardPopupHelper.showKeyboard(bankCardEdit, activity);
				showShortToast("请输入银行卡卡号");
				return;
			}

			// Step 1 slides out and step 2 slides in. The step change and the SMS request wait for
			// the end of the animation.
			AnimationHelper.slideOut(stepOneLayout, BaseStyle.TranslateType.Rigth, null);
			AnimationHelper.slideIn(stepTwoLayout, BaseStyle.TranslateType.Rigth, new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					step = 2;
					smsHintText.setText("已向"+CommonUtils.maskCardNumber(phone)+"发送短信校验码");
					// 切换到第二步后，发送验证码
					sendSmsCode();
				}
			});

		} else if (v.getId() == R.id.btn_next_safety_verification_finish) {
			// 点击完成按钮
			// 验证验证码
			if(ObjectUtils.isEmpty(smsCodeEdit.getText())){
			    KeyboardPopupHelper.showKeyboard(smsCodeEdit, activity);
				showShortToast("请输入验证码");
				return;
			}else{
				// Values are trimmed before forwarding. The "identity" action below marks this
				// path, while the security-question screen sends "answer".
				String idCard = CommonUtils.getTrimmedText(idNumberEdit);
				String bankCard = CommonUtils.getTrimmedText(bankCardEdit);
				String smsCode = CommonUtils.getTrimmedText(smsCodeEdit);
				Bundle bundle = new Bundle();
				bundle.putString("toGoActivity",PayPasswordActivity.class.getName());
				bundle.putString("type","0x002");
				bundle.putString("idcard", idCard);
				bundle.putString("bankcard", bankCard);
				bundle.putString("code", smsCode);
				bundle.putString("action", "identity");
				bundle.putString("FSLS", fslsCode);
				this.startActivity4(PayPasswordActivity.class, bundle,true);
			}
		}
	}

	//发送短信方法
	private void sendSmsCode(){
		// Request body: the user id from app.constants, the phone number from the extras, and type
		// "qb24" (the security-question screen uses "qb3").
		JsonObject data = new JsonObject();
		data.put("YHBH", app.constants.userId);
		data.put("SJHM", phone);
		data.put("DXLX", "qb24");

		// The tag "doSendSM" given to the handler is the tag that onSuccess compares to start the
		// countdown.
		WalletApi.invokeR1013_0000_01(ResettingBySafetyVerificationActivity.this,data,
				new ActionResponseHandler(ResettingBySafetyVerificationActivity.this,
				"doSendSM"));
	}

	@Override
	public void onSuccess(JsonObject jsonObject,String actionTag) {
		if("doSendSM".equals(actionTag)){
			fslsCode = jsonObject.getString("FSLS");
			
			// 停止上一次的计时，避免多个计时器同时运行
			resetCountdown();
			// A daemon timer with zero delay and a 1000 ms period, so the first tick arrives at
			// once and disables the button right away.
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
		
		// This sits outside the tag check, so the toast shows for every successful response.
		showShortToast("发送成功");
	}

	@Override
	public void onFailure(JsonObject jsonObject,String actionTag) {
		// On failure the server's "message" is shown and no countdown starts, so the resend button
		// stays enabled.
		CustomDialog.showMessage(activity, jsonObject.getString("message"));
	}

	@Override
	public void onResponse(String actionTag) {
		showShortToast(getString(R.string.cancel));
		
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
	public void onDestroy() {
		// Cancels the timer and drops queued tick messages, so the handler does not update the
		// button after the activity is gone.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		countdownHandler.removeMessages(0x002);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Going back from step 2 resets step immediately, unlike the forward move. A running
		// countdown keeps going across the switch.
		if (step == 1) {
			finish();
		} else if (step == 2) {
			step = 1;
			AnimationHelper.slideOut(stepTwoLayout, BaseStyle.TranslateType.Left, null);
			AnimationHelper.slideIn(stepOneLayout, BaseStyle.TranslateType.Left, new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Clears focus from the step-1 fields once they are back on screen.
					idNumberEdit.clearFocus();
					bankCardEdit.clearFocus();
				}
			});
		}
	}
}
