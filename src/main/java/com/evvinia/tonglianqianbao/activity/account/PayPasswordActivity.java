/*
 * Runs a multi-step pay-password flow chosen by the type and toGoActivity extras: checking the
 * current password, entering a new one, confirming it, and then changing or resetting it on the
 * server. Each step that needs another entry starts a new PayPasswordActivity and carries the
 * values collected so far in its extras. Filling the digit grid or tapping the button both call
 * submitPassword, which either opens the next step or sends a keyed WalletApi request. The reply
 * reaches onSuccess or onFailure with an action name that selects the follow-up, and after a
 * successful check toGoActivity decides which screen opens next.
 */
package com.evvinia.tonglianqianbao.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.activity.coupons.CoupHuiDetailActivity;
import com.evvinia.tonglianqianbao.activity.more.FreeAmountActivity;
import com.evvinia.tonglianqianbao.common.AnimationHelper;
import com.evvinia.tonglianqianbao.common.password.GridPasswordView;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.CommonUtils;
import com.evvinia.tonglianqianbao.util.KeyboardPopupHelper;
import com.evvinia.tonglianqianbao.util.PopupHelper;
import com.dratania.ofa.httpclient.crypto.PinCrypto;
import com.dratania.ofa.utils.CacheUtils;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

/**
 * 支付密码设置界面
 */
public class PayPasswordActivity extends BaseActivity implements
		View.OnClickListener, ApiCallback {

	/** 提示Label */
	private TextView labelText = null;
	/** 输入密码控件 */
	private GridPasswordView passwordView = null;
	/** 下一步、完成Button */
	private Button nextButton = null;
	/** 目标Activity类名 */
	private String toGoActivity = null;
	/** 原支付密码 */
	private String oldPayPassword = null;
	/** 新支付密码 */
	private String newPayPassword = null;
	/** 身份证号 */
	private String idCard = null;
	/** 短信验证码 */
	private String smsCode = null;
	/** 流水号 */
	private String serialNumber = null;
	/** 流程阶段：0x001输入当前密码，0x002输入新密码，0x003再次输入，0x004验证支付密码 */
	private String type = null;
	/** 重置方式 */
	private String resetMode = null;
	/** 安全问题答案 */
	private String answer = null;
	/** 按钮文字 */
	private String buttonLabel = null;
	/** 安全问题问题 */
	private String question = null;
	/** 验证通过的支付密码 */
	private String verifiedPassword = "";
	private AipApplication app;
	/** 银行卡号 */
	private String bankCard = "";

	@Override
	public void initContentView() {
		setContentViewWithTitlebar(R.layout.activity_pay_pwd, 3);
	}

	@Override
	public void setUpViews() {
		app = (AipApplication) getApplication();
		String title = null;

		// Every extra is optional. With no extras, most fields stay null, and submitPassword
		// treats a null type like 0x001, a plain check of the current password.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			/** 目标Activity类名 */
			toGoActivity = bundle.getString("toGoActivity");
			/** 原支付密码 */
			oldPayPassword = bundle.getString("old_pay_password");
			/** 新支付密码 */
			newPayPassword = bundle.getString("new_pay_password");
			/** 流程阶段 */
			type = bundle.getString("type");
			/** 安全问题问题 */
			question = bundle.getString("question");
			bankCard = bundle.getString("bankcard");
			idCard = bundle.getString("idcard");
			smsCode = bundle.getString("code");
			serialNumber = bundle.getString("FSLS");
			resetMode = bundle.getString("action");
			answer = bundle.getString("answer");
			title = bundle.getString("title");
			buttonLabel = bundle.getString("btn_label");
		}

		// A title extra is kept only when type is empty or is not one of the four stages. Stages
		// 0x001 to 0x003 use the update title, and 0x004 uses the plain title. With neither type
		// nor title, the plain title is used.
		if (ObjectUtils.isEmpty(type) && ObjectUtils.isEmpty(title)) {
			title = getString(R.string.pay_password_title);
		} else if ("0x001".equals(type) || "0x002".equals(type) || "0x003".equals(type)) {
			title = getString(R.string.pay_password_update_title);
		} else if ("0x004".equals(type)) {
			title = getString(R.string.pay_password_title);
		}
		getTitlebarView().setTitle(title);

		labelText = findViewById(R.id.pay_password_label);
		// 0x004 and the no-type case keep the label text from the layout.
		if ("0x001".equals(type)) {
			labelText.setText("请输入当前支付密码");
		} else if ("0x002".equals(type)) {
			labelText.setText("请输入新支付密码");
		} else if ("0x003".equals(type)) {
			labelText.setText("再次输入");
		}
		passwordView = findViewById(R.id.pay_password_001);
		passwordView.setActivity(this);
		nextButton = findViewById(R.id.pay_password_btn);
		nextButton.setOnClickListener(this);
		if (!ObjectUtils.isEmpty(buttonLabel)) {
			nextButton.setText(buttonLabel);
		}
		// 密码输入监听
		passwordView.setListener(new GridPasswordView.PasswordListener() {
			@Override
			public void onComplete() {
				KeyboardPopupHelper.dismissPopup();
				submitPassword();
			}

			@Override
			public void onIncomplete() {
				AnimationHelper.shakeText(activity, labelText);
				showShortToast("请输入密码");
			}
		});
		passwordView.focusFirst();
	}

	@Override
	public void onClick(View v2) {
		if (v2.getId() == R.id.pay_password_btn) {
			submitPassword();
		}
	}

	@Override
	protected void onPause() {
		PopupHelper.dismissPopup();
		super.onPause();
	}

	/**
	 * 后台发送数据点击下一步、确认时调用
	 */
	private void submitPassword() {
		// The getPassword result is thrown away here. The call runs so that its exception message
		// is shown as a toast and verifyPayPassword is skipped.
		if (ObjectUtils.isEmpty(type) || "0x001".equals(type)) {
			// 当前支付密码验证
			try {
				this.passwordView.getPassword();
				verifyPayPassword();
			} catch (Exception e) {
				showShortToast(e.getMessage());
			}
		} else if ("0x002".equals(type)) {
			// 输入新支付密码
			try {
				String password = passwordView.getPassword();
				// A new password equal to the current one is rejected without a request, and the
				// grid is cleared for a fresh entry.
				if (password.equals(oldPayPassword)) {
					passwordView.clearAll();
					passwordView.focusFirst();
					showShortToast(this.getString(R.string.login_password_setting_equals));
				} else {
					// Opens the confirm step 0x003 with the new password and every reset value
					// received, because the next instance knows only what its extras carry.
					Bundle b2 = new Bundle();
					b2.putString("toGoActivity", PayPasswordActivity.class.getName());
					b2.putString("type", "0x003");
					b2.putString("new_pay_password", password);
					b2.putString("old_pay_password", oldPayPassword);
					b2.putString("idcard", idCard);
					b2.putString("bankcard", bankCard);
					b2.putString("code", smsCode);
					b2.putString("FSLS", serialNumber);
					b2.putString("action", resetMode);
					b2.putString("answer", answer);
					b2.putString("question", question);
					startActivity4(PayPasswordActivity.class, b2, true);
				}
			} catch (Exception e2) {
				showShortToast(e2.getMessage());
			}
		} else if ("0x003".equals(type)) {
			try {
				String password = passwordView.getPassword();
				// On a mismatch the grid is cleared but the step stays at confirm, so only the
				// confirmation is retyped against the carried new_pay_password.
				if (!password.equals(newPayPassword)) {
					showShortToast(this.getString(R.string.tow_password_error));
					passwordView.clearAll();
					passwordView.focusFirst();
				} else {
					// resetMode picks the request. The identity, sms and answer resets all call
					// invokeKeyedR1006_0001_03 with the action resetpaypass and differ in ZHFS and
					// in the extra fields they send. With no reset mode this is a change, which
					// also sends the old password through invokeKeyedR1006_0001_02.
					if (!ObjectUtils.isEmpty(resetMode) && "identity".equals(resetMode)) { // 通过身份证重置支付密码
						JsonObject params = new JsonObject();
						params.put("YHBH", app.constants.userId);
						params.put("ZHFS", 1L);
						params.put("ZJHM", idCard);
						params.put("MMLX", 2);
						params.put("YHKH", bankCard);
						String login_key_2 = "";
						try {
							// encryptPin returns two elements: element 0 is the key passed to the
							// keyed invoke, and element 1 is the ciphertext wrapped into ZFMM.
							String[] passwordArray = PinCrypto.encryptPin(password,
									"0000000000000000");
							login_key_2 = passwordArray[0];
							params.put("ZFMM", "_CKB2_" + passwordArray[1]
									+ "_0000000000000000");
						} catch (Exception e) {
							e.printStackTrace();
						}
						params.put("DXMA", smsCode);
						params.put("FSLS", serialNumber);
						WalletApi.invokeKeyedR1006_0001_03(activity,
								login_key_2, params, new ActionResponseHandler(this,
								"resetpaypass"));
					}else if (!ObjectUtils.isEmpty(resetMode) && "sms".equals(resetMode)) {
						JsonObject params = new JsonObject();
						params.put("YHBH", app.constants.userId);
						// ZHFS is 2L here and in the answer branch, against 1L for identity. This
						// branch sends MMLX and the SMS values, but no ZJHM or YHKH.
						params.put("ZHFS", 2L);
						params.put("MMLX", 2);
						params.put("DXMA", smsCode);
						params.put("FSLS", serialNumber);
						String login_key_2 = "";
						try {
							String[] passwordArray = PinCrypto.encryptPin(password,
									"0000000000000000");
							login_key_2 = passwordArray[0];
							params.put("ZFMM", "_CKB2_" + passwordArray[1]
									+ "_0000000000000000");
						} catch (Exception e) {
							e.printStackTrace();
						}
						WalletApi.invokeKeyedR1006_0001_03(activity,
								login_key_2, params, new ActionResponseHandler(this,
								"resetpaypass"));
					}else if (!ObjectUtils.isEmpty(resetMode) && "answer".equals(resetMode)) {
						JsonObject params = new JsonObject();
						params.put("YHBH", app.constants.userId);
						params.put("ZHFS", 2L);
						// The answer branch sends the question as name and the answer field, and
						// sends no MMLX.
						params.put("name", question);
						params.put("DXMA", smsCode);
						params.put("FSLS", serialNumber);
						params.put("answer", answer);
						String login_key_2 = "";
						try {
							String[] passwordArray = PinCrypto.encryptPin(password,
									"0000000000000000");
							login_key_2 = passwordArray[0];
							params.put("ZFMM", "_CKB2_" + passwordArray[1]
									+ "_0000000000000000");
						} catch (Exception e) {
							e.printStackTrace();
						}
						WalletApi.invokeKeyedR1006_0001_03(activity,
								login_key_2, params, new ActionResponseHandler(this,
								"resetpaypass"));
					} else { // 修改支付密码
						// Change branch: XSMM carries the new password and YYMM the old one. MMLX
						// is sent as the string "2", while the reset branches send the integer 2.
						JsonObject params = new JsonObject();
						params.put("YHBH", app.constants.userId);
						String login_key_1 = "";
						try {
							String[] passwordArray = PinCrypto.encryptPin(password,
									"0000000000000000");
							login_key_1 = passwordArray[0];
							params.put("XSMM", "_CKB2_" + passwordArray[1]
									+ "_0000000000000000");
							// The old password is encrypted with the key taken from the new one,
							// so both fields match the single login_key_1. oldPayPassword
							// keeps the digits; only the local copy is encrypted.
							String oldEncrypted = PinCrypto.encryptPinWithKey(oldPayPassword,
									login_key_1, "0000000000000000")[1];
							params.put("YYMM", "_CKB2_" + oldEncrypted
									+ "_0000000000000000");
						} catch (Exception e) {
							e.printStackTrace();
						}
						params.put("MMLX", "2");
						WalletApi.invokeKeyedR1006_0001_02(activity,
								login_key_1, params, new ActionResponseHandler(this,
								"changeLoginPwd"));
					}
				}
			} catch (Exception e2) {
				showShortToast(e2.getMessage());
			}
		} else if ("0x004".equals(type)) {
			// 当前支付密码验证
			try {
				this.passwordView.getPassword();
				verifyPayPassword();
			} catch (Exception e) {
				showShortToast(e.getMessage());
			}
		}
	}

	/**
	 * 支付密码验证
	 */
	private void verifyPayPassword() {
		// Reads the grid again instead of taking a value from the caller, so the check always uses
		// what is typed now; an unreadable grid shows a toast and sends nothing.
		String password = null;
		try {
			password = this.passwordView.getPassword();
		} catch (Exception e) {
			showShortToast(e.getMessage());
			return;
		}
		JsonObject params = new JsonObject();
		params.put("YHBH", app.constants.userId);
		String tempEntrypt = "";
		try {
			// 加密支付密码
			String[] passwordArray = PinCrypto.encryptPin(password,
					"0000000000000000");
			tempEntrypt = passwordArray[0];
			password = passwordArray[1];
		} catch (Exception e) {
			e.printStackTrace();
		}
		// ZFMM uses the same prefix and suffix wrapping as every password field in this class. The
		// response comes back as checkPayPwd.
		params.put("ZFMM", "_CKB2_" + password + "_0000000000000000");
		WalletApi.invokeKeyedR1006_0001_04(activity, tempEntrypt, params,
				new ActionResponseHandler(this, "checkPayPwd"));
	}

	@Override
	public void onSuccess(JsonObject response, String action) {
		/** 支付密码验证 */
		if ("checkPayPwd".equals(action)) {
			try {
				verifiedPassword = passwordView.getPassword();
			} catch (Exception e2) {
				showShortToast(e2.getMessage());
			}
			/** 免密额度验证成功 */
			if (FreeAmountActivity.class.getName().equals(toGoActivity)) {
				// Encrypts the typed password again and passes the key and the wrapped ciphertext
				// to FreeAmountActivity, then closes this screen.
				try {
					String password = this.passwordView.getPassword();
					String[] passwordArray = PinCrypto.encryptPin(password,
							"0000000000000000");
					String pwdStr = "_CKB2_" + passwordArray[1]
							+ "_0000000000000000";
					FreeAmountActivity.start(activity, passwordArray[0], pwdStr);
					finish();
				} catch (Exception e) {
					showShortToast(e.getMessage());
				}
			} else if (PayPasswordActivity.class.getName().equals(toGoActivity)
					&& "0x001".equals(type)) {
				// Check step of a change: opens the new-password step with the verified digits as
				// old_pay_password. Step 0x002 uses them to reject an unchanged password, and
				// 0x003 uses them to build YYMM.
				try {
					this.passwordView.getPassword();
					Bundle b2 = new Bundle();
					b2.putString("toGoActivity", PayPasswordActivity.class.getName());
					b2.putString("type", "0x002");
					b2.putString("old_pay_password", this.passwordView.getPassword());
					startActivity4(PayPasswordActivity.class, b2, true);
				} catch (Exception e) {
					showShortToast(e.getMessage());
				}
			} else if (NewPhoneActivity.class.getName().equals(toGoActivity)
					&& "0x004".equals(type)) {
				// Passes the verified plain password to NewPhoneActivity in the password extra and
				// closes this screen.
				try {
					String password = this.passwordView.getPassword();
					Bundle b2 = new Bundle();
					b2.putString("password", password);
					startActivity4(NewPhoneActivity.class, b2, true);
					finish();
				} catch (Exception e) {
					showShortToast(e.getMessage());
				}
			} else if (CoupHuiDetailActivity.class.getName().equals(toGoActivity)) {
				// Coupon target: clears the cached first-use flags for pay codes, sets
				// CoupHuiDetailActivity.PaycodeState, then finishes.
				CacheUtils.put("paycodeFirstAndFree", false);
				CacheUtils.put("paycodeFirstAndNofree"+app.constants.phoneNumber, false);
				CoupHuiDetailActivity.PaycodeState = true;
				finish();
			} else {
				// Any other target, including a missing toGoActivity, stores isFree as "false",
				// clears the same cached flags and opens PaycodeActivity.
				CommonUtils.setPrefString(activity, "isFree", "false");
				CacheUtils.put("paycodeFirstAndFree", false);
				CacheUtils.put("paycodeFirstAndNofree"+app.constants.phoneNumber, false);
				startActivity3(PaycodeActivity.class, true);
			}
		} else if ("changeLoginPwd".equals(action)) {
			/** 修改支付密码 */
			showShortToast(R.string.pay_password_update_suc);
			finish();
		} else if ("resetpaypass".equals(action)) {
			showShortToast("重置手机支付密码成功");
			finish();
		}
	}

	@Override
	public void onFailure(JsonObject response, String action) {
		// A failed change or reset keeps the entered digits. A failed check clears the grid and
		// refocuses it so the password can be typed again.
		if ("resetpaypass".equals(action) || "changeLoginPwd".equals(action)) {
			CustomDialog.showMessage(activity,
					response.getString("message"));
		} else {
			passwordView.clearAll();
			passwordView.focusFirst();
			CustomDialog.showMessage(activity,
					response.getString("message"));
		}
	}

	@Override
	public void onResponse(String action) {
		showShortToast(R.string.cancel);
	}

	@Override
	public void onRequestStart() {
		showLoadingDialog();
	}

	@Override
	public void onRequestFinish() {
		dismissLoadingDialog();
	}

	/**
	 * 启动当前界面
	 */
	public static void start(Context context) {
		// Starts with no extras, so type, title and toGoActivity are null. The plain title shows,
		// and a successful check falls to the last else branch in onSuccess.
		Intent intent = new Intent(context, PayPasswordActivity.class);
		context.startActivity(intent);
	}
}
