/*
 * Runs a combined phone-number login and registration screen, with a CurtainView toggling between
 * the two panels. Login checks the fields, encrypts the password with PinCrypto and sends it with
 * device details; a successful reply is parsed into the application constants and chained into a
 * pay-free query, after which the phone is saved and the user is routed onward. Registration
 * checks phone, password, an optional captcha and the agreement, then asks the server whether the
 * account exists. If it exists, the user is offered a password reset; otherwise a confirm dialog
 * leads to RegisterActivity. Every reply arrives through onSuccess or onFailure, keyed by the tag
 * string given to its ActionResponseHandler. Captcha visibility depends on a daily
 * registration-check counter, kept in static fields and mirrored in CacheUtils as "day|count".
 */
package com.evvinia.tonglianqianbao.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AgreementH5Activity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.activity.base.FunctionJumper;
import com.evvinia.tonglianqianbao.activity.base.HomeActivity;
import com.evvinia.tonglianqianbao.activity.gesturelock.InputGesturePwdActivity;
import com.evvinia.tonglianqianbao.activity.more.RestPasswordActivity;
import com.evvinia.tonglianqianbao.activity.quick.PhoneRechargeActivity;
import com.evvinia.tonglianqianbao.common.ActivityManage;
import com.evvinia.tonglianqianbao.util.KeyboardPopupHelper;
import com.evvinia.tonglianqianbao.customview.CurtainView;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.merchant.MerchantWebActivity;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.CaptchaGenerator;
import com.evvinia.tonglianqianbao.util.CommonUtils;
import com.dratania.ofa.utils.DeviceInfo;
import com.evvinia.tonglianqianbao.util.PhoneTextWatcher;
import com.evvinia.tonglianqianbao.util.PhoneUtil;
import com.dratania.ofa.httpclient.crypto.PinCrypto;
import com.dratania.ofa.utils.CacheUtils;
import com.dratania.ofa.utils.Logger;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Serves as the click listener for every clickable view and as the ApiCallback for all three
 * requests, so each handler dispatches on a view id or a method tag.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, ApiCallback {
	private Button loginButton = null;
	private TextView loginTvButton;
	private TextView registerTextView = null;
	private TextView updatePwdTextView = null;
	private EditText usernameEdit = null;
	private EditText passwordEdit = null;
	private ImageView clearUsernameView = null;
	private ImageView clearPasswordView = null;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:ss:mm", Locale.getDefault());
	private AipApplication application;
	/**
	 * Used as the log tag when reflection on the target class fails in navigateAfterLogin.
	 */
	private String className = LoginActivity.class.getSimpleName();
	/**
	 * Class name to open after login, compared with Class.getName() in navigateAfterLogin, so
	 * callers must pass the fully qualified name; it may be null when the extra is absent.
	 */
	private String toActivity = null;
	/**
	 * Compared with getSimpleName() values in onBackPressed, so callers pass a simple class name.
	 */
	private String fromActivity = null;
	private Button registerButton = null;
	private TextView registerAgreementTextView = null;
	private CheckBox registerAgreementCheck = null;
	private TextView registerAgreementText = null;
	private ImageView clearRegUsernameView = null;
	private ImageView clearRegPasswordView;
	private EditText registerUsernameEdit = null;
	private EditText registerPasswordEdit = null;
	private CurtainView curtainView;
	private LinearLayout registerLayout;
	private LinearLayout loginLayout;
	private ImageView cancelImageView;
	private RelativeLayout verifyCodeLayout;
	private ImageView verifyImageView;
	private EditText verifyCodeEdit;
	private CheckBox showLoginPwdCheck, showRegPwdCheck;
	// 获取当前输入法的 管理器对象
	private InputMethodManager inputManager;
	/**
	 * Static, so both counters outlive this activity and are shared by every instance in the
	 * process; 0 means today's record has not yet been loaded from CacheUtils.
	 */
	private static int registerAttemptDay = 0;
	/**
	 * Raised once per successful account check; once it exceeds 2 on the same day,
	 * refreshVerifyVisibility shows the captcha row.
	 */
	private static int dailyRegisterAttempts = 0;

	private final int pageType = 2;

	@Override
	public void initContentView() {
		setContentView(R.layout.activity_login);
		CustomDialog.isShowing = false;
	}

	@Override
	public void setUpViews() {
		showTitlebar = false;
		application = (AipApplication) getApplication();
		autoLoginCheck = false;
		ActivityManage.getInstance().addActivity(this);
		inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		curtainView = findViewById(R.id.cv_layout);
		cancelImageView = findViewById(R.id.iv_cancle);
		cancelImageView.setOnClickListener(this);
		// 获取跳转过来的页面
		toActivity = getIntent() != null ? getIntent().getStringExtra("toActivity") : "";
		fromActivity = getIntent() != null ? getIntent().getStringExtra("fromActivity") : "";
		// Both panels must be bound before the curtain calls below, because they put loginLayout,
		// registerLayout and loginTvButton into arrays and would otherwise store nulls.
		initLoginViews();
		bindRegisterViews();
		// The login panel forms one alpha group, and the register panel with its back-to-login
		// text forms the other, so the curtain fades whichever side is being hidden.
		curtainView.setOpenAlpha(new View[]{loginLayout});
		curtainView.setCloseAlpha(new View[]{registerLayout, loginTvButton});
	}

	private void initLoginViews() {
		// 登陆相关
		loginLayout = findViewById(R.id.ll_login);
		loginButton = findViewById(R.id.login_btn);
		loginButton.setOnClickListener(this);


		updatePwdTextView = findViewById(R.id.update_pwd_tv);
		updatePwdTextView.setOnClickListener(this);
		showLoginPwdCheck = findViewById(R.id.cb_show_pwd);
		showLoginPwdCheck.setOnClickListener(this);
		// 可输入进行用户的登陆
		usernameEdit = findViewById(R.id.login_tv_username);
		passwordEdit = findViewById(R.id.login_tv_password);
		loginTvButton = findViewById(R.id.tv_login_btn);
		loginTvButton.setOnClickListener(this);
		clearUsernameView = findViewById(R.id.clear_u);
		clearUsernameView.setOnClickListener(this);
		clearPasswordView = findViewById(R.id.clear_p);
		clearPasswordView.setOnClickListener(this);
		// A clear icon shows only while its field both has focus and holds text, so leaving a
		// field hides its icon and at most the focused field shows one.
		usernameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (//
						hasFocus //
								&& !ObjectUtils.isEmpty(usernameEdit.getText()) //
				) {
					clearUsernameView.setVisibility(View.VISIBLE);
				} else {
					clearUsernameView.setVisibility(View.GONE);
				}
			}
		});
		passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (//
						hasFocus //
								&& !ObjectUtils.isEmpty(passwordEdit.getText()) //
				) {
					clearPasswordView.setVisibility(View.VISIBLE);
				} else {
					clearPasswordView.setVisibility(View.GONE);
				}
			}
		});
		usernameEdit.addTextChangedListener(new PhoneTextWatcher(usernameEdit) {

			@Override
			public void afterTextChanged(Editable s) {
				// The PhoneTextWatcher base must handle the change first; spaces it may leave in
				// the text are stripped before the number is used.
				super.afterTextChanged(s);
				// While typing, visibility follows emptiness alone, whatever the focus state.
				if (TextUtils.isEmpty(s.toString())) {
					clearUsernameView.setVisibility(View.GONE);
				} else {
					clearUsernameView.setVisibility(View.VISIBLE);
				}

			}
		});
		passwordEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s.toString())) {
					clearPasswordView.setVisibility(View.GONE);
				} else {
					clearPasswordView.setVisibility(View.VISIBLE);
				}
			}
		});

		// Pre-fills the phone saved after the last fully successful login and moves focus to the
		// password; with no saved phone, the cursor starts in the username.
		String saveUserName = CommonUtils.getPrefString(this, "username");
		if (!ObjectUtils.isEmpty(saveUserName)) {
			usernameEdit.setText(saveUserName);
			passwordEdit.requestFocus();
		} else {
			usernameEdit.requestFocus();

		}
	}

	private void bindRegisterViews() {
		registerLayout = findViewById(R.id.ll_register);
		registerTextView = findViewById(R.id.register_tv);
		registerTextView.setOnClickListener(this);
		// 协议check 监听
		registerAgreementCheck = findViewById(R.id.cb_register_agreement_img);
		// The register button is enabled only while the agreement box is ticked; onClick checks
		// the box again before sending.
		registerAgreementCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				registerButton.setEnabled(isChecked);
			}
		});
		// 协议TextView 监听
		registerAgreementText = findViewById(R.id.tv_register_agreement_txt);
		registerAgreementText.setOnClickListener(this);
		// 协议TextView 监听
		registerAgreementTextView = findViewById(R.id.tv_register_agreement);
		registerAgreementTextView.setOnClickListener(this);

		// 注册按钮监听
		registerButton = findViewById(R.id.register_btn);
		registerButton.setOnClickListener(this);

		registerUsernameEdit = findViewById(R.id.register_tv_username);
		registerPasswordEdit = findViewById(R.id.register_tv_password);
		showRegPwdCheck = findViewById(R.id.cb_show_pwd_rg);
		showRegPwdCheck.setOnClickListener(this);
		clearRegUsernameView = findViewById(R.id.clear_u_rg);
		clearRegUsernameView.setOnClickListener(this);
		clearRegPasswordView = findViewById(R.id.clear_p_rg);
		clearRegPasswordView.setOnClickListener(this);

		verifyCodeLayout = findViewById(R.id.rl_verify_code);
		verifyCodeEdit = findViewById(R.id.et_verify_code);
		verifyImageView = findViewById(R.id.iv_verify_img);
		verifyImageView.setOnClickListener(this);
		// Each createBitmap call draws a new image, and the register check compares typed text
		// against the generator's current getCode(), so the shown image and the expected code must
		// come from the same singleton.
		verifyImageView.setImageBitmap(CaptchaGenerator.getInstance().createBitmap());

		registerUsernameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (//
						hasFocus //
								&& !ObjectUtils.isEmpty(registerUsernameEdit.getText()) //
				) {
					clearRegUsernameView.setVisibility(View.VISIBLE);
				} else {
					clearRegUsernameView.setVisibility(View.GONE);
				}
			}
		});
		registerPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (//
						hasFocus //
								&& !ObjectUtils.isEmpty(registerPasswordEdit.getText()) //
				) {
					clearRegPasswordView.setVisibility(View.VISIBLE);
				} else {
					clearRegPasswordView.setVisibility(View.GONE);
				}
			}
		});

		registerUsernameEdit.addTextChangedListener(new PhoneTextWatcher(registerUsernameEdit) {
			@Override
			public void afterTextChanged(Editable s) {
				super.afterTextChanged(s);
				if (ObjectUtils.isEmpty(s.toString())) {
					clearRegUsernameView.setVisibility(View.GONE);
				} else {
					clearRegUsernameView.setVisibility(View.VISIBLE);
				}
			}

		});
		registerPasswordEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				if (ObjectUtils.isEmpty(s)) {
					clearRegPasswordView.setVisibility(View.GONE);
				} else {
					clearRegPasswordView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning to the screen always gives a fresh captcha with an empty input, then
		// recomputes whether the captcha row must show.
		verifyImageView.setImageBitmap(CaptchaGenerator.getInstance().createBitmap());
		verifyCodeEdit.setText("");
		refreshVerifyVisibility();
	}

	/**
	 * 处理页面点击
	 */
	@Override
	public void onClick(View v) {
		// Each failed login check toasts a message and reopens the keyboard on the offending
		// field; only when all pass does the request start.
		if (v.getId() == R.id.login_btn) {
			// 输入法开启时先强制隐藏
			if (inputManager.isActive()) {
				// Hides the keyboard before validating; KeyboardPopupHelper reopens it on
				// whichever field fails.
				inputManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			}
			// 判断登陆账号输入是否正确，为空
			if (ObjectUtils.isEmpty(usernameEdit.getText().toString().replace(" ", ""))) {
				showShortToast(R.string.login_username_null_error);
				KeyboardPopupHelper.showKeyboard(usernameEdit, activity);
			} else {
				// For example, "138 0013 8000" becomes "13800138000" before it is sent.
				String username = usernameEdit.getText().toString().trim().replace(" ", "");
				// 判断手机格式是否正确
				if (!PhoneUtil.isValidPhoneInput(usernameEdit)) {
					KeyboardPopupHelper.showKeyboard(usernameEdit, activity);
					showShortToast(R.string.login_username_effective_phone_error);
				} else
					if (ObjectUtils.isEmpty(passwordEdit.getText().toString())) {
						showToast(getString(R.string.login_password_null_error));
						KeyboardPopupHelper.showKeyboard(passwordEdit, activity);
					} else {
						// The loading dialog stays up across both chained login requests and is
						// dismissed only in the doQueryFree branch, onFailure or onResponse.
						showLoadingDialog();
						doLogin(username);
					}
			}

		} else if (v.getId() == R.id.register_tv) {
			// The register link and the back-to-login text both toggle the same curtain, so each
			// one flips to the opposite panel.
			curtainView.toggle();
		} else if (v.getId() == R.id.tv_login_btn) {//登录
			curtainView.toggle();
		} else if (v.getId() == R.id.update_pwd_tv) {//忘记密码？
			// The reset-password screen opens only when a network connection is present.
			if (!DeviceInfo.isNetworkConnected(activity)) {
				CustomDialog.showMessage(activity, "");
			} else {
				startActivity(RestPasswordActivity.class, false);

			}
		} else if (v.getId() == R.id.clear_u) {
			usernameEdit.setText("");
		} else if (v.getId() == R.id.clear_p) {
			passwordEdit.setText("");
		} else if (v.getId() == R.id.iv_cancle) {
			onBackPressed();
		} else if (v.getId() == R.id.cb_show_pwd) {
			if (showLoginPwdCheck.isChecked()) {
				passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);//显示密码
			} else {
				passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);//隐藏密码
			}
			// Changing the input type can move the cursor, so it is placed back after the last
			// character.
			if (!ObjectUtils.isEmpty(passwordEdit.getText())) {
				passwordEdit.setSelection(passwordEdit.getText().length());//设置光标的位置
			}
		} else if (v.getId() == R.id.register_btn) {
			//注册按钮
			if (ObjectUtils.isEmpty(registerUsernameEdit.getText())) {
				showShortToast(R.string.register_username_error4);
				KeyboardPopupHelper.showKeyboard(registerUsernameEdit, activity);
			} else {
				String userNameStr = registerUsernameEdit.getText().toString().trim().replace(" ", "");
				// The password is trimmed before the length test, so " abc12 " has length 5 and
				// fails the check at 384.
				String passwordStr = registerPasswordEdit.getText().toString().trim();
				if (!PhoneUtil.isValidPhoneInput(registerUsernameEdit)) {
					showToast(getString(R.string.register_username_error1));
					KeyboardPopupHelper.showKeyboard(registerUsernameEdit, activity);
				} else if (ObjectUtils.isEmpty(registerPasswordEdit.getText())) {
					showToast(getString(R.string.register_username_error2));
					KeyboardPopupHelper.showKeyboard(registerPasswordEdit, activity);
				} else if (passwordStr.length() < 6) {
					showToast(getString(R.string.register_username_error3));
					KeyboardPopupHelper.showKeyboard(registerPasswordEdit, activity);
				} else if (!ObjectUtils.isValidPassword(passwordStr)) {
					CustomDialog.showMessage(activity, getString(R.string.register_password_tv_hint));
					KeyboardPopupHelper.showKeyboard(registerPasswordEdit, activity);
				} else {
					//验证码
					if (verifyCodeLayout.isShown()) {
						if (ObjectUtils.isEmpty(verifyCodeEdit.getText())) {
							showToast(getString(R.string.res_password_code_error));
							KeyboardPopupHelper.showKeyboard(verifyCodeEdit, activity);
							return;
						}
						// The comparison is exact and case-sensitive; on a mismatch the image is
						// regenerated and the input cleared, so every retry faces a new code.
						if (!verifyCodeEdit.getText().toString().equals(CaptchaGenerator.getInstance().getCode())) {
							showToast(getString(R.string.res_password_code_error0));
							verifyImageView.setImageBitmap(CaptchaGenerator.getInstance().createBitmap());
							verifyCodeEdit.setText("");
							KeyboardPopupHelper.showKeyboard(verifyCodeEdit, activity);
							return;
						}
					}
					if (!registerAgreementCheck.isChecked()) {
						showToast("您还未勾选协议");
					} else {
						showLoadingDialog();
						// The reply comes back to onSuccess under the tag "checkLoginAccount".
						checkRegisterAccount(userNameStr);
					}
				}
			}
		} else if (v.getId() == R.id.clear_u_rg) {
			registerUsernameEdit.setText("");
		} else if (v.getId() == R.id.clear_p_rg) {
			registerPasswordEdit.setText("");
		} else if (v.getId() == R.id.cb_show_pwd_rg) {
			if (showRegPwdCheck.isChecked()) {
				registerPasswordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			} else {
				registerPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			if (!ObjectUtils.isEmpty(registerPasswordEdit.getText())) {
				registerPasswordEdit.setSelection(registerPasswordEdit.getText().length());
			}
		} else if (v.getId() == R.id.iv_verify_img) {
			verifyImageView.setImageBitmap(CaptchaGenerator.getInstance().createBitmap());
		} else if (v.getId() == R.id.tv_register_agreement_txt) {
			// Tapping the agreement text flips the checkbox, which in turn fires the listener that
			// enables or disables the register button.
			registerAgreementCheck.setChecked(!registerAgreementCheck.isChecked() ? true : false);
		} else if (v.getId() == R.id.tv_register_agreement) {//注册协议
			inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			Intent intent = new Intent(this, AgreementH5Activity.class);
			intent.putExtra("agreementType", AgreementH5Activity.SERVICE_AGREEMENT);
			startActivity(intent);
		}
	}

	/**
	 * The password is trimmed and then encrypted; encryptPin returns the key at index 0 and the
	 * ciphertext at index 1, and the key travels to WalletApi.loginMember separately from the JSON
	 * body.
	 */
	private void doLogin(String userStr) {
		JsonObject jsonObject = new JsonObject();
		jsonObject.putString("loginName", userStr);
		String newPwd = passwordEdit.getText().toString().trim();
		String secretKey = "";
		try {
			// 返回值：[0] 密钥，[1] 加密后的密码
			String[] encrypted = PinCrypto.encryptPin(newPwd, null);
			secretKey = encrypted[0];
			newPwd = encrypted[1];
		} catch (Exception e) {
			e.printStackTrace();
		}
		jsonObject.putString("loginPassword", "" + newPwd);
		jsonObject.putString("", DeviceInfo.getDeviceInfo(this));
		jsonObject.putString("terminalType", "00");
		// machine and imei both carry DeviceInfo.getDeviceId.
		jsonObject.putString("machine", DeviceInfo.getDeviceId(activity));
		jsonObject.putString("systemType", "Android");
		jsonObject.putString("systemLanguage", Locale.getDefault().getLanguage());
		jsonObject.putString("loginAccountType", "1");
		jsonObject.putString("osType", "1");
		jsonObject.putString("osVersion", DeviceInfo.getOsVersion());
		jsonObject.putString("brand", Build.BRAND);
		jsonObject.putString("phoneModel", Build.MODEL);
		jsonObject.putString("imei", DeviceInfo.getDeviceId(activity));
		jsonObject.putString("imsi", DeviceInfo.getImsi(activity));
		jsonObject.putString("mac", DeviceInfo.getMacAddress(activity));
		jsonObject.putString("isRoot", "" + DeviceInfo.getRootStatus());
		// The tag "applogin" routes the reply to the first branch of onSuccess or onFailure.
		WalletApi.loginMember(activity, secretKey, jsonObject, new ActionResponseHandler(this, "applogin"));
	}

	/**
	 * Must run only after parseLoginInfo, since it reads the memberId and accountNo that the login
	 * reply filled in.
	 */
	private void requestFreeQuery() {
		JsonObject jsonObject = new JsonObject();
		jsonObject.putString("", application.constants.memberId);
		jsonObject.putString("", application.constants.accountNo);
		WalletApi.queryPayFree(activity, jsonObject, new ActionResponseHandler(this, "doQueryFree"));
	}

	/*
	 * 检查注册账号
	 */
	private void checkRegisterAccount(String userNameStr) {
		JsonObject jsonObject = new JsonObject();
		jsonObject.putInt("", 1);
		jsonObject.putString("", userNameStr);
		WalletApi.checkAccount(activity, jsonObject, new ActionResponseHandler(this, "checkLoginAccount"));
	}

	@Override
	public void onRequestStart() {
	}

	@Override
	public void onRequestFinish() {
	}

	@Override
	public void onSuccess(JsonObject response, String method) {
		// Login is two steps: this branch records the session and fires requestFreeQuery without
		// dismissing the dialog, and the doQueryFree branch finishes the flow.
		if ("applogin".equals(method)) {
			CacheUtils.put("paycodeFirstAndFree", true);
			AipApplication.sessionExpired = false;
			application.constants.isLogin = true;
			// Clearing before parsing keeps fields from an earlier session from surviving into the
			// new one.
			application.constants.clearLoginInfo();
			application.constants.parseLoginInfo(true, response);
			requestFreeQuery();
		} else if ("doQueryFree".equals(method)) {
			dismissLoadingDialog();
			application.constants.parseFreeInfo(true, response);
			// The phone is stored without spaces, the same form that initLoginViews reads back
			// from the "username" preference next time.
			application.constants.phoneNumber = CommonUtils.getTrimmedText(usernameEdit).replace(" ", "");

			// 保存手机号
			CommonUtils.setPrefString(activity, "username", CommonUtils.getTrimmedText(usernameEdit).replace(" ", ""));

			// When the pay code is not opened, the user goes to pay-code setup with a fromPage
			// marker, and navigateAfterLogin is not called on that path, so toActivity is not used
			// there.
			if (!application.constants.payCodeOpened) {// 未开通时跳转付款码设置页
				Bundle bundle = new Bundle();
				bundle.putString("fromPage", "LoginActivity");
				startActivity(SettingPayCodeActivity.class, bundle, false);
			} else {
				navigateAfterLogin();
			}
		} else if ("checkLoginAccount".equals(method)) {
			dismissLoadingDialog();
			// Counted on every successful check, whether or not the phone is registered; for
			// example, the third check of a day brings the count to 3, so the next refresh shows
			// the captcha.
			dailyRegisterAttempts++;
			// A missing field defaults to "1"; only the value "0" is treated as already
			// registered.
			String check = response.optString("", "1");

			if ("0".equals(check)) {
				// The right button opens password reset; the left one regenerates the captcha and
				// re-evaluates its visibility with the new count.
				new CustomDialog(activity).showDoubleButtonWithTitles("", "", //
						"该手机已经注册，可点击忘记密码重置登录密码", "", "", new CustomDialog.DoubleButtonListener() {
							@Override
							public void onRightBtnListener() {
								LoginActivity.this.startActivity(RestPasswordActivity.class, false);
							}

							@Override
							public void onLeftBtnListener() {
								verifyImageView.setImageBitmap(CaptchaGenerator.getInstance().createBitmap());
								verifyCodeEdit.setText("");
								refreshVerifyVisibility();
							}
						});
			} else {
				showPhoneConfirmDialog();
			}
		}
	}

	@Override
	public void onFailure(JsonObject error, String method) {
		// Every failing request dismisses the loading dialog and shows the server's message; the
		// three cache entries are cleared only for the two login-chain tags.
		dismissLoadingDialog();
		CustomDialog.showMessage(activity, error.optString("message"));
		if ("applogin".equals(method) || "doQueryFree".equals(method)) {
			CacheUtils.put("systemDefalut", "");
			CacheUtils.put("userDefalut", "");
			CacheUtils.put("userDefalutp", "");
		}
	}

	@Override
	public void onResponse(String s) {
		// Dismisses the loading dialog and shows the cancel string as a long toast.
		dismissLoadingDialog();
		showLongToast(R.string.cancel);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent is required so the getIntent() call below, and any later one, returns the new
		// intent rather than the one that first created the activity.
		setIntent(intent);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Both fields are emptied before the new phone is applied; toActivity is replaced even
			// when the new bundle lacks it, while fromActivity keeps its earlier value.
			usernameEdit.setText("");
			passwordEdit.setText("");
			String phoneNum = bundle.getString("username");
			toActivity = bundle.getString("toActivity");
			if (!ObjectUtils.isEmpty(phoneNum)) {
				usernameEdit.setText(phoneNum);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// For the listed callers, HomeActivity is opened on tab 0 before this screen finishes; any
		// other caller simply returns to whatever screen is underneath.
		if (GuidePageActivity.class.getSimpleName().equals(fromActivity) //
				|| InputGesturePwdActivity.class.getSimpleName().equals(fromActivity) //
				|| ActionResponseHandler.class.getSimpleName().equals(fromActivity) //
				|| PersonDataActivity.class.getSimpleName().equals(fromActivity) //
				|| NewPhoneActivity.class.getSimpleName().equals(fromActivity) //
				|| InputGesturePwdActivity.class.getSimpleName().equals(fromActivity)) {
			HomeActivity.start(this, 0);
		}
		finish();
	}

	/***
	 * 登陆完成后跳转
	 */
	private void navigateAfterLogin() {
		if (!ObjectUtils.isEmpty(toActivity)) {
			// If currentBean is null, none of the branches match, so the FunctionJumper name falls
			// through to the reflection branch.
			if (FunctionJumper.class.getName().equals(toActivity)//
					&& FunctionJumper.currentBean != null) {
				FunctionJumper targetFunction = new FunctionJumper(this);
				targetFunction.dispatchBean(FunctionJumper.currentBean);
			} else if (MerchantWebActivity.class.getName().equals(toActivity)) {
				MerchantWebActivity.needsInitialLoad = true;
			} else if (IMEMQrcodeCaptureActivity.class.getName().equals(toActivity)) {
				IMEMQrcodeCaptureActivity.hasPendingResult = true;
			} else if (PhoneRechargeActivity.class.getName().equals(toActivity)) {
				PhoneRechargeActivity.pendingRefresh = true;
			} else if (SxjProductIntroduceActivity.class.getName().equals(toActivity)) {
				SxjProductIntroduceActivity.needsRefresh = true;
			} else {
				try {
					startActivity(new Intent(activity, Class.forName(toActivity)));
					finish();
					return;
				} catch (ClassNotFoundException e) {
					Logger.error(className, e.toString());
				}
			}
		}
		finish();
	}

	/**
	 * 当天注册账号校验超过2次时显示校验码，记录格式为“日期|次数”
	 */
	private void refreshVerifyVisibility() {
		if (DeviceInfo.getRootStatus() == 1) {
			verifyCodeLayout.setVisibility(View.VISIBLE);
		} else {
			int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
			// A new day resets the count: for example, a stored day of 100 and today 101 give a
			// count of 0 and the record "101|0".
			if (registerAttemptDay > 0 && today > registerAttemptDay) {
				//当 日期变得的时候 失败次数置0
				dailyRegisterAttempts = 0;
				registerAttemptDay = today;
				CacheUtils.put("registerCount", today + "|" + "0");
			} else if (registerAttemptDay > 0 && dailyRegisterAttempts > 2) {
				verifyCodeLayout.setVisibility(View.VISIBLE);
				CacheUtils.put("registerCount", today + "|" + dailyRegisterAttempts);
			} else if (registerAttemptDay > 0 && dailyRegisterAttempts > 0) {
				CacheUtils.put("registerCount", today + "|" + dailyRegisterAttempts);
			} else {
				// Reached when the day is not yet loaded or the in-memory count is 0, so the
				// persisted record decides.
				String registerStr = CacheUtils.get("registerCount");
				if (ObjectUtils.isEmpty(registerStr)) {
					registerAttemptDay = today;
					CacheUtils.put("registerCount", today + "|" + dailyRegisterAttempts);
				} else {
					//非空时进行分割操作
					String[] sArray = registerStr.split("\\|");
					// A record without exactly two parts is replaced with today and the in-memory
					// count.
					if (sArray.length != 2) {//校验规则不对
						registerAttemptDay = today;
						CacheUtils.put("registerCount", today + "|" + dailyRegisterAttempts);
					} else {
						if (today > Integer.parseInt(sArray[0])) {
							dailyRegisterAttempts = 0;
							registerAttemptDay = today;
							CacheUtils.put("registerCount", today + "|" + "0");
						} else {//同一天
							// For example, "100|4" on day 100 shows the row and loads 4 into
							// dailyRegisterAttempts, so the captcha persists after a process
							// restart.
							if (Integer.parseInt(sArray[1]) > 2) {
								verifyCodeLayout.setVisibility(View.VISIBLE);
								registerAttemptDay = today;
								dailyRegisterAttempts = Integer.parseInt(sArray[1]);
								CacheUtils.put("registerCount", today + "|" + dailyRegisterAttempts);
							} else {
								CacheUtils.put("registerCount", today + "|" + dailyRegisterAttempts);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * The dialog text shows the trimmed phone as typed; the right button passes the phone with
	 * spaces stripped and the trimmed password to RegisterActivity.
	 */
	private void showPhoneConfirmDialog() {
		String phone = registerUsernameEdit.getText().toString().trim();
		String content = "我们将发送验证短信到这个号码：" + phone;
		CustomDialog dialog = new CustomDialog(activity);
		dialog.showDoubleButtonWithTitles("确认手机号码", "", content, "", "", new CustomDialog.DoubleButtonListener() {

			@Override
			public void onRightBtnListener() {
				RegisterActivity.start(activity, //
						registerUsernameEdit.getText().toString().trim().replace(" ", ""), //
						registerPasswordEdit.getText().toString().trim());
			}

			@Override
			public void onLeftBtnListener() {
				// Cancelling recomputes visibility with the updated count and gives a fresh
				// captcha before the user retries.
				refreshVerifyVisibility();
				verifyImageView.setImageBitmap(CaptchaGenerator.getInstance().createBitmap());
				verifyCodeEdit.setText("");
			}
		});
	}

	/**
	 * fromActivity should be a simple class name so that onBackPressed can match it.
	 */
	public static void start(Context context, String fromActivity) {
		Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra("fromActivity", fromActivity);
		context.startActivity(intent);
	}

	/**
	 * targetActivity must be a fully qualified class name, because navigateAfterLogin compares it
	 * with getName() and passes it to Class.forName.
	 */
	public static void startWithTarget(Context context, String fromActivity, String targetActivity) {
		Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra("fromActivity", fromActivity);
		intent.putExtra("toActivity", targetActivity);
		context.startActivity(intent);
	}

}
