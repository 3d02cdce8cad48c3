/*
 * Runs a four-step password reset inside one activity by sliding four stacked layouts in and out.
 * Step 1 sends the typed card number, plus the identity and phone numbers from the launching
 * intent, to a verify request. Its success fills the bank details and goes either to step 2 or,
 * when the card is not reported as new, straight to step 4. Step 2 requests an SMS with the phone
 * typed there, step 3 only stores the code, and step 4 validates the new password and sends
 * everything in one reset request. Each request carries a tag string that onSuccess or onFailure
 * use to pick the next step, and back navigation walks the steps in reverse.
 */
package com.evvinia.tonglianqianbao.activity.more;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.LoginActivity;
import com.evvinia.tonglianqianbao.activity.base.AgreementH5Activity;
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
import com.evvinia.tonglianqianbao.util.PhoneUtil;
import com.dratania.ofa.httpclient.crypto.PinCrypto;
import com.dratania.ofa.ui.TitlebarView;
import com.dratania.ofa.utils.Logger;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 新卡重置密码
 */
public class ResetPassFlowNewCardActivity extends BaseActivity implements View.OnClickListener, ApiCallback {
	/**
	 * 密码重置Log 标识
	 */
	private static final String TAG = ResetPassFlowNewCardActivity.class.getSimpleName();
	/**
	 * 标题栏
	 */
	private TitlebarView titleBar;
	/**
	 * 操作Step 标识
	 */
	private int step = 1;
	/**
	 * APP Application
	 */
	private AipApplication appInstance;
	// 第一步布局
	private LinearLayout layoutStep1;
	/**
	 * Step 1 inputs. The card number field gets a BankCardTextWatcher in setUpViews, which is also
	 * handed clearCardIcon.
	 */
	private EditText cardNameEdit = null;
	private EditText cardNoEdit = null;
	private TextView addErrorText = null;
	private TextView cardListText = null;
	private ImageView clearCardIcon;
	private String cardNoCache = "";
	/**
	 * SMS code typed in step 3. It is only stored there and is sent later as DXMA with the step-4
	 * reset request.
	 */
	private String smsCode = "";

	private Button nextButton1;

	/**
	 * Identity number from the launching intent, upper-cased in setUpViews and sent as ZJHM by
	 * every request in this class.
	 */
	private String identityNo;
	/**
	 * Account phone number from the intent, sent as SJHM by every request. After a successful
	 * reset it is passed to the login screen.
	 */
	private String phoneNo;

	// 第二步布局
	private LinearLayout layoutStep2;
	private ImageView bankIcon;
	private TextView bankNameText;
	private TextView bankTypeText;
	private EditText phoneEdit;
	private CheckBox agreeCheckBox;
	private TextView agreementText;

	private TextView jsyhAgreementText;
	private TextView zsyhAgreementText;
	private TextView zgyhAgreementText;
	private TextView nyyhAgreementText;
	private TextView hxyhAgreementText;

	private Button nextButton2;
	/**
	 * Phone typed in step 2 and trimmed. It is sent as YHSJH and shown on step 3 through
	 * CommonUtils.formatPhoneHint.
	 */
	private String bankPhone;
	/**
	 * Together with cardNo, this is copied from the step-1 fields when the verify request
	 * succeeds. The sign and reset requests use these copies rather than reading the fields again.
	 */
	private String cardholderName = "";
	private String cardNo;

	// 第三步布局
	private LinearLayout layoutStep3;
	private TextView phoneHintText;
	private TextView noReceiveText;
	private EditText smsEdit;
	private Button resendButton;
	private Button nextButton3;

	/**
	 * Daemon Timer that posts a what-2 message every second while a countdown runs, and null when
	 * none runs. resetCountdown cancels it before a new one is created.
	 */
	private Timer countdownTimer = null;
	/**
	 * Seconds shown on resendButton. It counts down from countdownDefault and resetCountdown
	 * restores it.
	 */
	private int countdown = 120;
	private int countdownDefault = 120;

	/**
	 * QMXX value from the sign response, sent back unchanged by the reset request. For a new card,
	 * step 4 therefore depends on a successful step 2.
	 */
	private String signContent;

	// 第四步布局
	private boolean cardNotBound = false;
	private LinearLayout layoutStep4;
	private EditText newPassEdit1;
	private EditText newPassEdit2;
	private String loginPassword;
	private String confirmPassword;
	private Button nextButton4;

	private InputMethodManager inputMethodManager;

	@Override
	public void initContentView() {
		setContentViewWithTitlebar(R.layout.activity_reset_pass_flow_new_card, 3);
	}

	@Override
	public void setUpViews() {

		// 标题栏
		titleBar = getTitlebarView();
		titleBar.setTitle("填写银行卡信息");
		getTitlebarView().getLeftBtn().setOnClickListener(this);
		appInstance = (AipApplication) getApplication();
		inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Every view lookup and listener is wired inside this check. The activity itself is the
		// one click listener for all buttons and agreement links.
		if (getIntent() != null) {
			// Letters in the identity number are upper-cased before it is sent. An absent extra
			// would make toUpperCase throw here.
			identityNo = this.getIntent().getStringExtra("IdentityNo").toUpperCase();
			phoneNo = this.getIntent().getStringExtra("PhoneNo");

			layoutStep1 = findViewById(R.id.ll_new_card_layout_01);
			layoutStep2 = findViewById(R.id.ll_new_card_layout_02);
			layoutStep3 = findViewById(R.id.ll_new_card_layout_03);
			layoutStep4 = findViewById(R.id.ll_new_card_layout_04);

			clearCardIcon = findViewById(R.id.iv_card_clear);
			clearCardIcon.setOnClickListener(this);
			cardNameEdit = findViewById(R.id.tv_card_name);
			cardNoEdit = findViewById(R.id.tv_card_no);
			BankCardTextWatcher cardWatcher = new BankCardTextWatcher(cardNoEdit);
			cardWatcher.setVisibilityView(clearCardIcon);
			cardNoEdit.addTextChangedListener(cardWatcher);

			addErrorText = findViewById(R.id.tv_add_error);
			cardListText = findViewById(R.id.tv_card_show_list);
			cardListText.setOnClickListener(this);

			bankIcon = findViewById(R.id.iv_bank_con);
			bankNameText = findViewById(R.id.tv_bank_name);
			bankTypeText = findViewById(R.id.tv_bank_type);

			phoneHintText = findViewById(R.id.tv_card_phone_hint);
			noReceiveText = findViewById(R.id.tv_no_receive);
			noReceiveText.setOnClickListener(this);
			
			agreementText = findViewById(R.id.tv_agreement);
			agreementText.setOnClickListener(this);

			this.jsyhAgreementText = findViewById(R.id.tv_jsyh_agreement);
			this.jsyhAgreementText.setOnClickListener(this);
			this.zsyhAgreementText = findViewById(R.id.tv_zsyh_agreement);
			this.zsyhAgreementText.setOnClickListener(this);
			this.zgyhAgreementText = findViewById(R.id.tv_zgyh_agreement);
			this.zgyhAgreementText.setOnClickListener(this);
			this.nyyhAgreementText = findViewById(R.id.tv_nyyh_agreement);
			this.nyyhAgreementText.setOnClickListener(this);
			this.hxyhAgreementText = findViewById(R.id.tv_hxyh_agreement);
			this.hxyhAgreementText.setOnClickListener(this);

			phoneEdit = findViewById(R.id.et_card_phone);
			smsEdit = findViewById(R.id.et_sms);

			newPassEdit1 = findViewById(R.id.et_new_password_01);
			newPassEdit2 = findViewById(R.id.et_new_password_02);

			agreeCheckBox = findViewById(R.id.cb_agree);
			agreeCheckBox.setOnClickListener(this);

			nextButton1 = findViewById(R.id.btn_next_01);
			nextButton1.setOnClickListener(this);
			nextButton2 = findViewById(R.id.btn_next_02);
			nextButton2.setOnClickListener(this);
			nextButton3 = findViewById(R.id.btn_next_03);
			nextButton3.setOnClickListener(this);
			nextButton4 = findViewById(R.id.btn_next_04);
			nextButton4.setOnClickListener(this);

			resendButton = findViewById(R.id.btn_sms_resend);
			resendButton.setOnClickListener(this);
		}
	}

	/**
	 * Stops any running countdown and restores the resend button. It is called from the handler
	 * and from response and animation callbacks, not from the timer thread, because it changes
	 * views. Calling it before creating a Timer keeps at most one timer posting ticks.
	 */
	private void resetCountdown() {
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
		countdown = countdownDefault;
		resendButton.setEnabled(true);
		resendButton.setText(getString(R.string.register_verification_label));
	}
	
	/**
	 * Tick handler for the SMS countdown. Timer threads post here so that button updates run on
	 * the thread that created the activity. What 2 shows the remaining seconds and then
	 * decrements. Starting at 120, the button reads "120 s" down to "0 s". On the tick that shows
	 * 0 the counter becomes -1 and resetCountdown() resets it, so one countdown spans 121 ticks.
	 */
	final Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Ends a countdown early and leaves the resend button enabled with its default label.
			case 1:
				ResetPassFlowNewCardActivity.this.resetCountdown();
				ResetPassFlowNewCardActivity.this.resendButton.setEnabled(true);
				ResetPassFlowNewCardActivity.this.resendButton.setText(ResetPassFlowNewCardActivity.this.getString(R.string.register_verification_label));
				break;
			case 2:
				ResetPassFlowNewCardActivity.this.resendButton.setEnabled(false);
				ResetPassFlowNewCardActivity.this.resendButton.setText(ResetPassFlowNewCardActivity.this.countdown + " s");
				ResetPassFlowNewCardActivity.this.countdown--;
				if (ResetPassFlowNewCardActivity.this.countdown < 0) {
					ResetPassFlowNewCardActivity.this.resetCountdown();
				}
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Asks the server about the typed card for this identity and phone, with ZJLX fixed at "01".
	 * The tag string must match the branch that handles it in onSuccess.
	 */
	private void verifyWhetherNewCard() {
		JsonObject params = new JsonObject();
		params.put("YHKH", CommonUtils.getCardNumber(cardNoEdit));
		params.put("ZJLX", "01");
		params.put("ZJHM", identityNo);
		params.put("SJHM", phoneNo);

		WalletApi.invokeR1006_0001_43(activity, params,
				new ActionResponseHandler(this, "doVerifyWhetherNewCard"));
	}
	
	/**
	 * Called by both the step-2 next button and the resend button. Each success slides to step 3,
	 * restarts the countdown and replaces signContent with the returned QMXX.
	 */
	private void applySignNewCard() {
		JsonObject params = new JsonObject();
		params.put("SJHM", phoneNo);
		params.put("YHKH", cardNo);
		params.put("YHSJH", bankPhone);
		params.put("XM", cardholderName);
		params.put("ZJLX", "01");
		params.put("ZJHM", identityNo);

		WalletApi.invokeR1006_0001_41(activity, params,
				new ActionResponseHandler(this, "doApplySignNewCard"));
	}

	/**
	 * Sends the copied card data, signContent and smsCode together with the encrypted password.
	 * encryptPin returns a pair: index 0 is the session id for the keyed call, and index 1 is the
	 * cipher sent with a "_CKB_" prefix. If encryption throws, XSMM is left out and sessionId
	 * stays empty, yet the request is still sent.
	 */
	private void resetLoginPassByNewCard() {
		JsonObject params = new JsonObject();
		params.put("SJHM", phoneNo);
		params.put("YHKH", cardNo);
		params.put("XM", cardholderName);
		params.put("ZJLX", "01");
		params.put("ZJHM", identityNo);
		params.put("QMXX", signContent);
		params.put("DXMA", smsCode);

		String sessionId = "";
		try {
			String[] ss = PinCrypto.encryptPin(loginPassword, null);
			sessionId = ss[0];
			// The field is overwritten with the cipher, so after this call loginPassword no longer
			// holds the typed text.
			loginPassword = ss[1];
			params.put("XSMM", "_CKB_" + loginPassword);
		} catch (Exception e) {
			e.printStackTrace();
		}

		WalletApi.invokeKeyedR1006_0001_42(activity, sessionId, params,
				new ActionResponseHandler(this, "doResetLoginPassByNewCard"));
	}
	
	/**
	 * Uses the same encryption pattern as resetLoginPassByNewCard. It sends only the phone, the
	 * identity number, a fixed MMLX of "1" and the password as ZFMM.
	 */
	private void resetLoginPassByOldCard() {
		JsonObject params = new JsonObject();
		params.put("SJHM", phoneNo);

		String sessionId = "";
		try {
			String[] ss = PinCrypto.encryptPin(loginPassword, null);
			sessionId = ss[0];
			loginPassword = ss[1];
			params.put("ZFMM", "_CKB_" + loginPassword);
		} catch (Exception e) {
			e.printStackTrace();
		}

		params.put("MMLX", "1");
		params.put("ZJHM", identityNo);

		WalletApi.invokeKeyedR1006_0001_03(activity, sessionId, params,
				new ActionResponseHandler(this, "doResetLoginPassByOldCard"));
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// One listener serves every button and link. A failed check returns early, leaving the
		// step unchanged and reopening the keyboard on the field at fault.
		switch (v.getId()) {
		// The title bar back button reuses the step-aware logic in onBackPressed.
		case R.id.btn_left: {
			ResetPassFlowNewCardActivity.this.onBackPressed();
			break;
		}
		case R.id.tv_agreement: {
			AgreementH5Activity.startAgreement(activity, 10003);
			break;
		}
		// Bank-specific agreement links, each opening AgreementH5Activity with its own id.
		// onSuccess shows at most one of them, because each bank code appears in only one of its
		// lists.
		case R.id.tv_jsyh_agreement:
			AgreementH5Activity.startAgreement(activity, 10012);
			break;
		case R.id.tv_zsyh_agreement:
			AgreementH5Activity.startAgreement(activity, 10014);
			break;
		case R.id.tv_zgyh_agreement:
			AgreementH5Activity.startAgreement(activity, 10016);
			break;
		case R.id.tv_nyyh_agreement:
			AgreementH5Activity.startAgreement(activity, 10017);
			break;
		case R.id.tv_hxyh_agreement:
			AgreementH5Activity.startAgreement(activity, 10021);
			break;
		case R.id.iv_card_clear:
			cardNoEdit.setText("");
			break;
		// Only checks that both fields are non-empty; whether the card is usable is decided by the
		// verify response.
		case R.id.btn_next_01:
			if (ObjectUtils.isEmpty(cardNameEdit.getText().toString())) {
				this.showShortToast(R.string.add_card_label_hint_01);
				KeyboardPopupHelper.showKeyboard(cardNameEdit, activity);
				return;
			}
			if (ObjectUtils.isEmpty(cardNoEdit.getText().toString())) {
				this.showShortToast(R.string.add_card_label_hint_02);
				KeyboardPopupHelper.showKeyboard(cardNoEdit, activity);
				return;
			}
			verifyWhetherNewCard(); // 验证是否新卡，是否已经绑卡等

			break;
		case R.id.btn_next_02:

			if (ObjectUtils.isEmpty(phoneEdit.getText())) {
				KeyboardPopupHelper.showKeyboard(phoneEdit, activity);
				showShortToast(R.string.add_card_01_error1);
				return;
			}
			// Checks run in order: empty phone, then format through PhoneUtil, then the agreement
			// checkbox. bankPhone is saved only once all three pass.
			if (!PhoneUtil.isValidPhoneInput(phoneEdit)) {
				KeyboardPopupHelper.showKeyboard(phoneEdit, activity);
				showShortToast(R.string.add_card_01_error6);
				return;
			}
			if (!agreeCheckBox.isChecked()) {
				showShortToast(R.string.plase_check_bindcard_agrement);
				return;
			}
			bankPhone = phoneEdit.getText().toString().trim();

			applySignNewCard();
			break;
		// Resend repeats the sign request with the saved bankPhone, not with whatever the phone
		// field now holds.
		case R.id.btn_sms_resend:
			applySignNewCard();
			break;
		// No request is made here. The code is kept in smsCode and only leaves the device with the
		// step-4 reset, so a rejected code comes back through onFailure at that point.
		case R.id.btn_next_03:
			if (ObjectUtils.isEmpty(smsEdit.getText())) {
				this.showShortToast(R.string.sms_verify_hint);
				KeyboardPopupHelper.showKeyboard(smsEdit, activity);
				return;
			}
			// The keyboard is hidden before the slide; step 4 reopens it on newPassEdit1 once the
			// slide ends.
			inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			smsCode = smsEdit.getText().toString().trim();

			AnimationHelper.slideOut(layoutStep3, BaseStyle.TranslateType.Rigth, null);
			AnimationHelper.slideIn(layoutStep4, BaseStyle.TranslateType.Rigth, new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					// step changes only when the slide ends, so a back press during the slide
					// still acts on step 3.
					ResetPassFlowNewCardActivity.this.step = 4;
					titleBar.setTitle("设置登录密码");
					KeyboardPopupHelper.showKeyboard(newPassEdit1, activity);
				}

			});
			break;
		case R.id.tv_no_receive:
			// The right button opens the dialer with the number filled in through ACTION_DIAL,
			// which does not place the call itself. The left button does nothing in this listener.
			new CustomDialog(activity).showDoubleButton("请致电示例客服4000000000，获取更多帮助", "取消", "呼叫",
					new CustomDialog.DoubleButtonListener() {
						@Override
						public void onRightBtnListener() {
							Intent intent=new Intent();
							intent.setAction(Intent.ACTION_DIAL);
							intent.setData(Uri.parse("tel:" + "4000000000"));
							activity.startActivity(intent);
						}

						@Override
						public void onLeftBtnListener() {
						}
					});
			break;
		case R.id.btn_next_04:
			// Validation order: both fields non-empty, each passes isValidPassword, then the two
			// match. The first failing check wins and the keyboard opens on that field.
			if (ObjectUtils.isEmpty(newPassEdit1.getText())) {
				this.showShortToast(getString(R.string.res_password_new_password_error));
				KeyboardPopupHelper.showKeyboard(newPassEdit1, activity);
				return;
			}
			if (ObjectUtils.isEmpty(newPassEdit2.getText())) {
				this.showShortToast(getString(R.string.res_password_new_password_error0));
				KeyboardPopupHelper.showKeyboard(newPassEdit2, activity);
				return;
			}
			loginPassword = newPassEdit1.getText().toString().trim();
			confirmPassword = newPassEdit2.getText().toString().trim();
			// Logs only a masked placeholder, never the entered passwords.
			Logger.debug(TAG, "$password---> ******\n$password0 ******");
			if (!ObjectUtils.isValidPassword(loginPassword)) {
				this.showShortToast(getString(R.string.register_password_tv_hint));
				KeyboardPopupHelper.showKeyboard(newPassEdit1, activity);
				return;
			}
			if (!ObjectUtils.isValidPassword(confirmPassword)) {
				this.showShortToast(getString(R.string.register_password_tv_hint));
				KeyboardPopupHelper.showKeyboard(newPassEdit2, activity);
				return;
			}
			if (!loginPassword.equals(confirmPassword)) {
				this.showShortToast(getString(R.string.tow_password_error));
				KeyboardPopupHelper.showKeyboard(newPassEdit2, activity);
				return;
			}
			
			if (cardNotBound) {
				resetLoginPassByNewCard();
			} else {
				resetLoginPassByNewCard();
			}

			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Moves backward along the forward path. Here step is set at once, while forward moves set
		// it only when their slide ends.
		if (this.step == 1) {
			this.finish();
		} else if (this.step == 2) {
			this.step = 1;
			AnimationHelper.slideOut(layoutStep2, BaseStyle.TranslateType.Left, null);
			AnimationHelper.slideIn(layoutStep1, BaseStyle.TranslateType.Left, new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					titleBar.setTitle("填写银行卡信息");
					KeyboardPopupHelper.showKeyboard(cardNameEdit, activity);
				}

			});
		} else if (step == 3) {
			this.step = 2;
			AnimationHelper.slideOut(layoutStep3, BaseStyle.TranslateType.Left, null);
			AnimationHelper.slideIn(layoutStep2, BaseStyle.TranslateType.Left, new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					titleBar.setTitle("填写银行卡信息");
					KeyboardPopupHelper.showKeyboard(phoneEdit, activity);
				}

			});
		} else if (step == 4) {
			// A card not reported as new skipped steps 2 and 3, so back from step 4 returns to
			// step 1 instead of the SMS step.
			if (cardNotBound) {
				this.step = 1;
				AnimationHelper.slideOut(layoutStep4, BaseStyle.TranslateType.Left, null);
				AnimationHelper.slideIn(layoutStep1, BaseStyle.TranslateType.Left, new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) {
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationEnd(Animation animation) {
						titleBar.setTitle("填写银行卡信息");
						KeyboardPopupHelper.showKeyboard(cardNameEdit, activity);
					}

				});
			} else {
				this.step = 3;
				AnimationHelper.slideOut(layoutStep4, BaseStyle.TranslateType.Left, null);
				AnimationHelper.slideIn(layoutStep3, BaseStyle.TranslateType.Left, new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) {
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationEnd(Animation animation) {
						titleBar.setTitle("短信验证");
						KeyboardPopupHelper.showKeyboard(smsEdit, activity);
					}

				});
			}
		}
	}

	/**
	 * The extras use the keys read in setUpViews; the identity number is upper-cased there, not
	 * here.
	 */
	public static void start(Activity paramActivity, String idNo, String phoneNo) {
		Intent intent = new Intent(paramActivity, ResetPassFlowNewCardActivity.class);
		intent.putExtra("IdentityNo", idNo);
		intent.putExtra("PhoneNo", phoneNo);
		paramActivity.startActivity(intent);
	}
	
	@Override
	public void onRequestStart() {
		this.showLoadingDialog();
	}

	@Override
	public void onRequestFinish() {
		this.dismissLoadingDialog();
	}

	@Override
	public void onResponse(String method) {
		this.showShortToast(getString(R.string.cancel));
	}

	@Override
	public void onSuccess(JsonObject response, String method) {
		// Verify success fills step 2's bank header and copies the name and card number before
		// choosing the next step. The step-4 request therefore has them even when step 2 is
		// skipped.
		if ("doVerifyWhetherNewCard".equals(method)) {
			final String sign;
			final String sdoProdType;
			final String bankName;
			final String bankCode;

			sign = response.getString("SFXK");// 是否新卡
			bankName = response.getString("YHMC");
			sdoProdType = response.getString("KALX");
			bankCode = response.getString("YHDM");
			// The logo is replaced only when bankCode has an entry in bankLogoResMap; otherwise
			// the icon already shown stays.
			if (!ObjectUtils.isEmpty(bankCode)
					&& !ObjectUtils.isEmpty(AppConstants.bankLogoResMap.get(bankCode))) {
				bankIcon.setImageResource(AppConstants.bankLogoResMap
						.get(bankCode));
			}

			bankNameText.setText(bankName);
			// Example: KALX "00" shows the credit card label, while any other value, such as "01",
			// shows the debit label.
			bankTypeText.setText("00".equals(sdoProdType) ? "信用卡" : "借记卡");
			cardholderName = cardNameEdit.getText().toString();
			cardNo = CommonUtils.getCardNumber(cardNoEdit);
			
			// Every bank-specific link is hidden first, so a second verify with another card does
			// not leave an earlier bank's link visible.
			this.jsyhAgreementText.setVisibility(View.GONE);
			this.zsyhAgreementText.setVisibility(View.GONE);
			this.zgyhAgreementText.setVisibility(View.GONE);
			this.nyyhAgreementText.setVisibility(View.GONE);
			this.hxyhAgreementText.setVisibility(View.GONE);
			if ("01050001".equals(bankCode) || "01059999".equals(bankCode)
					|| "01050000".equals(bankCode)) {
				this.jsyhAgreementText.setVisibility(View.VISIBLE);
			}
			if ("03080000".equals(bankCode) || "03080010".equals(bankCode)) {
				this.zsyhAgreementText.setVisibility(View.VISIBLE);
			}
			if ("01040000".equals(bankCode)) {
				this.zgyhAgreementText.setVisibility(View.VISIBLE);
			}
			if ("01030000".equals(bankCode) || "01030001".equals(bankCode)) {
				this.nyyhAgreementText.setVisibility(View.VISIBLE);
			}
			if ("03040000".equals(bankCode) || "63040000".equals(bankCode)) {
				this.hxyhAgreementText.setVisibility(View.VISIBLE);
			}
			
			// SFXK "1" goes to step 2 for SMS signing. Any other value sets cardNotBound and jumps
			// straight to step 4.
			if ("1".equals(sign)) { // 新卡
				AnimationHelper.slideOut(layoutStep1, BaseStyle.TranslateType.Rigth, null);
				AnimationHelper.slideIn(layoutStep2, BaseStyle.TranslateType.Rigth, new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) {
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationEnd(Animation animation) {
						ResetPassFlowNewCardActivity.this.step = 2;
						KeyboardPopupHelper.showKeyboard(phoneEdit, activity);
					}

				});
			} else { // 旧卡
				// This flag makes onBackPressed return from step 4 to step 1.
				cardNotBound = true;
				AnimationHelper.slideOut(layoutStep1, BaseStyle.TranslateType.Rigth, null);
				AnimationHelper.slideIn(layoutStep4, BaseStyle.TranslateType.Rigth, new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) {
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationEnd(Animation animation) {
						titleBar.setTitle("设置登录密码");
						ResetPassFlowNewCardActivity.this.step = 4;
						KeyboardPopupHelper.showKeyboard(newPassEdit1, activity);
					}

				});
			}
		} else if ("doApplySignNewCard".equals(method)) {
			AnimationHelper.slideOut(layoutStep2, BaseStyle.TranslateType.Rigth, null);
			AnimationHelper.slideIn(layoutStep3, BaseStyle.TranslateType.Rigth, new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				// When the slide ends the countdown starts again. resetCountdown cancels the timer
				// started below, so the count restarts from its full value once step 3 is visible.
				public void onAnimationEnd(Animation animation) {
					ResetPassFlowNewCardActivity.this.step = 3;
					titleBar.setTitle("短信验证");
					phoneHintText.setText(CommonUtils.formatPhoneHint(bankPhone));
					KeyboardPopupHelper.showKeyboard(smsEdit, activity);
					ResetPassFlowNewCardActivity.this.resetCountdown();
					countdownTimer = new Timer(true);
					countdownTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							Message m = new Message();
							m.what = 2;
							ResetPassFlowNewCardActivity.this.messageHandler.sendMessage(m);
						}
					}, 0, 1000);
				}

			});

			// Stored for the reset request; a later resend replaces it with the newest value.
			signContent = response.getString("QMXX");
			
			nextButton3.setEnabled(true);
			
			// Cancels any countdown still running from an earlier send before the new Timer
			// starts, so a resend does not leave two timers ticking.
			this.resetCountdown();
			
			countdownTimer = new Timer(true);
			countdownTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message m = new Message();
					m.what = 2;
					ResetPassFlowNewCardActivity.this.messageHandler.sendMessage(m);
				}
			}, 0, 1000);

			KeyboardPopupHelper.showKeyboard(smsEdit, activity);
		} else if ("doResetLoginPassByNewCard".equals(method)
				|| "doResetLoginPassByOldCard".equals(method)) {
			// The local copy holds the phone for the dialog listener. Its OK button opens
			// LoginActivity with the phone as "username".
			final String phone = phoneNo;
			new CustomDialog(activity).showSingleButton("", null, "设置成功，请使用新密码登录", "确定",
					new CustomDialog.SingleButtonListener() {
						
						@Override
						public void onOkListener() {
							Bundle localBundle = new Bundle();
							localBundle.putString("username", phone);
							openActivity(LoginActivity.class, localBundle, true);
						}
					});

		}

	}

	/**
	 * Any failed request shows the server's message field. The step does not change, so the user
	 * can correct the input and try again.
	 */
	@Override
	public void onFailure(JsonObject jo, String method) {
		CustomDialog.showMessage(activity, jo.getString("message"));

	}
}
