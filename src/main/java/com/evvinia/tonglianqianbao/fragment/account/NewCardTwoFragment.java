/*
 * Second step of the new-card route: shows the bank logo, name and card type passed in from
 * NewCardOneFragment and takes the phone number reserved with that card. A valid number leads
 * straight to ModifyPhoneSmsFragment in mode 4 with that number. This screen makes no request of
 * its own.
 */
package com.evvinia.tonglianqianbao.fragment.account;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.NewPhoneActivity;
import com.evvinia.tonglianqianbao.util.KeyboardPopupHelper;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.util.PhoneUtil;
import com.dratania.ofa.base.BaseFragment;
import com.dratania.ofa.utils.ObjectUtils;

/**
 *
 *
 * 绑定新手机 - 凭新卡信息 - 第二步
 *
 *
 *
 */

public class NewCardTwoFragment extends BaseFragment {
	private ImageView bankIcon; // 银行图标
	private TextView bankNameText; // 银行名称
	private TextView cardTypeText; // 卡类型
	private EditText phoneInput; // 预留手机号
	private Button nextButton; // 下一步按钮
	/**
	 * Defaults to empty strings, so the no-argument constructor still gives initData non-null
	 * values to look up and display.
	 */
	private String bankCode = ""; // 银行代码
	private String bankName = ""; // 银行名称
	private String cardType = ""; // 卡类型

	public NewCardTwoFragment() {
	};

	/**
	 * The three values live only in fields, not in the fragment's arguments. A fragment re-created
	 * through the no-argument constructor therefore shows the empty defaults. The lint check for
	 * this constructor is suppressed.
	 */
	@SuppressLint("ValidFragment")
	public NewCardTwoFragment(String bankCode, String bankName, String cardType) {
		this.bankCode = bankCode;
		this.bankName = bankName;
		this.cardType = cardType;
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflateContentView(R.layout.frag_modify_phone_newcard_two,
				null);
		return view;
	}

	@Override
	public void initData() {
		bankIcon = (ImageView) this.findView(R.id.iv_bank_icon);
		bankNameText = (TextView) this.findView(R.id.tv_bank_name);
		cardTypeText = (TextView) this.findView(R.id.tv_card_type);
		phoneInput = (EditText) this.findView(R.id.et_phoneno);
		nextButton = (Button) this.findView(R.id.btn_next);
		nextButton.setOnClickListener(nextClickListener);

		// 设置银行图标
		if (AppConstants.bankLogoResMap.get(bankCode) != null) {
			bankIcon.setImageResource(AppConstants.bankLogoResMap.get(bankCode));
		} else {
			bankIcon.setImageResource(R.drawable.qcertification_icon_cmblogo_unidentification);
		}
		// 设置银行名称
		bankNameText.setText(bankName);
		// 设置卡类型
		cardTypeText.setText(AppConstants.getCardTypeName(cardType));

	}

	/**
	 * The listener is built with the fragment but reads phoneInput only at click time, after
	 * initData has assigned it. Checks stop at the first failure: empty input shows error1, and
	 * input rejected by PhoneUtil.isValidPhoneInput shows error6. Both failures reopen the
	 * keyboard on the phone field.
	 */
	private OnClickListener nextClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			String phoneNum = phoneInput.getText().toString();
			if (ObjectUtils.isEmpty(phoneNum)) {
				KeyboardPopupHelper.showKeyboard(phoneInput, getActivity());
				showShortToast(R.string.add_card_01_error1);
				return;
			} else if (!PhoneUtil.isValidPhoneInput(phoneInput)) {
				KeyboardPopupHelper.showKeyboard(phoneInput, getActivity());
				showShortToast(R.string.add_card_01_error6);
				return;
			}
			((NewPhoneActivity) getActivity()).switchFragment(
					new ModifyPhoneSmsFragment(4, phoneNum), true);
		}
	};
}
