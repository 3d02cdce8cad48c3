/*
 * Old-card verification step. On setup it queries the user's bound card, fills the two hint texts
 * from the reply and keeps the BDLS and BDFS values. The next button checks the ID number, the
 * card number and the card phone in that order. It then stores the identity data on the host and
 * sends everything, with the saved bind values, for checking. A successful check opens
 * ModifyPhoneSmsFragment in mode 3 with the card phone and the FSLS value. onSuccess tells the two
 * replies apart by the action tag given to each ActionResponseHandler.
 */
package com.evvinia.tonglianqianbao.fragment.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.NewPhoneActivity;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.util.KeyboardPopupHelper;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.BankCardTextWatcher;
import com.evvinia.tonglianqianbao.util.CommonUtils;
import com.evvinia.tonglianqianbao.util.IdCardValidator;
import com.evvinia.tonglianqianbao.util.PhoneUtil;
import com.dratania.ofa.base.BaseFragment;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

/**
 * 绑定新手机 - 旧卡信息
 */

public class OldCardFragment extends BaseFragment implements ApiCallback {
	private TextView idHintText; // 身份证信息提示语
	private TextView cardHintText; // 银行卡信息提示语
	private EditText idNoInput; // 身份证输入框
	private EditText cardNoInput; // 银行卡输入框
	private EditText cardPhoneInput; // 银行卡预留手机输入框
	private Button nextButton; // 下一步按钮
	private String idNo; // 身份证号
	private String cardNo; // 银行卡号
	private String cardPhone; // 手机号
	/**
	 * Both stay null until the bind-card query succeeds, so a next tap before the reply arrives
	 * passes null to setIdentityInfo and to the check request.
	 */
	private String bindMode; // 在查询绑卡信息成功后获取
	private String bindLimit; // 在查询绑卡信息成功后获取

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflateContentView(R.layout.frag_modify_phone_oldcard, null);
	}

	@Override
	public void initData() {
		idHintText = (TextView) this.findView(R.id.tv_idno_hint);
		cardHintText = (TextView) this.findView(R.id.tv_cardno_hint);
		idNoInput = (EditText) this.findView(R.id.et_idno);
		cardNoInput = (EditText) this.findView(R.id.et_cardno);
		cardPhoneInput = (EditText) this.findView(R.id.et_card_phoneno);
		nextButton = (Button) this.findView(R.id.btn_next);
		// 输入银行卡号每四位分隔一下
		BankCardTextWatcher bankCardTextWatcher = new BankCardTextWatcher(
				cardNoInput);
		cardNoInput.addTextChangedListener(bankCardTextWatcher);
		// nextClickListener is a field initialised when the fragment is constructed, so it is
		// already set by the time initData runs.
		nextButton.setOnClickListener(nextClickListener);

		// The bind-card query is sent on every initData call, and its reply fills the hints and
		// the bind values.
		queryBindCardInfo();
	}

	/**
	 * 查询绑定银行卡信息
	 */
	private void queryBindCardInfo() {
		JsonObject jsonObject = new JsonObject();
		jsonObject.put("YHBH",
				((NewPhoneActivity) getActivity()).getApp().constants.userId);
		// Only the user id is sent; the reply arrives in onSuccess under the tag
		// "doQueryBindBankCardInfo".
		WalletApi.invokeR1006_0004_72(getActivity(), jsonObject,
				new ActionResponseHandler(this, "doQueryBindBankCardInfo"));
	}

	private OnClickListener nextClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// Each check stops at the first failure with a toast and the keyboard on the field at
			// fault, so later fields are not examined.
			idNo = idNoInput.getText().toString();
			if (ObjectUtils.isEmpty(idNo)) {
				KeyboardPopupHelper.showKeyboard(idNoInput, getActivity());
				showShortToast(R.string.add_card_01_error);
				return;
			} else {
				try {
					// IdCardValidator.validate reports a bad number by throwing; any exception is
					// treated as an invalid ID.
					IdCardValidator.validate(idNo);
				} catch (Exception e) {
					KeyboardPopupHelper.showKeyboard(idNoInput, getActivity());
					showShortToast(R.string.account_id_error_hint);
					return;
				}
			}

			if (ObjectUtils.isEmpty(cardNoInput.getText().toString())) {
				showShortToast(R.string.add_card_label_hint_02);
				KeyboardPopupHelper.showKeyboard(cardNoInput, getActivity());
				return;
			}
			// 清除银行卡账号中的空格
			cardNo = CommonUtils.getTrimmedText(cardNoInput);
			// The card number is stored with spaces removed, while the phone is taken as typed.
			cardPhone = cardPhoneInput.getText().toString();
			if (ObjectUtils.isEmpty(cardPhone)) {
				KeyboardPopupHelper.showKeyboard(cardPhoneInput, getActivity());
				showShortToast(R.string.add_card_01_error1);
				return;
			} else if (!PhoneUtil.isValidPhoneInput(cardPhoneInput)) {
				KeyboardPopupHelper.showKeyboard(cardPhoneInput, getActivity());
				showShortToast(R.string.add_card_01_error6);
				return;
			}

			((NewPhoneActivity) getActivity()).setIdentityInfo(idNo, cardNo,
					bindMode, bindLimit);
			// The identity data is stored on the host before the check, so it remains there even
			// if the check fails.
			checkCardInfo(idNo, cardNo, cardPhone);
		}
	};

	/**
	 * 验证账户信息
	 *
	 * @param idNo
	 * @param cardNo
	 * @param cardPhone
	 */
	private void checkCardInfo(String idNo, String cardNo, String cardPhone) {
		JsonObject jsonObject = new JsonObject();
		jsonObject.put("YHBH",
				((NewPhoneActivity) getActivity()).getApp().constants.userId);
		jsonObject.put("SFZH", idNo);
		jsonObject.put("YHKH", cardNo);
		jsonObject.put("SJHM", cardPhone);
		// BDFS and BDLS are sent back exactly as received from the bind-card query.
		jsonObject.put("BDFS", bindMode);
		jsonObject.put("BDLS", bindLimit);

		WalletApi.invokeR1006_0004_73(getActivity(), jsonObject,
				new ActionResponseHandler(this, "doCheckCardInfo"));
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
	public void onSuccess(JsonObject jsonObject, String method) {
		// Replies are routed by action tag, and a tag matching neither branch is ignored.
		if ("doCheckCardInfo".equals(method)) {
			((NewPhoneActivity) getActivity()).switchFragment(
					new ModifyPhoneSmsFragment(3, cardPhone,
							jsonObject.getString("FSLS")), true);
		} else if ("doQueryBindBankCardInfo".equals(method)) {
			// The ID hint fills its format placeholder with XM; the card hint fills two
			// placeholders with YHMC and then YHKH.
			idHintText.setText(String.format(
					getResources().getString(R.string.modify_phone_idno_hint),
					jsonObject.getString("XM")));
			cardHintText.setText(String.format(getResources().getString(
					R.string.modify_phone_cardno_hint), jsonObject
					.getString("YHMC"), jsonObject.getString("YHKH")));
			bindLimit = jsonObject.getString("BDLS");
			bindMode = jsonObject.getString("BDFS");
		}
	}

	@Override
	public void onFailure(JsonObject jsonObject, String method) {
		// A failure of either request shows the server message; if the query fails, the hints stay
		// unfilled and the bind values stay null.
		CustomDialog.showMessage(getActivity(),
				jsonObject.getString("message"));
	}

	@Override
	public void onResponse(String action) {
	}

}
