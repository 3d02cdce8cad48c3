/*
 * Collects a card number and password, checks them, encrypts the password with PinCrypto keyed by
 * the card number, and sends a bind request through WalletApi. setUpViews wires the two input
 * fields, their clear icons, the focus icons and the agreement toggle, and onClick routes every
 * tap. The submit tap validates input and calls submitBindCard, which builds the request. The
 * ApiCallback methods show and dismiss the loading dialog, report failures, and on success set the
 * shared needsRefresh flag and close the screen once the user confirms. Agreement acceptance is
 * kept only in the submit button's enabled state.
 */
package com.evvinia.tonglianqianbao.activity.account;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AgreementH5Activity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.BankCardTextWatcher;
import com.evvinia.tonglianqianbao.util.CommonUtils;
import com.dratania.ofa.httpclient.crypto.PinCrypto;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

public class AddShitongCardActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener, ApiCallback {

	private EditText etCardNo, etPassword;
	private Button btnAddCard;
	private ImageView ivCardIcon, ivCardNoClear, ivPwdIcon, ivPwdClear, ivAgreementCheck;
	private LinearLayout layoutAgreement;
	private InputMethodManager inputMethodManager;
	private TextView tvAgreement;
	private AipApplication app;

	/**
	 * Read from the launching intent; "11" changes the hint and title, and an empty value falls
	 * back to "13" when the request is built.
	 */
	private String bindCardType = "";
	public static String BIND_CARD_TYPE_KEY = "bindCardType";
	private static final String TAG = AddShitongCardActivity.class.getSimpleName();
	private WindowManager windowManager;

	@Override
	public void initContentView() {
		setContentViewWithTitlebar(R.layout.activity_add_shitong_card, 3);
	}

	@Override
	public void setUpViews() {
		getTitlebarView().setTitle(R.string.add_shitong_card_title);
		app = (AipApplication) getApplication();
		windowManager = (WindowManager) self().getSystemService(Context.WINDOW_SERVICE);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Requires the launching intent to carry an extras bundle; the card type key may be
		// absent, which leaves the field null.
		bindCardType = getIntent().getExtras().getString(BIND_CARD_TYPE_KEY);
		etCardNo = findViewById(R.id.et_add_shitong_cardNo);
		etPassword = findViewById(R.id.et_add_shitong_card_pwd);
		btnAddCard = findViewById(R.id.btn_add_stcard);
		ivCardIcon = findViewById(R.id.iv_shitong_card_icon);
		ivCardNoClear = findViewById(R.id.iv_cardNo_clear);
		ivPwdIcon = findViewById(R.id.iv_add_shitong_pwd);
		ivPwdClear = findViewById(R.id.iv_pwd_clear);
		ivAgreementCheck = findViewById(R.id.cb_shitong_agreement_img);
		layoutAgreement = findViewById(R.id.cb_shitong_agreement);

		tvAgreement = findViewById(R.id.tv_shitong_agreement);
		// Only "11" changes the texts; any other value keeps the layout's defaults.
		if ("11".equals(bindCardType)) {
			etCardNo.setHint("通联卡卡号");
			getTitlebarView().setTitle("添加通联卡");
		}

		etCardNo.setOnClickListener(this);
		BankCardTextWatcher cardTextWatcher = new BankCardTextWatcher(etCardNo);
		cardTextWatcher.setVisibilityView(ivCardNoClear);
		etCardNo.addTextChangedListener(cardTextWatcher);
		etCardNo.setOnFocusChangeListener(this);
		// A phone-class input type gives a numeric-style keypad while still allowing the spaces
		// the card text watcher works with.
		etCardNo.setInputType(InputType.TYPE_CLASS_PHONE);
		etPassword.setOnFocusChangeListener(this);
		etPassword.setOnClickListener(this);
		// Shows the password clear icon while the field has text and hides it when the field is
		// empty.
		TextWatcher etPasswordWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (ivPwdClear != null) {
					if (s.length() > 0) {
						ivPwdClear.setVisibility(View.VISIBLE);
					} else {
						ivPwdClear.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable etable) {
				// Runs on every edit, moving the cursor to the end and reapplying masking so the
				// password is never shown in plain text.
				Selection.setSelection(etable, etable.length());
				etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
		};
		etPassword.addTextChangedListener(etPasswordWatcher);

		btnAddCard.setOnClickListener(this);
		ivCardNoClear.setOnClickListener(this);
		ivPwdClear.setOnClickListener(this);
		layoutAgreement.setOnClickListener(this);
		tvAgreement.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_cardNo_clear:
			ivCardNoClear.setVisibility(View.GONE);
			etCardNo.setText("");
			break;
		case R.id.iv_pwd_clear:
			ivPwdClear.setVisibility(View.GONE);
			etPassword.setText("");
			break;
		case R.id.cb_shitong_agreement:
			// Each tap flips acceptance, using the button's enabled flag as the only record, so
			// the submit button can be pressed only while the agreement is ticked; the starting
			// state comes from the layout.
			if (btnAddCard.isEnabled()) {
				btnAddCard.setEnabled(false);
				ivAgreementCheck.setImageResource(R.drawable.register_icon_agree_nor);
			} else {
				btnAddCard.setEnabled(true);
				ivAgreementCheck.setImageResource(R.drawable.register_icon_agree_clicked);
			}
			break;
		case R.id.tv_shitong_agreement:
			// Hides the keyboard before the agreement page opens over this screen.
			inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			Intent agreement = new Intent(AddShitongCardActivity.this, AgreementH5Activity.class);
			agreement.putExtra("agreementType", AgreementH5Activity.ALLBUS_AGREEMENT);
			startActivity(agreement);
			break;
		case R.id.btn_add_stcard:
			String cardNo = etCardNo.getText().toString().trim();
			String password = etPassword.getText().toString().trim();
			// Both trimmed values must be non-empty. The 23-character check counts the raw text,
			// spaces included, because spaces are stripped only later in submitBindCard.
			if (!ObjectUtils.isEmpty(cardNo) && !ObjectUtils.isEmpty(password)) {
				if (cardNo.length() != 23) {
					showShortToast(getResources().getString(R.string.shitong_invalid_info_length));
					return;
				}
				submitBindCard(cardNo, password);
			} else {
				showShortToast(getResources().getString(R.string.shitong_invalid_info_null));
			}
			break;
		default:
			break;
		}
	}

	private void submitBindCard(String cardNo, String password) {
		JsonObject reqJson = new JsonObject();
		reqJson.put("YHBH", app.constants.userId);
		// The card field uses the trimmed edit text, while the space-free cardNo below feeds the
		// encryption and the KAMI field.
		reqJson.put("KAHA", CommonUtils.getTrimmedText(etCardNo));
		String KLX = (ObjectUtils.isEmpty(bindCardType) ? "13" : bindCardType);
		reqJson.put("BKLX", KLX);
		// Spaces are removed so the PIN is encrypted against the card number alone.
		cardNo = cardNo.replace(" ", "");
		String kamesKey = "";
		try {
			// Element 0 is the key passed to the keyed API call and element 1 is the encrypted
			// password. On an exception the method returns without sending anything or telling the
			// user.
			String encrypt[] = PinCrypto.encryptPin(password, cardNo);
			kamesKey = encrypt[0];
			password = encrypt[1];
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// Joins a fixed prefix, the encrypted password and the space-free card number with
		// underscores.
		reqJson.put("KAMI", "_CKB2_" + password + "_" + cardNo);
		// The "bindShiTongCard" action id tags the callbacks that this activity receives below.
		WalletApi.invokeKeyedR1006_0002_02(activity, kamesKey, reqJson, new ActionResponseHandler(this, "bindShiTongCard"));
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
	public void onSuccess(JsonObject json, String actionId) {
		// The flag is set before the dialog appears; the activity finishes only when the user taps
		// the dialog's button.
		app.constants.needsRefresh = true;
		new CustomDialog(activity).showSingleButton("", "", "绑卡成功", "确定", new CustomDialog.SingleButtonListener() {

			@Override
			public void onOkListener() {
				AddShitongCardActivity.this.finish();
			}
		});
	}

	@Override
	public void onFailure(JsonObject json, String actionId) {
		// Shows the response's "message" field as returned.
		String message = json.optString("message");
		CustomDialog.showMessage(activity, message);
	}

	@Override
	public void onResponse(String actionId) {
		showToast(R.string.cancel);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Swaps each field's icon between its highlighted and normal image as focus enters or
		// leaves.
		if (v.getId() == R.id.et_add_shitong_cardNo) {
			if (hasFocus) {
				ivCardIcon.setImageResource(R.drawable.stcard_icon_creditcard_clicked);
			} else {
				ivCardIcon.setImageResource(R.drawable.stcard_icon_creditcard_nor);
			}
		} else if (v.getId() == R.id.et_add_shitong_card_pwd) {
			if (hasFocus) {
				ivPwdIcon.setImageResource(R.drawable.stcard_icon_lock_clicked);
			} else {
				ivPwdIcon.setImageResource(R.drawable.stcard_icon_lock_nor);
			}
		}

	}

}
