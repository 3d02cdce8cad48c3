/*
 * Second step of resetting the pay password by SMS. It shows the masked security phone, runs a
 * 120-second resend countdown on the send button, and passes the typed code with the FSLS value to
 * PayPasswordActivity. A daemon Timer posts a what=2 message every second, and the handler updates
 * the button and decrements the shared counter i; resetCountDown cancels the timer and restores
 * both. The countdown starts as soon as the views are set up, and again after each successful
 * resend, whose response also replaces FSLS.
 */
package com.evvinia.tonglianqianbao.activity.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.PayPasswordActivity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.util.KeyboardPopupHelper;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.CommonUtils;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.Timer;
import java.util.TimerTask;

public class ResettingBySecuritySmsActivity extends BaseActivity implements
		View.OnClickListener, View.OnFocusChangeListener, ApiCallback {

	private AipApplication app;
	private TextView sms_hint_textview = null;
	private EditText et_short_message_identification = null;
	private Button btn_short_message_identification = null;
	private Button btn_confirm_security_question = null;
	private ImageView icon_lock_01 = null;

	/**
	 * Taken from the launching intent, and replaced by each successful resend; it goes into the
	 * bundle on confirm and stays null when no extras carry it.
	 */
	private String fSLS = null;

	// 验证码相关------------------------
	private Timer timer = null;
	/**
	 * Seconds left in the countdown, shown and then decremented on each tick, so a full run
	 * displays 120 down to 0 over 121 ticks before the reset at -1.
	 */
	private int i = 120;
	// 倒计时初始值
	private int countDownTotal = 120;
	/**
	 * Created as a field, so it is bound to the main thread's looper when the activity is built;
	 * the timer thread only posts messages, and the view updates run here on the main thread.
	 */
	final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				// 点击发送验证码后按钮不可点击并显示倒计时
				btn_short_message_identification.setEnabled(false);
				btn_short_message_identification.setText(i + " s");
				i--;
				// After the tick that shows "0 s", i becomes -1 and the countdown ends by
				// re-enabling the button.
				if (i < 0) {
					resetCountDown();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void initContentView() {
		// 设置Activity视图
		this.setContentViewWithTitlebar(R.layout.activity_security_sms, 3);
	}

	@Override
	public void setUpViews() {
		// 设置标题
		this.getTitlebarView().setTitle("短信验证");
		app = (AipApplication)getApplication();
		et_short_message_identification = findViewById(R.id.et_short_message_identification);
		sms_hint_textview = this.findViewById(R.id.tv_short_message_identification);
		btn_short_message_identification = this.findViewById(R.id.btn_short_message_identification);
		btn_confirm_security_question = this.findViewById(R.id.btn_confirm_security_question);
		btn_short_message_identification.setOnClickListener(this);
		btn_confirm_security_question.setOnClickListener(this);
		icon_lock_01 = this.findViewById(R.id.icon_password_01);
		et_short_message_identification.setOnFocusChangeListener(this);
		//显示安全手机
		sms_hint_textview.setText("已向" + CommonUtils.maskCardNumber(app.constants.phoneNumber) + "发送短信校验码");
		// Daemon timer with no delay and a one-second period, so "120 s" appears at once; the
		// button stays disabled until the count runs out, and only then can sendSmsCode be reached
		// again.
		timer = new Timer(true);
		/** 倒计时开始 */
		timer.schedule(new TimerTask() {
			public void run() {
				Message message = new Message();
				message.what = 2;
				handler.sendMessage(message);
			}
		}, 0, 1000);
		// 显示软键盘
		KeyboardPopupHelper.showKeyboard(et_short_message_identification, activity);
		
		// 接收FSLS
		if (getIntent() != null) {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				// A missing bundle or a missing key leaves fSLS null.
				fSLS = bundle.getString("FSLS");
			}
		}
	}
	
	@Override
	public void onSuccess(JsonObject json, String action) {
		// 发送短信成功处理
		if ("sendsms".equals(action)) {
			// 重置倒计时
			resetCountDown();
			// 重新计时
			timer = new Timer(true);
			// 倒计时开始
			timer.schedule(new TimerTask() {
				public void run() {
					Message message = new Message();
					message.what = 2;
					handler.sendMessage(message);
				}
			}, 0, 1000);
			// 显示软键盘
			KeyboardPopupHelper.showKeyboard(et_short_message_identification, activity);
			
			// 透传识别码
			fSLS = json.getString("FSLS");
		}
	}

	@Override
	public void onFailure(JsonObject json, String action) {
		// 提示错误信息
		CustomDialog.showMessage(activity,json.getString("message"));
	}

	@Override
	public void onResponse(String errorMsg) {
		// 显示超时消息
		showShortToast(getString(R.string.cancel));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_short_message_identification) {
			// 發送短信
			sendSmsCode();
		} else if (v.getId() == R.id.btn_confirm_security_question) {
			// With empty input the user stays on this screen; otherwise the trimmed code is
			// bundled for the password screen.
			if (ObjectUtils
					.isEmpty(et_short_message_identification
							.getText())) {
				// 显示软键盘
				KeyboardPopupHelper.showKeyboard(et_short_message_identification, activity);
				// 提示错误信息
				showShortToast("请输入验证码");
			} else {
				String code = CommonUtils.getTrimmedText(et_short_message_identification);
				// 验证短信
				Bundle bundle = new Bundle();
				// The code is not checked here; it is passed on in the bundle together with FSLS.
				bundle.putString("toGoActivity", PayPasswordActivity.class.getName());
				bundle.putString("type","0x002");
				bundle.putString("code", code);
				bundle.putString("FSLS", fSLS);
				bundle.putString("action", "sms");
				// 跳转至密码设置界面
				startActivity4(PayPasswordActivity.class,bundle,true);
			}
		}
	}

	private void sendSmsCode() {
		// 网络交易
		JsonObject json = new JsonObject();
		json.put("YHBH",app.constants.userId);
        json.put("SJHM",app.constants.phoneNumber);
        json.put("DXLX", "qb3");
		// Requests a new SMS for the cached user id and phone; "sendsms" is the tag onSuccess
		// checks before restarting the countdown.
		WalletApi.invokeR1013_0000_01(activity, json, new ActionResponseHandler(
				this, "sendsms"));
	}

	private void resetCountDown() {

		// Works whether or not a timer is running.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		//恢复i值，避免重新计数
		i = countDownTotal;
		// 恢复获取验证码按钮
		btn_short_message_identification.setEnabled(true);
		btn_short_message_identification.setText(getString(R.string.register_verification_label));
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(v.getId() == R.id.et_short_message_identification){
			if(hasFocus){
				icon_lock_01.setImageResource(R.drawable.com_icon_lockblue);
			}else{
				icon_lock_01.setImageResource(R.drawable.com_icon_lockgray);
			}
		}
	}

	@Override
	public void onDestroy() {
		// Stops the timer and drops queued tick messages, so no update reaches the button after
		// the activity is destroyed.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		handler.removeMessages(2);
		super.onDestroy();
	}

	@Override
	public void onRequestStart() {
		this.showLoadingDialog();	
	}

	@Override
	public void onRequestFinish() {
		this.dismissLoadingDialog();
	}
	
	/**
	 * Launch helper; the bundle's "FSLS" entry is what setUpViews reads.
	 */
	public static void start(Activity a, Bundle bundle){
		Intent i = new Intent(a, ResettingBySecuritySmsActivity.class);
		i.putExtras(bundle);
		a.startActivity(i);
	}
}
