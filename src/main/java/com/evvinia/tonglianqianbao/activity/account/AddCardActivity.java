/*
 * Runs a three-step bank card binding screen, and `step` records which step's layout is showing.
 * Step one takes the holder name and card number, and a card-bin lookup decides the card type and
 * bank. Step two asks for ID card and phone (type "01") or CVV2, expiry, ID card and phone (type
 * "00"), plus agreement consent. Step three requests an SMS code, runs a resend countdown and
 * submits the code to bind the card. Each WalletApi request is given a name string that onSuccess
 * and onFailure match to continue the chain. After success, `returnTo` picks the next screen.
 */
package com.evvinia.tonglianqianbao.activity.account;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AgreementH5Activity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.activity.digmoney.DJSProductConfirmActivity;
import com.evvinia.tonglianqianbao.activity.digmoney.HLCSupportCardListActivity;
import com.evvinia.tonglianqianbao.activity.digmoney.LCBBindCardActivity;
import com.evvinia.tonglianqianbao.activity.digmoney.LCBChangeCardSecondActivity;
import com.evvinia.tonglianqianbao.activity.digmoney.LCBTransferInOutResultActivity;
import com.evvinia.tonglianqianbao.activity.quick.RechargeActivity;
import com.evvinia.tonglianqianbao.adapter.bean.FinanceProductVo;
import com.evvinia.tonglianqianbao.adapter.bean.LastBindBankCardInfoVo;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.common.AnimationHelper;
import com.evvinia.tonglianqianbao.util.KeyboardPopupHelper;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.fragment.BaseStyle.TranslateType;
import com.evvinia.tonglianqianbao.merchant.EducationPayActivity;
import com.evvinia.tonglianqianbao.merchant.MemHomeWebActivity;
import com.evvinia.tonglianqianbao.pay.PayCombinationActivity;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.ui.CustomDialog.DoubleButtonListener;
import com.evvinia.tonglianqianbao.util.BankCardTextWatcher;
import com.evvinia.tonglianqianbao.util.CardNumberFormatter;
import com.evvinia.tonglianqianbao.util.CommonUtils;
import com.evvinia.tonglianqianbao.util.IdCardValidator;
import com.evvinia.tonglianqianbao.util.NetworkUtil;
import com.evvinia.tonglianqianbao.util.PhoneUtil;
import com.dratania.ofa.ui.TitlebarView;
import com.dratania.ofa.utils.Logger;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 添加卡
 */
public class AddCardActivity extends BaseActivity implements OnClickListener, ApiCallback {

	/**
	 * Log tag, used when the stored real name fails to URL-decode.
	 */
	private static final String TAG = AddCardActivity.class.getSimpleName();

	/**
	 * Set in setUpViews; its `constants` object is the shared login and real-name state that this
	 * screen both reads and updates after a successful bind.
	 */
	private AipApplication app = null;
	private TitlebarView titleBar;

	// 操作步骤
	private int step = 1; // 1：输入信息 2：卡背后信息 3：验证码

	private LinearLayout layoutInput;// 第一步：输入信息
	private LinearLayout layoutDetail;// 第二步：卡背后信息

	private EditText etName = null;
	private EditText etCardNo = null;
	private TextView tvError = null;
	private TextView tvShowList = null;
	private Button btnNext = null;
	private Button btnLeft = null;

	private String account = "";

	// 传进来的参数
	private String cardType = "01"; // 默认是借记卡
	/**
	 * Trimmed card number captured when step one is submitted; sent as QYKH in every bind apply,
	 * including resends.
	 */
	private String cardNo = "";
	/**
	 * Trimmed holder name from step one; sent as KHMC and saved as the verified real name after a
	 * successful bind when the user was not yet verified.
	 */
	private String holderName = "";
	/**
	 * Simple class name of the calling screen, from the "toBackActivity" extra; it drives the
	 * recharge-only checks, the CJBH value and where the screen goes after success. The string
	 * constant is always the receiver of equals, so a null here just fails every comparison.
	 */
	private String returnTo = "";
	private String rechargeAmount = "";
	private String rechargeType = "";
	private String payMoney = "";
	private String rechargeMoney = "";
	private String rechargePhone = "";
	/**
	 * Filled from the "merberCode" extra and sent as CJBH, unless the caller is
	 * MemHomeWebActivity.
	 */
	private String merchantCode = "";// 商户编码
	/**
	 * Used for the supported-card list only when cjfShbh is empty.
	 */
	private String shbh = "";
	/**
	 * When non-empty, it is added to the card-bin request, chooses the supported-card list and
	 * enables the CJF_SYBZ business-support prompt.
	 */
	private String cjfShbh = "";
	private LinearLayout layoutSms;// 第三步：验证码

	// 第二步 卡背后信息
	private LinearLayout layoutCardType01 = null; // 借记卡信息
	private LinearLayout layoutCardType00 = null; // 信用卡信息

	private EditText etIdCard = null;
	private EditText etPhone = null;

	/**
	 * Bank name from the SYMC field of the card-bin response, with newlines removed before it is
	 * shown in step two.
	 */
	private String bankName = "";
	/**
	 * Result of NetworkUtil.findKnownSegment on YHID; it selects the bank logo and which bank
	 * agreement link is shown.
	 */
	private String bankCode = "";

	private InputMethodManager inputManager;// 输入控制
	/**
	 * Step-two submit button, which validates the details and moves to the SMS step.
	 */
	private Button btnToSms;

	private EditText etCvv2 = null;
	private EditText etExpiry = null;
	private EditText etIdCard2 = null;
	private EditText etPhone2 = null;

	/**
	 * Picker state: after the click handler these hold Calendar values with a 0-based month, after
	 * onDateSet the month is 1-based.
	 */
	private int expiryYear = 0;
	private int expiryMonth = 0;
	private int expiryDay = 0;
	/**
	 * Parses the shown expiry text back into a Calendar so the picker reopens at that month; the
	 * pattern matches the text onDateSet writes.
	 */
	private SimpleDateFormat expiryFormat = new SimpleDateFormat("MM/yy", Locale.getDefault());

	/**
	 * Rows hidden in step two when boundBefore is true.
	 */
	private RelativeLayout rlIdCardRow = null;
	private RelativeLayout rlPhoneRow = null;
	/**
	 * Copied from realNameVerified when the card-bin call succeeds; when true, the ID rows are
	 * hidden and ID card validation is skipped.
	 */
	private boolean boundBefore = false; // 用户是否实名认证

	/**
	 * Set to "0x001" for type "01" and "0x002" for type "00" just before initSmsViews; either
	 * value makes that method request the SMS at once.
	 */
	private String verifyMode = "";
	/**
	 * cvv2 and expiryYymm are only filled on the "00" path, so for type "01" cards both requests
	 * send them as empty strings.
	 */
	private String cvv2 = "";
	private String expiryInput = "";
	/**
	 * Phone number sent as SJHM and shown masked in the SMS hint.
	 */
	private String phone = "";
	/**
	 * Trimmed, upper-cased ID number; for example a trailing "x" is sent as "X".
	 */
	private String idCardNo = "";
	private String expiryYymm = "";

	private TextView tvSmsHint = null;
	private EditText etSmsCode = null;
	private Button btnResend = null;
	private Button btnConfirm = null;
	/**
	 * Daemon timer that posts one tick message a second; resetResendButton and onDestroy cancel it
	 * and set it back to null.
	 */
	private Timer countdownTimer = null;

	/**
	 * Seconds left on the resend button; countdownStart is the value it is reset to.
	 */
	private int countdown = 120;
	private int countdownStart = 120;
	/**
	 * QYLS serial returned by the bind apply; addBankCard must send it, which is why confirm stays
	 * disabled until the apply succeeds.
	 */
	private String bindSerial = "";

	private CheckBox cbAgree = null;// 协议勾选
	// 协议
	private TextView tvAgreement;

	/**
	 * Bank-specific agreement links, each made visible only for matching bankCode values in
	 * initCardDetailViews.
	 */
	private TextView tvJsyhAgreement;
	private TextView tvZsyhAgreement;

	private TextView tvZgyhAgreement;
	private TextView tvNyyhAgreement;
	private TextView tvHxyhAgreement;

	private ImageView ivBankLogo = null;
	private TextView tvBankName = null;
	private TextView tvBankDesc = null;

	/**
	 * Clear icon for the card number; it is handed to the text watcher, and a click empties the
	 * field and hides the icon.
	 */
	private ImageView ivClearCardNo;

	/**
	 * Inflates one layout that holds the containers for all three steps, which the rest of the
	 * screen slides between.
	 */
	@Override
	public void initContentView() {
		setContentViewWithTitlebar(R.layout.activity_add_card, 3);
	}

	/**
	 * Reads the caller's extras, wires up step one and fills in the holder name. If the user is
	 * not yet real-name verified, it first refreshes login info, then the free-card info, then
	 * calls fillRealName, with the loading dialog shown until the second reply.
	 */
	@Override
	public void setUpViews() {
		titleBar = getTitlebarView();
		titleBar.setTitle(R.string.add_card_title);

		app = (AipApplication) getApplication();

		btnLeft = findViewById(R.id.btn_left);
		btnLeft.setOnClickListener(this);

		// 从外面传值
		if (getIntent() != null && getIntent().getExtras() != null) {
			Bundle arguments = getIntent().getExtras();

			account = arguments.getString("account");

			returnTo = arguments.getString("toBackActivity");
			rechargeAmount = arguments.getString("rechargeAmount");
			rechargeType = arguments.getString("rechargeType");

			payMoney = arguments.getString("payMoney");
			rechargeMoney = arguments.getString("rechargeMoney");
			rechargePhone = arguments.getString("rechargePhone");
			shbh = arguments.getString("SHBH");
			cjfShbh = arguments.getString("CJF_SHBH");
			merchantCode = arguments.getString("merberCode");
			// 理财通
			financeProduct = (FinanceProductVo) getIntent().getSerializableExtra("lcb_finance");
		}

		layoutInput = findViewById(R.id.add_card_001);
		layoutDetail = findViewById(R.id.add_card_002);
		layoutSms = findViewById(R.id.add_card_003);

		ivClearCardNo = findViewById(R.id.iv_cardno_clear);
		ivClearCardNo.setOnClickListener(this);
		etName = findViewById(R.id.add_card_name);
		etCardNo = findViewById(R.id.add_card_card);
		// The watcher is attached to the card number field and given the clear icon through
		// setVisibilityView.
		BankCardTextWatcher cardWather = new BankCardTextWatcher(etCardNo);
		cardWather.setVisibilityView(ivClearCardNo);
		etCardNo.addTextChangedListener(cardWather);

		tvError = findViewById(R.id.add_card_error);
		tvShowList = findViewById(R.id.add_card_show_list);

		tvShowList.setOnClickListener(this);
		// 账户充值不显示‘银行卡支持列表’
		if (RechargeActivity.class.getSimpleName().equals(returnTo)) {
			tvShowList.setVisibility(View.INVISIBLE);
		}

		btnNext = findViewById(R.id.btn);
		btnNext.setOnClickListener(this);

		// 是否实名认证
		if (app.constants.realNameVerified) {
			fillRealName();
		} else {
			showLoadingDialog();
			queryLoginInfo();
		}
	}

	/**
	 * Decodes the stored URL-encoded real name. A non-empty result is filled into the name field,
	 * which is then locked, and the keyboard moves to the card number. An empty or undecodable
	 * name leaves the field editable and focused.
	 */
	private void fillRealName() {
		// 已实名认证
		if (app.constants.realNameVerified) {
			String name = "";
			try {
				name = URLDecoder.decode(app.constants.realName, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				Logger.d(TAG, e.toString());
			}
			if (ObjectUtils.isEmpty(name)) {
				KeyboardPopupHelper.showKeyboard(etName, activity);
				etName.setFocusable(true);
			} else {
				etName.setText(name);
				etName.setFocusable(false);
				KeyboardPopupHelper.showKeyboard(etCardNo, activity);
			}
		} else {
			KeyboardPopupHelper.showKeyboard(etName, activity);
		}
	}

	/**
	 * 第二个布局
	 */
	private void initCardDetailViews() {
		// 协议
		cbAgree = findViewById(R.id.cb_agree);
		tvAgreement = findViewById(R.id.tv_agreement);
		tvAgreement.setOnClickListener(this);

		tvJsyhAgreement = findViewById(R.id.tv_jsyh_agreement);
		tvJsyhAgreement.setOnClickListener(this);
		tvZsyhAgreement = findViewById(R.id.tv_zsyh_agreement);
		tvZsyhAgreement.setOnClickListener(this);
		tvZgyhAgreement = findViewById(R.id.tv_zgyh_agreement);
		tvZgyhAgreement.setOnClickListener(this);
		tvNyyhAgreement = findViewById(R.id.tv_nyyh_agreement);
		tvNyyhAgreement.setOnClickListener(this);
		tvHxyhAgreement = findViewById(R.id.tv_hxyh_agreement);
		tvHxyhAgreement.setOnClickListener(this);

		layoutCardType01 = findViewById(R.id.add_card_01_001);
		layoutCardType00 = findViewById(R.id.add_card_01_002);

		rlIdCardRow = findViewById(R.id.add_card_01_001_rl_001);
		rlPhoneRow = findViewById(R.id.add_card_01_002_rl_003);

		// 如果已经实名认证则隐藏以下条目
		if (boundBefore) {
			rlIdCardRow.setVisibility(View.GONE);
			rlPhoneRow.setVisibility(View.GONE);
		}

		ivBankLogo = findViewById(R.id.ime_add_card_01_img_001);
		tvBankName = findViewById(R.id.ime_add_card_01_t_001);
		tvBankDesc = findViewById(R.id.ime_add_card_01_t_002);

		btnNext = findViewById(R.id.btn);
		btnNext.setOnClickListener(this);

		// 设置银行LOGO
		if (AppConstants.bankLogoResMap.get(bankCode) != null) {
			ivBankLogo.setImageResource(AppConstants.bankLogoResMap.get(bankCode));
		} else {
			ivBankLogo.setImageResource(R.drawable.qcertification_icon_cmblogo_unidentification);
		}

		tvBankName.setText(bankName);
		tvBankDesc.setText(AppConstants.getCardTypeName(cardType));

		// All bank links are hidden first so that only those matching the current bankCode show,
		// even when this method runs again for a different card.
		tvJsyhAgreement.setVisibility(View.GONE);
		tvZsyhAgreement.setVisibility(View.GONE);
		tvZgyhAgreement.setVisibility(View.GONE);
		tvNyyhAgreement.setVisibility(View.GONE);
		tvHxyhAgreement.setVisibility(View.GONE);
		if ("01050001".equals(bankCode) || "01059999".equals(bankCode)||"01050000".equals(bankCode)) {
			tvJsyhAgreement.setVisibility(View.VISIBLE);
		}
		if ("03080000".equals(bankCode)||"03080010".equals(bankCode)) {
			tvZsyhAgreement.setVisibility(View.VISIBLE);
		}
		if ("01040000".equals(bankCode)) {
			tvZgyhAgreement.setVisibility(View.VISIBLE);
		}
		if ("01030000".equals(bankCode)||"01030001".equals(bankCode)) {
			tvNyyhAgreement.setVisibility(View.VISIBLE);
		}
		if ("03040000".equals(bankCode)||"63040000".equals(bankCode)) {
			tvHxyhAgreement.setVisibility(View.VISIBLE);
		}

		// 第二步布局控件的初始化
		// 借记卡
		etIdCard = findViewById(R.id.add_card_idcard);
		etPhone = findViewById(R.id.add_card_phone);

		// 默认显示
		etPhone.setText(PhoneUtil.normalizePhone(CommonUtils.getLocalPhoneNumber(this)));

		// 信用卡
		etCvv2 = findViewById(R.id.add_card_02_cvv2);
		etExpiry = findViewById(R.id.add_card_02_time);
		etIdCard2 = findViewById(R.id.add_card_02_idcard);
		etPhone2 = findViewById(R.id.add_card_02_phone);

		// 默认显示
		etPhone2.setText(PhoneUtil.normalizePhone(CommonUtils.getLocalPhoneNumber(this)));

		etExpiry.setOnClickListener(this);

		btnToSms = findViewById(R.id.btn_to_sms);
		btnToSms.setOnClickListener(this);

		// 信息输入
		if ("01".equals(cardType)) {
			layoutCardType00.setVisibility(View.GONE);
			layoutCardType01.setVisibility(View.VISIBLE);

			// 已经实名认证后，输入界面显示为手机号
			if (boundBefore) {
				KeyboardPopupHelper.showKeyboard(etPhone, activity);
			} else {
				KeyboardPopupHelper.showKeyboard(etIdCard, activity);
			}
		} else if ("00".equals(cardType)) {
			layoutCardType01.setVisibility(View.GONE);
			layoutCardType00.setVisibility(View.VISIBLE);
			KeyboardPopupHelper.showKeyboard(etCvv2, activity);
		}
	}

	// 设置第三个布局控件的值， 验证码布局
	private void initSmsViews() {
		titleBar.setTitle(R.string.verifycode_title);
		inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		tvSmsHint = findViewById(R.id.ime_sms_verify_show);
		etSmsCode = findViewById(R.id.ime_sms_verify_et);

		btnResend = findViewById(R.id.ime_sms_verify_btn);
		btnResend.setOnClickListener(this);
		btnConfirm = findViewById(R.id.last_confirm);
		btnConfirm.setOnClickListener(this);

		// Shows the phone number masked through CommonUtils.maskCardNumber.
		tvSmsHint.setText(CommonUtils.maskCardNumber(phone));
		btnResend.setEnabled(false);
		btnConfirm.setEnabled(false);

		// 正常绑卡流程
		if ("0x001".equals(verifyMode) || "0x002".equals(verifyMode)) {
			bindCardApply();
		}
		else {
			KeyboardPopupHelper.showKeyboard(etSmsCode, activity);

			// 启动倒计时
			countdownTimer = new Timer(true);
			countdownTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					Message msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);
				}
			}, 0, 1000);
		}
	}

	/**
	 * Handles message 1, sent after a failure, which re-enables resend, and message 2, a countdown
	 * tick. Starting at 120, the ticks show "120 s" down to "1 s". The 121st tick sets "0 s",
	 * drops countdown to -1 and resets in the same call, so the label returns right away.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				resetResendButton();
				btnResend.setEnabled(true);
				btnResend.setText(getString(R.string.register_verification_label));
				break;
			case 2:
				btnResend.setEnabled(false);
				btnResend.setText(countdown + " s");
				countdown--;
				if (countdown < 0) {
					resetResendButton();
				}
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Cancels any running timer before a new one is made, so two timers never tick the same
	 * counter, and restores the countdown to 120 with resend enabled.
	 */
	private void resetResendButton() {
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
		countdown = countdownStart;
		btnResend.setEnabled(true);
		btnResend.setText(getString(R.string.register_verification_label));
	}

	/**
	 * 获取用户的登录信息
	 */
	private void queryLoginInfo() {
		JsonObject json = new JsonObject();
		json.put("userId", app.constants.userId);
		json.put("loginName", app.constants.phoneNumber);

		WalletApi.getLoginInfo(this, json, new ActionResponseHandler(
				this, "doGetLoginInfo"));
	}

	/**
	 * 查询免密卡
	 */
	private void queryFreeCard() {
		JsonObject tJBody = new JsonObject();
		tJBody.put("YHBH", app.constants.userId);
		WalletApi.queryFreeCard(activity, tJBody, new ActionResponseHandler(this, "doQueryFree"));
	}

	/**
	 * 查询卡归属行 和 卡属性信息
	 */
	private void requestCardBin(String cardNo) {
		JsonObject tJBody = new JsonObject();
		tJBody.put("YHBH", app.constants.userId);
		tJBody.put("YHKH", cardNo);
		tJBody.put("SHBH", app.constants.merchantId);
		if (!ObjectUtils.isEmpty(cjfShbh)) {
			tJBody.put("CJF_SHBH", cjfShbh);
		}

		WalletApi.getCardBin(activity, tJBody, new ActionResponseHandler(this, "getCardBin"));
	}

	/**
	 * 请求鉴权验证短信
	 */
	private void bindCardApply() {

		JsonObject json = new JsonObject();
		json.put("YHBH", app.constants.userId);
		json.put("QYKH", cardNo);
		json.put("SJHM", phone);

		json.put("KHMC", ObjectUtils.isEmpty(holderName) ? "" : holderName);

		json.put("ZJHM", ObjectUtils.isEmpty(idCardNo) ? "" : idCardNo);
		json.put("CVV2", cvv2);
		json.put("KYXQ", expiryYymm);
		json.put("ZJLX", "01");
		json.put("SFSM", app.constants.realNameVerified ? "1" : "0");
		WalletApi.bindCardApply(activity, json, new ActionResponseHandler(this, "bindcardApply"));
	}

	/**
	 * 添加卡片，该银行卡绑定生效
	 */
	private void addBankCard() {
		JsonObject json = new JsonObject();
		json.put("YHBH", app.constants.userId);
		json.put("QYLS", bindSerial);
		json.put("QYDX", CommonUtils.getTrimmedText(etSmsCode));
		if (MemHomeWebActivity.class.getSimpleName().equals(returnTo)) {
			json.put("CJBH", "1001");
		} else {
			if (!ObjectUtils.isEmpty(merchantCode)) {
				json.put("CJBH", merchantCode);
			}
		}

		json.put("QYLX", "01");// 默认借记卡
		json.put("CVV2", cvv2);
		json.put("KYXQ", expiryYymm);
		WalletApi.addBankCard(activity, json, new ActionResponseHandler(this, "addbankcard"));
	}

	/**
	 * 查询最后一张绑卡
	 */
	private void queryLatestBindCard() {
		JsonObject json = new JsonObject();
		json.put("YHBH", app.constants.userId);
		json.put("SHBH", financeProduct.getLCSH());
		json.put("BDKZ", "01");
		WalletApi.queryLatestBindBankCard(activity, json, new ActionResponseHandler(this, "doQueryLatestBindBankCard"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_cardno_clear:
			ivClearCardNo.setVisibility(View.GONE);
			etCardNo.setText("");
			break;
		case R.id.add_card_show_list:
			if (ObjectUtils.isEmpty(cjfShbh)) {
				// 弹出银行卡支持列表
				HLCSupportCardListActivity.start(activity, shbh, true);
			} else {
				HLCSupportCardListActivity.start(activity, cjfShbh, true);
			}
			break;

		// Step one checks only that both fields are non-empty. The move to step two waits for the
		// card-bin reply in onSuccess.
		case R.id.btn:
			if (ObjectUtils.isEmpty(etName.getText().toString())) {
				showShortToast(R.string.add_card_label_hint_01);
				KeyboardPopupHelper.showKeyboard(etName, activity);

				return;
			} else if (ObjectUtils.isEmpty(etCardNo.getText().toString())) {
				showShortToast(R.string.add_card_label_hint_02);
				KeyboardPopupHelper.showKeyboard(etCardNo, activity);

				return;
			}

			cardNo = CommonUtils.getTrimmedText(etCardNo);
			holderName = CommonUtils.getTrimmedText(etName);

			showLoadingDialog();
			// 获取卡属性信息
			requestCardBin(cardNo);
			break;
		case R.id.btn_left:
			onBackPressed();
			break;
		// Validates step two in field order. Each failure focuses the field, shows a toast and
		// uses break, so the screen stays on step two.
		case R.id.btn_to_sms: // 卡信息填写完毕
			if ("01".equals(cardType)) {
				if (boundBefore == false) {
					if (ObjectUtils.isEmptyText(etIdCard.getText())) {
						KeyboardPopupHelper.showKeyboard(etIdCard, activity);
						showShortToast(R.string.add_card_01_error);
						break;
					}
					try {
						// 身份证
						IdCardValidator.validate(etIdCard.getText().toString());
					} catch (Exception e) {
						KeyboardPopupHelper.showKeyboard(etIdCard, activity);
						showShortToast(R.string.account_id_error_hint);
						break;
					}
				}

				if (ObjectUtils.isEmptyText(etPhone.getText())) {
					KeyboardPopupHelper.showKeyboard(etPhone, activity);
					showShortToast(R.string.add_card_01_error1);
					break;
				}

				if (!PhoneUtil.isValidPhoneInput(etPhone)) {
					KeyboardPopupHelper.showKeyboard(etPhone, activity);
					showShortToast(R.string.add_card_01_error6);
					break;
				}

				// 判断是否勾选协议
				if (!cbAgree.isChecked()) {
					showShortToast(R.string.plase_check_bindcard_agrement);
					break;
				}

				phone = etPhone.getText().toString().trim();
				idCardNo = etIdCard.getText().toString().trim().toUpperCase(Locale.getDefault());

				verifyMode = "0x001";

				// step becomes 3 only when the slide-in ends, so a back press during the animation
				// is still handled as step 2.
				AnimationHelper.slideOut(layoutDetail, TranslateType.Rigth, null);

				AnimationHelper.slideIn(layoutSms, TranslateType.Rigth, new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						step = 3;
					}
				});

				// Called while the animation runs, which sends the SMS request without waiting for
				// the slide.
				initSmsViews();
			} else if ("00".equals(cardType)) {
				if (ObjectUtils.isEmptyText(etCvv2.getText())) {
					KeyboardPopupHelper.showKeyboard(etCvv2, activity);
					showShortToast(R.string.add_card_01_error2);
					break;
				}

				if (ObjectUtils.isEmptyText(etExpiry.getText())) {
					showShortToast(R.string.add_card_01_error3);
					break;
				}

				if (boundBefore == false) {
					if (ObjectUtils.isEmptyText(etIdCard2.getText())) {
						KeyboardPopupHelper.showKeyboard(etIdCard2, activity);
						showShortToast(R.string.add_card_01_error4);
						break;
					}
					try {
						IdCardValidator.validate(etIdCard2.getText().toString());
					} catch (Exception e) {
						KeyboardPopupHelper.showKeyboard(etIdCard2, activity);
						showShortToast(R.string.account_id_error_hint);
						break;
					}
				}

				if (ObjectUtils.isEmptyText(etPhone2.getText())) {
					KeyboardPopupHelper.showKeyboard(etPhone2, activity);
					showShortToast(R.string.add_card_01_error5);
					break;
				}

				if (!PhoneUtil.isValidPhoneInput(etPhone2)) {
					KeyboardPopupHelper.showKeyboard(etPhone2, activity);
					showShortToast(R.string.add_card_01_error6);
					break;
				}

				// 判断是否勾选协议
				if (!cbAgree.isChecked()) {
					showShortToast(R.string.plase_check_bindcard_agrement);
					break;
				}

				phone = etPhone2.getText().toString().trim();
				idCardNo = etIdCard2.getText().toString().trim().toUpperCase();
				cvv2 = etCvv2.getText().toString().trim();
				expiryInput = etExpiry.getText().toString().trim();

				// Turns the MM/yy text into yyMM; for example "03/34" splits to {"03","34"} and
				// gives "3403".
				String[] s = expiryInput.split("/");
				expiryYymm = s[1] + s[0];

				verifyMode = "0x002";

				AnimationHelper.slideOut(layoutDetail, TranslateType.Rigth, null);
				AnimationHelper.slideIn(layoutSms, TranslateType.Rigth, new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						step = 3;
					}
				});
				initSmsViews();
			}
			break;
		// Needs a non-empty SMS code; hides the keyboard and submits. Confirm is only enabled once
		// a serial has been received.
		case R.id.last_confirm: // 提交
			if (ObjectUtils.isEmptyText(etSmsCode.getText())) {
				showShortToast(R.string.sms_verify_hint);
				KeyboardPopupHelper.showKeyboard(etSmsCode, activity);
				break;
			}
			inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			addBankCard();
			break;
		// Resend is enabled when the countdown ends or after a failure, and requests a fresh SMS
		// and serial.
		case R.id.ime_sms_verify_btn:// 重新发送验证短信
			bindCardApply();
			break;
		// Reopens the date picker at the month already shown, or at today when the field is empty;
		// a parsed MM/yy always gives day 1. Any exception here is caught and the click does
		// nothing more.
		case R.id.add_card_02_time:
			try {
				String currentDate = etExpiry.getText().toString();
				final Calendar c = Calendar.getInstance();
				if (!ObjectUtils.isEmpty(currentDate)) {
				     c.setTime(expiryFormat.parse(currentDate));
				}
				expiryYear = c.get(Calendar.YEAR);
				expiryMonth = c.get(Calendar.MONTH);
				expiryDay = c.get(Calendar.DAY_OF_MONTH);
				DatePickerDialog datePickerDialog = new DatePickerDialog(this, dateSetListener, expiryYear, expiryMonth, expiryDay);
				datePickerDialog.show();
				// 查找对话框中的 DatePicker
				DatePicker dataPicker = findDatePicker((ViewGroup) datePickerDialog.getWindow().getDecorView());
				 if (dataPicker != null) {
					 // 隐藏日期中的“日”一列
					 ((ViewGroup)((ViewGroup) dataPicker.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
				 }
			} catch(Exception e) {
				
			}
			break;
		case R.id.tv_agreement:
			AgreementH5Activity.startAgreement(activity, AgreementH5Activity.PAY_AGREEMENT);
			break;
		case R.id.tv_jsyh_agreement:
			AgreementH5Activity.startAgreement(activity, AgreementH5Activity.CONSTRUCTION_BANK_AGREEMENT);
			break;
		case R.id.tv_zsyh_agreement:
			AgreementH5Activity.startAgreement(activity, AgreementH5Activity.MERCHANTS_BANK_AGREEMENT);
			break;
		case R.id.tv_zgyh_agreement:
			AgreementH5Activity.startAgreement(activity, AgreementH5Activity.CHINA_BANK_AGREEMENT);
			break;
		case R.id.tv_nyyh_agreement:
			AgreementH5Activity.startAgreement(activity, AgreementH5Activity.AGRICULTURAL_BANK_AGREEMENT);
			break;
		case R.id.tv_hxyh_agreement:
			AgreementH5Activity.startAgreement(activity, AgreementH5Activity.HUAXIA_BANK_AGREEMENT);
			break;
		}
	}
	
	/**
	 * 查找dataPicker  
	 * @param viewGroup
	 * @return
	 */
	private DatePicker findDatePicker(ViewGroup viewGroup) {
		 if (viewGroup != null) {
		   for (int i = 0, j = viewGroup.getChildCount(); i < j; i++) {
		    View child = viewGroup.getChildAt(i);
		    if (child instanceof DatePicker) {
		     return (DatePicker) child;
		    } else if (child instanceof ViewGroup) {
		     DatePicker result = findDatePicker((ViewGroup) child);
		     if (result != null)
		      return result;
		    }
		   }
		 }
		 return null;
	}
		

	@Override
	public void onSuccess(JsonObject response, String methodName) {
		if ("doGetLoginInfo".equals(methodName)) {
			// Old login info is cleared before parsing, so fields missing from this reply do not
			// keep stale values.
			app.constants.clearLoginInfo();
			app.constants.parseLoginInfo(true, response);

			// 查询免密卡
			queryFreeCard();
		} else if ("doQueryFree".equals(methodName)) {
			dismissLoadingDialog();
			app.constants.parseFreeInfo(true, response);
			// 重新设置姓名输入框
			fillRealName();
		}else if ("getCardBin".equals(methodName)) {

			dismissLoadingDialog();

			// Only YXBD "0" allows binding; any other value shows a dialog and leaves the screen
			// on step one.
			if (!"0".equals(response.getString("YXBD"))) {
				CustomDialog.showMessage(AddCardActivity.this, "暂不支持绑定该行银行卡");
				return;
			}

			// 账户充值仅支持储蓄卡
			if (RechargeActivity.class.getSimpleName().equals(returnTo) && !"01".equals(response.getString("YHKZ"))) {
				showShortToast("账户充值仅支持储蓄卡，请添加储蓄卡后再试");
				return;
			}

			// 根据卡的类型设置界面的显示隐藏
			cardType = response.getString("YHKZ"); // 01 00
			tvError.setVisibility(View.GONE);
			bankName = response.getString("SYMC");

			// 去除掉编辑服务器返回的银行名称中的换行符号
			if (bankName.contains("\n")) {
				bankName = bankName.replace("\n", "");
			}

			bankCode = NetworkUtil.findKnownSegment(response.getString("YHID"));

			boundBefore = app.constants.realNameVerified;

			// 有 CJF_SHBH 时，检查银行卡是否支持该业务
			if (!ObjectUtils.isEmpty(cjfShbh) && !"0".equals(response.getString("CJF_SYBZ"))) {
				// 该银行卡不支持该业务，是否继续绑定？
				new CustomDialog(activity).showDoubleButtonWithTitles("", "", "该银行卡不支持该业务，是否继续绑定？", "否", "是", new DoubleButtonListener() {

					@Override
					public void onRightBtnListener() {
						// 滑动动画
						AnimationHelper.slideOut(layoutInput, TranslateType.Rigth, null);

						AnimationHelper.slideIn(layoutDetail, TranslateType.Rigth, new AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								step = 2;
							}
						});

						initCardDetailViews();
					}

					@Override
					public void onLeftBtnListener() {
					}
				});
			} else {
				// 滑动动画
				AnimationHelper.slideOut(layoutInput, TranslateType.Rigth, null);
				AnimationHelper.slideIn(layoutDetail, TranslateType.Rigth, new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						step = 2;
					}
				});

				initCardDetailViews();
			}
		} else if ("bindcardApply".equals(methodName)) {
			// Saves the serial that addBankCard needs and enables confirm. It then resets any
			// earlier countdown before starting a fresh 120 s one, so a resend restarts the lock.
			bindSerial = response.getString("QYLS");
			btnConfirm.setEnabled(true);

			resetResendButton();

			// 启动倒计时
			countdownTimer = new Timer(true);
			countdownTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					Message msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);
				}
			}, 0, 1000);

			KeyboardPopupHelper.showKeyboard(etSmsCode, activity);
		} else if ("addbankcard".equals(methodName)) {
			app.constants.needsRefresh = true;

			PayCombinationActivity.needRefresh = true;

			EducationPayActivity.bindCardResult = 1;

			// A user who was not yet verified becomes verified with the card holder's name,
			// authLevel 2 and the ID number, plus a masked copy with spaces removed.
			if (!app.constants.realNameVerified) {
				app.constants.realNameVerified = true;
				app.constants.realName = holderName;// 持卡人名称
				app.constants.authLevel = 2L;// 实名认证状态
				app.constants.idCardNo = idCardNo;// 身份证号码
				// 设置已实名认证的信息
				app.constants.maskedIdCardNo = CardNumberFormatter.maskPartially(idCardNo.replace(" ", ""));
			}

			// 从我的卡信息过来的绑卡界面
			if (MyCardDetailsActivity.class.getSimpleName().equals(returnTo)) {
				// 我的卡信息界面需要重新加载数据
				MyCardDetailsActivity.needReload = true;
				if (!"1".equals(response.getString("SFXYK"))) {
					MyCardDetailsActivity.freeTransferTip = "";
				}

				FaceVerificationActivity.start(activity, AddCardActivity.class.getSimpleName());

				finish();
			} else if (LCBChangeCardSecondActivity.class.getSimpleName().equals(returnTo)) {
				LCBChangeCardSecondActivity.needRefresh = true;
				finish();
			} // 绑卡成功后跳转到理财通绑定银行卡界面
			else if (DJSProductConfirmActivity.class.getSimpleName().equals(returnTo)) {
				queryLatestBindCard();
			} else {
				FaceVerificationActivity.start(activity, AddCardActivity.class.getSimpleName());
				finish();
			}
		} else if ("doQueryLatestBindBankCard".equals(methodName)) {
			// 查询最后一张绑卡成功
			LastBindBankCardInfoVo bindCardInfo = new LastBindBankCardInfoVo(response);
			LCBTransferInOutResultActivity.returnToFinance = true;
			LCBBindCardActivity.start(activity, bindCardInfo, financeProduct.getLCJG(), financeProduct.getLCSH(), financeProduct.getCPDM());
			finish();
		}
	}

	/**
	 * 理财通产品
	 */
	private FinanceProductVo financeProduct;

	@Override
	public void onFailure(JsonObject response, String methodName) {
		dismissLoadingDialog();
		if (!isFinishing()) {
			CustomDialog.showMessage(activity, response.getString("message"));
		}

		if ("getCardBin".equals(methodName)) {
			tvError.setVisibility(View.VISIBLE);
		} else if ("bindcardApply".equals(methodName) || "addbankcard".equals(methodName)) {
			btnConfirm.setEnabled(false);

			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onResponse(String methodName) {
		showShortToast(R.string.cancel);

		if ("bindcardApply".equals(methodName) || "addbankcard".equals(methodName)) {
			btnConfirm.setEnabled(false);

			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
		}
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
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (step == 1) {
			finish();
		} else if (step == 2) {
			step = 1;
			AnimationHelper.slideOut(layoutDetail, TranslateType.Left, null);
			AnimationHelper.slideIn(layoutInput, TranslateType.Left, new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// 设置等待输入状态
					KeyboardPopupHelper.showKeyboard(etName, activity);
				}
			});
		} else if (step == 3) {
			step = 2;

			AnimationHelper.slideOut(layoutSms, TranslateType.Left, null);
			AnimationHelper.slideIn(layoutDetail, TranslateType.Left, new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// 设置标题
					titleBar.setTitle("添加银行卡");
				}
			});
		}
	}

	/**
	 * Starts with no extras, so all passed-in fields keep their "" defaults.
	 */
	public static void start(Activity activity) {
		activity.startActivity(new Intent(activity, AddCardActivity.class));
	}
	
	/**
	 * Passes only SHBH, which the supported-card list uses when no CJF_SHBH is given.
	 */
	public static void startWithShbh(Activity activity, String shbh) {
		Bundle bundle = new Bundle();
		bundle.putString("SHBH", shbh);
		startWithBundle(activity, bundle);
	}
	
	/**
	 * Shared launcher; the bundle's keys must be the ones setUpViews reads.
	 */
	public static void startWithBundle(Context context, Bundle bundle) {
		Intent intent = new Intent(context, AddCardActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * Passes CJF_SHBH, which turns on the business-support check, plus the merchant code sent
	 * later as CJBH.
	 */
	public static void startWithCjfShbh(Context context, String cjfShbh, String merchantCode) {
		Bundle bundle = new Bundle();
		bundle.putString("CJF_SHBH", cjfShbh);
		// The key "merberCode" must match the key read in setUpViews.
		bundle.putString("merberCode", merchantCode);
		startWithBundle(context, bundle);
	}
	
	/**
	 * Writes the picked month and year as MM/yy; the day is stored but never shown. monthOfYear is
	 * 0-based, so 2 becomes "03" and 10 becomes "11".
	 */
	private OnDateSetListener dateSetListener = new OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, final int dayOfMonth) {
			expiryYear = year;
			String month = "";
			if (monthOfYear < 9) {
				expiryMonth = (monthOfYear + 1);
				month = "0" + expiryMonth;
			} else {
				expiryMonth = (monthOfYear + 1);
				month = String.valueOf(expiryMonth);
			}

			expiryDay = dayOfMonth;
			// substring(2) keeps the digits after the first two of the year, giving the yy part
			// that the step-two submit splits back out.
			String showLogin = month + "/" + String.valueOf(expiryYear).substring(2);
			etExpiry.setText(showLogin);
		}
	};
	
}
