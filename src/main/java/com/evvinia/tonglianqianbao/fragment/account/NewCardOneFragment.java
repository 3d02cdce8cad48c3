/*
 * First step of the new-card path. It shows the user's real name, takes a card number and looks up
 * the card's bank before moving on. Tapping next checks the field, strips spaces, stores the
 * number on the host activity and sends the lookup request. The ApiCallback methods receive the
 * reply: onRequestStart and onRequestFinish toggle the loading view, and onSuccess builds
 * NewCardTwoFragment from the response. onFailure shows the server message and leaves the user on
 * this step.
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
import com.evvinia.tonglianqianbao.util.NetworkUtil;
import com.dratania.ofa.base.BaseFragment;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

/**
 *
 *
 * 绑定新手机 - 凭新卡信息 - 第一步
 *
 *
 *
 */

public class NewCardOneFragment extends BaseFragment implements
		OnClickListener, ApiCallback {
	private TextView nameText; // 姓名
	private EditText cardNoInput; // 卡号输入框
	private Button nextButton; // 下一步按钮

	@Override
	public void onRequestStart() {
		showLoading();
	}

	@Override
	public void onRequestFinish() {
		dismissLoading();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflateContentView(R.layout.frag_modify_phone_newcard_one,
				null);
		return view;
	}

	@Override
	public void initData() {
		nameText = (TextView) this.findView(R.id.tv_name);
		cardNoInput = (EditText) this.findView(R.id.et_cardno);
		nextButton = (Button) this.findView(R.id.btn_next);
		nextButton.setOnClickListener(this);

		// 设置真实姓名
		nameText.setText(((NewPhoneActivity) getActivity()).getApp().constants.userName);
		// 设置银行账号的监听器
		BankCardTextWatcher textWatcher = new BankCardTextWatcher(cardNoInput);
		// The watcher works on the displayed text, which is why onClick reads the number through
		// CommonUtils.getTrimmedText instead of using the raw text.
		cardNoInput.addTextChangedListener(textWatcher);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn_next:
			// An empty field shows a hint and reopens the keyboard, then returns before anything
			// is stored on the host or sent.
			if (ObjectUtils.isEmpty(cardNoInput.getText().toString())) {
				showShortToast(R.string.add_card_label_hint_02);
				KeyboardPopupHelper.showKeyboard(cardNoInput, getActivity());
				return;
			}
			// 清除银行卡账号中的空格
			String cardNo = CommonUtils.getTrimmedText(cardNoInput);
			((NewPhoneActivity) getActivity()).setBankCard(cardNo);
			// 根据银行卡号获取银行信息
			queryCardBin(cardNo);
			break;

		default:
			break;
		}
	}

	/**
	 * 根据银行卡号获取银行信息
	 *
	 * @param cardNO
	 */
	private void queryCardBin(String cardNO) {
		// The request carries the user id, the entered card number and the merchant id from the
		// app constants; the reply comes back through the ApiCallback methods of this fragment.
		JsonObject param = new JsonObject();
		param.put("YHBH", ((NewPhoneActivity) getActivity()).getApp().constants.userId);
		param.put("YHKH", cardNO);
		param.put("SHBH", ((NewPhoneActivity) getActivity()).getApp().constants.merchantId);

		WalletApi.invokeR1000_0000_15(getActivity(), param, new ActionResponseHandler(this,"getCardBin"));
	}

	@Override
	public void onSuccess(JsonObject response, String serviceurl) {

		String cardType = response.getString("YHKZ");// 银行卡种类
		String bankName = response.getString("SYMC");// 银行名称
		// Line breaks are dropped from the bank name before it is shown in the next step, so
		// "X\nY" becomes "XY".
		if(bankName.contains("\n")){
			bankName = bankName.replace("\n", "");
		}
		// NewCardTwoFragment takes the processed bank id, the bank name and the card type, in that
		// order.
		String bankNo = NetworkUtil.findKnownSegment(response.getString("YHID"));
		((NewPhoneActivity) getActivity()).switchFragment(new NewCardTwoFragment(bankNo,
				bankName, cardType), true);
	}

	@Override
	public void onFailure(JsonObject error, String action) {
		// Any failed lookup shows the server's message field in a dialog; nothing is switched, so
		// the user can edit and retry.
		CustomDialog.showMessage(getActivity(),
				error.getString("message"));
	}

	@Override
	public void onResponse(String action) {
	}

}
