/*
 * Runs the second step of adding a bank card. initExtra reads the card, holder and recharge
 * details from the launching intent and shows the debit form ("01") or the credit form ("00").
 * onClick validates that form's fields in order and passes them to SMSVerifyActivity. It relies on
 * the type, identityChecked and the edit fields that initExtra sets up. The expiry picker writes
 * month/short-year text into validDateEdit, and the credit path later splits that text and
 * reorders it. The agreement links open AgreementH5Activity pages.
 */
package com.evvinia.tonglianqianbao.activity.account;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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
import com.evvinia.tonglianqianbao.util.KeyboardPopupHelper;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.pay.SMSVerifyActivity;
import com.evvinia.tonglianqianbao.util.CommonUtils;
import com.evvinia.tonglianqianbao.util.IdCardValidator;
import com.evvinia.tonglianqianbao.util.PhoneUtil;
import com.dratania.ofa.activity.BaseActivity;
import com.dratania.ofa.utils.ObjectUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class AddCardNextActivity extends BaseActivity implements View.OnClickListener {
	private ImageView cardLogoImage = null;// 银行logo
	private TextView bankNameView = null;// 银行卡名称
	private TextView tipView = null;// 提示语
	private EditText idCardEdit = null;
	private EditText phoneEdit = null;
	//-----下一步-----
	private Button nextButton = null;

	// ----传入的参数----
	private String type = null;// 卡类型： 01：储蓄卡 00：信用卡
	private String bankName = null;
	private String bankCode = null;
	private String account = null;
	private String bankCard = null;
	private String cardholder = null;// 持卡人姓名
	// -----储蓄卡----
	private LinearLayout idCardLayout = null;// 储蓄卡布局
	// -----信用卡----
	private LinearLayout creditLayout = null;// 信用卡布局
	private EditText cvv2Edit = null;// 安全码
	private EditText validDateEdit = null;// 有效日期
	private EditText creditIdCardEdit = null;// 身份证号
	private EditText creditPhoneEdit = null;// 手机号

	/**
	 * Date last chosen for the expiry field. month is 1-based after onDateSet but 0-based after
	 * onClick reloads it from Calendar, because DatePickerDialog takes a 0-based month.
	 */
	private int year = 0;
	private int month = 0;
	private int day = 0;

	/**
	 * Parses existing expiry text before the picker opens. If parsing throws, the catch in onClick
	 * ends the click without opening the dialog.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("", Locale
			.getDefault());

	private RelativeLayout idCardRow = null;
	private RelativeLayout phoneRow = null;

	/**
	 * When true, both ID paths skip ID validation and the identity rows are hidden. It defaults to
	 * false when the extra is absent.
	 */
	private boolean identityChecked = false;
	//----
	private TextView agreementView;
	private TextView jsyhAgreementView;  //协议(建行)
	private TextView zsyhAgreementView;  //协议(招行)
	private TextView zgyhAgreementView;  //协议(中行)
	private TextView nyyhAgreementView;  //协议(农行)
	private TextView hxyhAgreementView;  //协议(华夏)
	private CheckBox agreeCheckBox;
	//----
	private String toBackActivity = null;

	/**
	 * The five recharge fields below are forwarded unchanged to the SMS step, but only on the
	 * debit path.
	 */
	private String rechargeAmount = null;// 转账金额
	private String rechargeType = null;// 充值类型
	private String payMoney = null;// 将要充值的金额数
	private String rechargeMoney = null;// 充值的金额数
	private String rechargePhone = null;// 充值的手机号码

	// -----选择有效日期回调----
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		// monthOfYear is 0-based, so both branches store monthOfYear + 1 with no leading zero.
		// Picking November 2027 (monthOfYear 10) gives "11/27", and March 2025 gives "3/25".
		// substring(2) keeps the last two digits of a four-digit year. day is stored but never
		// shown.
		public void onDateSet(DatePicker view, int mYear, int monthOfYear,
							  int dayOfMonth) {
			year = mYear;
			String months = "";
			if (monthOfYear < 9) {
				month = monthOfYear + 1;
				months = "" + month;
			} else {
				month = (monthOfYear + 1);
				months = String.valueOf(month);
			}
			day = dayOfMonth;
			// The credit submit path splits this text on "/" and swaps the parts, so "11/27" is
			// sent as "2711".
			validDateEdit.setText(months + "/"
					+ String.valueOf(year).substring(2));
		}
	};

	@Override
	public void initCommon() {
		setContentView2(R.layout.activity_add_card_01, 3);
	}

	@Override
	public void initExtra() {
		getTitlebar().setTitle(R.string.add_card_title);

		// Extras can be absent. In that case every passed-in field stays null and identityChecked
		// stays false.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			type = bundle.getString("type");

			bankName = bundle.getString("bank_name");
			bankCode = bundle.getString("bank_code");
			account = bundle.getString("account");
			bankCard = bundle.getString("bankCard");
			cardholder = bundle.getString("cardholder");

			identityChecked = bundle.getBoolean("isIdentity_checked", false);
			toBackActivity = bundle.getString("toBackActivity");

			rechargeAmount = bundle.getString("rechargeAmount");
			rechargeType = bundle.getString("rechargeType");
			payMoney = bundle.getString("payMoney");
			rechargeMoney = bundle.getString("rechargeMoney");
			rechargePhone = bundle.getString("rechargePhone");
		}
		agreeCheckBox = findViewById(R.id.cb_agree);
		agreementView = findViewById(R.id.tv_agreement);
		agreementView.setOnClickListener(AddCardNextActivity.this);
		//协议(建行)
		jsyhAgreementView = findViewById(R.id.tv_jsyh_agreement);
		jsyhAgreementView.setOnClickListener(AddCardNextActivity.this);
		//协议(招行) 10014
		zsyhAgreementView = findViewById(R.id.tv_zsyh_agreement);
		zsyhAgreementView.setOnClickListener(AddCardNextActivity.this);
		//协议(中行)
		zgyhAgreementView = findViewById(R.id.tv_zgyh_agreement);
		zgyhAgreementView.setOnClickListener(AddCardNextActivity.this);
		//协议(农行)
		nyyhAgreementView = findViewById(R.id.tv_nyyh_agreement);
		nyyhAgreementView.setOnClickListener(AddCardNextActivity.this);
		//协议(华夏)
		hxyhAgreementView = findViewById(R.id.tv_hxyh_agreement);
		hxyhAgreementView.setOnClickListener(AddCardNextActivity.this);
		idCardLayout = findViewById(R.id.add_card_01_001);
		creditLayout = findViewById(R.id.add_card_01_002);

		idCardRow = findViewById(R.id.add_card_01_001_rl_001);
		phoneRow = findViewById(R.id.add_card_01_002_rl_003);
		// Hides one row from each layout, so the user is not asked for identity details that are
		// already verified. onClick skips ID validation under the same flag.
		if (identityChecked) {// 身份证已验证过。
			idCardRow.setVisibility(View.GONE);
			phoneRow.setVisibility(View.GONE);
		}

		cardLogoImage = findViewById(R.id.ime_add_card_01_img_001);
		bankNameView = findViewById(R.id.ime_add_card_01_t_001);
		tipView = findViewById(R.id.ime_add_card_01_t_002);
		nextButton = findViewById(R.id.btn);
		nextButton.setOnClickListener(this);

		// Looks up the logo resource for bankCode. When the map has no entry, a generic
		// unidentified-card drawable is used instead.
		if (AppConstants.BANK_LOGOS.get(bankCode) != null) {
			cardLogoImage.setImageResource(AppConstants.BANK_LOGOS.get(bankCode));
		} else {
			cardLogoImage
					.setImageResource(R.drawable.qcertification_icon_cmblogo_unidentification);
		}

		bankNameView.setText(bankName);
		tipView
				.setText("01".equals(type) ? "" : "");

		if ("".equals(bankCode) || "".equals(bankCode)
				|| "".equals(bankCode)) {
			jsyhAgreementView.setVisibility(View.VISIBLE);
		}
		if ("".equals(bankCode) || "".equals(bankCode)) {
			zsyhAgreementView.setVisibility(View.VISIBLE);
		}
		if ("".equals(bankCode)) {
			zgyhAgreementView.setVisibility(View.VISIBLE);
		}
		if ("".equals(bankCode) || "".equals(bankCode)) {
			nyyhAgreementView.setVisibility(View.VISIBLE);
		}
		if ("".equals(bankCode) || "".equals(bankCode)) {
			hxyhAgreementView.setVisibility(View.VISIBLE);
		}

		idCardEdit = findViewById(R.id.add_card_idcard);
		phoneEdit = findViewById(R.id.add_card_phone);
		// Both phone fields are pre-filled with the device's own number after PhoneUtil normalizes
		// it, so the user usually only has to confirm it.
		phoneEdit.setText(PhoneUtil.normalizePhone(CommonUtils.getLocalPhoneNumber(this)));

		cvv2Edit = findViewById(R.id.add_card_02_cvv2);
		validDateEdit = findViewById(R.id.add_card_02_time);
		creditIdCardEdit = findViewById(R.id.add_card_02_idcard);
		creditPhoneEdit = findViewById(R.id.add_card_02_phone);
		creditPhoneEdit.setText(PhoneUtil.normalizePhone(CommonUtils.getLocalPhoneNumber(this)));

		// Tapping the expiry field opens the month/year picker in onClick.
		validDateEdit.setOnClickListener(this);

		// When identity is already checked, the ID field is hidden, so the keyboard goes to the
		// phone field instead.
		if ("01".equals(type)) {// 原卡类型是储蓄卡
			creditLayout.setVisibility(View.GONE);
			idCardLayout.setVisibility(View.VISIBLE);
			if (identityChecked) {
				KeyboardPopupHelper.showKeyboard(phoneEdit, activity);
			} else {
				KeyboardPopupHelper.showKeyboard(idCardEdit, activity);
			}
		} else if ("00".equals(type)) {// 原卡类型是信用卡
			idCardLayout.setVisibility(View.GONE);
			creditLayout.setVisibility(View.VISIBLE);
			KeyboardPopupHelper.showKeyboard(cvv2Edit, activity);
		}
	}

	@Override
	public void onClick(View view) {
		// Checks stop at the first failure: the keyboard opens on the offending field and a toast
		// explains the problem. Only a fully valid form reaches openActivity.
		if (view.getId() == R.id.btn) {// 下一步
			if ("01".equals(type)) {
				if (!identityChecked) {
					if (ObjectUtils.isEmpty(idCardEdit.getText())) {
						KeyboardPopupHelper.showKeyboard(idCardEdit, activity);
						showShortToast(R.string.add_card_01_error);
						return;
					}

					// IdCardValidator reports an invalid number by throwing, and any exception
					// here counts as an invalid ID.
					try {
						IdCardValidator.validate(idCardEdit.getText()
								.toString());
					} catch (Exception e) {
						KeyboardPopupHelper.showKeyboard(idCardEdit, activity);
						showShortToast(R.string.account_id_error_hint);
						return;
					}
				}
				if (ObjectUtils.isEmpty(phoneEdit.getText())) {
					KeyboardPopupHelper.showKeyboard(phoneEdit, activity);
					showShortToast(R.string.add_card_01_error1);
				} else if(!PhoneUtil.isValidPhoneInput(phoneEdit)){
					KeyboardPopupHelper.showKeyboard(phoneEdit, activity);
					showShortToast(R.string.add_card_01_error6);
				}  else if (!agreeCheckBox.isChecked()) {
					showShortToast(R.string.plase_check_bindcard_agrement);
				} else {
					String agent = phoneEdit.getText().toString().trim();
					// The ID is read even when identityChecked hides its row, so it carries
					// whatever the hidden field holds. Upper-casing normalizes a letter check
					// character.
					String idcard = idCardEdit.getText().toString().trim()
							.toUpperCase();

					Bundle bundle = new Bundle();
					bundle.putString("phone", agent);
					bundle.putString("idcard", idcard);
					bundle.putString("account", account);
					bundle.putString("bankCard", bankCard);
					bundle.putString("cardholder", cardholder);
					bundle.putString("type", "");// 卡类型 01-储蓄卡,00-信用卡
					bundle.putString("toBackActivity", toBackActivity);
					// -----继续转账的参数----
					bundle.putString("rechargeAmount", rechargeAmount);// 转账金额
					bundle.putString("rechargeType", rechargeType);// 充值类型
					bundle.putString("payMoney", payMoney);// 将要充值的金额数
					bundle.putString("rechargeMoney", rechargeMoney);// 充值的金额数
					bundle.putString("rechargePhone", rechargePhone);// 充值的手机号码
					openActivity(SMSVerifyActivity.class, bundle, true);
				}
			} else if("00".equals(type)){
				// Unlike the debit path, the credit path checks the security code and expiry
				// before the identity fields.
				if (ObjectUtils.isEmpty(cvv2Edit.getText())) {
					KeyboardPopupHelper.showKeyboard(cvv2Edit, activity);
					showShortToast(R.string.add_card_01_error2);
				} else if (ObjectUtils.isEmpty(validDateEdit.getText())) {
					showShortToast(R.string.add_card_01_error3);
				} else {
					if (!identityChecked) {
						if (ObjectUtils.isEmpty(creditIdCardEdit.getText())) {
							KeyboardPopupHelper.showKeyboard(creditIdCardEdit, activity);
							showShortToast(R.string.add_card_01_error4);
							return;
						}
						try {
							IdCardValidator.validate(creditIdCardEdit
									.getText().toString());
						} catch (Exception e) {
							KeyboardPopupHelper.showKeyboard(creditIdCardEdit, activity);
							showShortToast(R.string.account_id_error_hint);
							return;
						}
					}
					if (ObjectUtils.isEmpty(creditPhoneEdit.getText())) {
						KeyboardPopupHelper.showKeyboard(creditPhoneEdit, activity);
						showShortToast(R.string.add_card_01_error5);
					} else if(!PhoneUtil.isValidPhoneInput(creditPhoneEdit)){
						KeyboardPopupHelper.showKeyboard(creditPhoneEdit, activity);
						showShortToast(R.string.add_card_01_error6);
					} else if (!agreeCheckBox.isChecked()) {
						showShortToast(R.string.plase_check_bindcard_agrement);
					} else {
						String phone = creditPhoneEdit.getText().toString()
								.trim();
						String idcard = creditIdCardEdit.getText().toString()
								.trim().toUpperCase();
						String cvv2 = cvv2Edit.getText().toString().trim();

						// This expects the picker's month/year text. Text without a slash would
						// leave dates with one element, and dates[1] would throw.
						String[] dates = validDateEdit.getText().toString()
								.trim().split("/");// 月/年，如 04/14
						String date = dates[1] + dates[0];

						Bundle bundle = new Bundle();
						bundle.putString("phone", phone);
						bundle.putString("idcard", idcard);
						bundle.putString("account", account);
						bundle.putString("bankCard", bankCard);
						bundle.putString("cardholder", cardholder);
						bundle.putString("", cvv2);
						bundle.putString("validdate", date);
						bundle.putString("type", "");// 卡类型 01-储蓄卡,00-信用卡
						// No recharge fields are added on this path, unlike the debit bundle.
						bundle.putString("toBackActivity", toBackActivity);
						openActivity(SMSVerifyActivity.class, bundle, true);
					}
				}
			}
		} else if (view.getId() == R.id.add_card_02_time) {// 有效期
			// Any exception while preparing or adjusting the picker is swallowed, so a failure
			// just means no dialog and no message.
			try {
				String val = validDateEdit.getText().toString();

				Calendar calendar = Calendar.getInstance();

				if (!ObjectUtils.isEmpty(val)) {
					calendar.setTime(dateFormat
							.parse(val));
				}

				// Overwrites year/month/day with the parsed value, or today when the field is
				// empty, so the dialog opens on the current selection.
				year = calendar.get(Calendar.YEAR);
				month = calendar.get(Calendar.MONTH);
				day = calendar.get(Calendar.DAY_OF_MONTH);

				DatePickerDialog dialog = new DatePickerDialog(this,
						dateSetListener, year, month, day);
				dialog.show();

				// After show(), the picker is searched for in the dialog's view tree. The code
				// goes two levels into its first child and hides the third child of that group.
				// This depends on the platform's internal picker layout, and a different structure
				// throws into the catch above.
				ViewGroup group = findDatePicker((ViewGroup) dialog.getWindow()
						.getDecorView());
				if (group != null) {
					ViewGroup parentView = (ViewGroup) ((ViewGroup) group
							.getChildAt(0)).getChildAt(0);
					// ---隐藏日期---
					parentView.getChildAt(2).setVisibility(View.GONE);
				}
			} catch (Exception e) {
			}
		} else if (view.getId() == R.id.tv_agreement) {
			// Each agreement link opens its page through AgreementH5Activity, chosen by the
			// matching constant.
			AgreementH5Activity.startAgreement(activity, AgreementH5Activity.PAY_AGREEMENT);
		} else if (view.getId() == R.id.tv_jsyh_agreement) {
			AgreementH5Activity.startAgreement(activity, AgreementH5Activity.CONSTRUCTION_BANK_AGREEMENT);
		} else if (view.getId() == R.id.tv_zsyh_agreement) {
			AgreementH5Activity.startAgreement(activity, AgreementH5Activity.MERCHANTS_BANK_AGREEMENT);
		} else if (view.getId() == R.id.tv_zgyh_agreement) {
			AgreementH5Activity.startAgreement(activity, AgreementH5Activity.CHINA_BANK_AGREEMENT);
		} else if (view.getId() == R.id.tv_nyyh_agreement) {
			AgreementH5Activity.startAgreement(activity, AgreementH5Activity.AGRICULTURAL_BANK_AGREEMENT);
		} else if (view.getId() == R.id.tv_hxyh_agreement) {
			AgreementH5Activity.startAgreement(activity, AgreementH5Activity.HUAXIA_BANK_AGREEMENT);
		}
	}

	/**
	 * Depth-first search that returns the first DatePicker under group. It returns null when group
	 * is null or holds none.
	 */
	private DatePicker findDatePicker(ViewGroup group) {
		if (group != null) {
			for (int i = 0, j = group.getChildCount(); i < j; i++) {
				View child = group.getChildAt(i);
				if (child instanceof DatePicker) {
					return (DatePicker) child;
				} else if (child instanceof ViewGroup) {
					DatePicker result = findDatePicker((ViewGroup) child);
					if (result != null) {
						return result;
					}
				}
			}
		}

		return null;
	}

}
