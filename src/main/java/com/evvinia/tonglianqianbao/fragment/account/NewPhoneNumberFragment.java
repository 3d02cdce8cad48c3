/*
 * Collects the new phone number, checks it locally and asks the server to send an SMS code to it.
 * On success it opens ModifyPhoneSmsFragment in mode 1 with the number and the FSLS value from the
 * reply. The phoneNumber field carries the entered text from onClick to onSuccess, so the number
 * shown in the next step is the one last submitted. Loading is shown around the request through
 * the ApiCallback start and finish hooks.
 */
package com.evvinia.tonglianqianbao.fragment.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.NewPhoneActivity;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.util.KeyboardPopupHelper;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.dratania.ofa.base.BaseFragment;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

/**
 *
 *
 * 绑定新手机 - 输入新手机号码
 *
 *
 *
 */

public class NewPhoneNumberFragment extends BaseFragment implements
		OnClickListener, ApiCallback {
	private EditText phoneInput; // 新手机号输入框
	private Button nextButton; // 下一步
	private String phoneNumber = ""; // 手机号

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflateContentView(R.layout.frag_modify_phone_newno, null);
	}

	@Override
	public void initData() {
		phoneInput = (EditText) this.findView(R.id.et_phoneno);
		nextButton = (Button) this.findView(R.id.btn_next);
		nextButton.setOnClickListener(this);
		// The keyboard opens on the number field as soon as the view is set up.
		KeyboardPopupHelper.showKeyboard(phoneInput, getActivity());
	}

	@Override
	public void onClick(View arg0) {
		// onClick does not check the view id; only the next button has this listener, so every
		// click counts as next.
		phoneNumber = phoneInput.getText().toString();
		if (ObjectUtils.isEmpty(phoneNumber)) {
			showShortToast("请填写新手机号");
		} else if (phoneNumber.startsWith("1") && phoneNumber.length() == 11) {
			// A number equal to the current one, compared ignoring case, is rejected and the
			// keyboard reopens, so no request is sent.
			if (phoneNumber.equalsIgnoreCase(((NewPhoneActivity) getActivity())
					.getApp().constants.phoneNumber)) {
				showShortToast("新手机号码和原手机是相同的号码，请修改");
				KeyboardPopupHelper.showKeyboard(phoneInput, getActivity());
			} else {
				requestSmsCode();
			}

		} else {
			showShortToast("请输入有效的手机号码");
		}
	}

	/**
	 * 获取验证码
	 */
	private void requestSmsCode() {
		showLoading();
		JsonObject jsonObject = new JsonObject();
		jsonObject.put("YHBH",
				((NewPhoneActivity) getActivity()).getApp().constants.userId);
		// DXLX and DXZL are sent as fixed values; only the user id and the entered number vary
		// between calls.
		jsonObject.put("DXLX", "qb6");
		jsonObject.put("SJHM", phoneNumber);
		jsonObject.put("DXZL", "0");
		WalletApi.invokeR1006_0004_82(getActivity(), jsonObject,
				new ActionResponseHandler(this, "sendsmsNewno"));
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
	public void onSuccess(JsonObject response, String action) {
		// Only the exact string "0" in SFZC lets the flow continue; any other value shows the
		// already-registered message and stays on this step.
		if (!"0".equals(response.getString("SFZC"))) {
			CustomDialog.showMessage(getActivity(), "该手机号已经注册，请更换");
		} else {
			((NewPhoneActivity) getActivity()).switchFragment(
					new ModifyPhoneSmsFragment(1, phoneNumber,
							response.getString("FSLS")), true);
		}
	}

	@Override
	public void onFailure(JsonObject error, String action) {
		// A failed request shows the server's message in a dialog and leaves the entered number in
		// place for another try.
		CustomDialog.showMessage(getActivity(),
				error.getString("message"));

	}

	@Override
	public void onResponse(String action) {
	}

}
