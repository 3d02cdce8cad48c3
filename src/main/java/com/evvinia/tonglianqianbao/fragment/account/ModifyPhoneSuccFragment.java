/*
 * Shows the success screen after a phone change: it displays the masked new number, makes that
 * number the cached login username, empties the saved password and clears the app's login info. It
 * then hides the title bar back button, sets blockBack, hides the keyboard, and its confirm button
 * opens LoginActivity in a fresh task.
 */
package com.evvinia.tonglianqianbao.fragment.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.LoginActivity;
import com.evvinia.tonglianqianbao.activity.account.NewPhoneActivity;
import com.evvinia.tonglianqianbao.activity.base.HomeActivity;
import com.evvinia.tonglianqianbao.util.CommonUtils;
import com.evvinia.tonglianqianbao.util.PhoneUtil;
import com.dratania.ofa.base.BaseFragment;
import com.dratania.ofa.utils.CacheUtils;

/**
 * 修改成功界面
 * 
 */
public class ModifyPhoneSuccFragment extends BaseFragment {

	private TextView successHint;

	private Button confirmButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflateContentView(R.layout.frag_modify_phone_succ, null);
	}

	@Override
	public void initData() {

		successHint = (TextView) findView(R.id.tv_succ_phoneno_hint);

		// 显示新手机号
		String phoneHint = getResources().getString(R.string.modify_phone_success_hint);
		// The localized hint is a format template filled with the masked number from the
		// activity's getNewPhone.
		successHint
				.setText(String.format(phoneHint, PhoneUtil.maskPhone(((NewPhoneActivity) getActivity()).getNewPhone())));

		// 更新登录界面默认号码
		CacheUtils.put("username", ((NewPhoneActivity) getActivity()).getNewPhone());
		// The saved password is set to an empty string, so the next login needs it typed again
		// with the new number.
		CommonUtils.setPrefString(getActivity(), "password", "");
		((NewPhoneActivity) getActivity()).getApp().constants.clearLoginInfo();

		//隐藏返回按钮并禁止返回
		((NewPhoneActivity) getActivity()).getTitlebarView().getLeftBtn().setVisibility(View.GONE);
		((NewPhoneActivity) getActivity()).blockBack = true;

		//关闭键盘
		InputMethodManager manager = ((InputMethodManager) getActivity().getSystemService(
				Activity.INPUT_METHOD_SERVICE));
		// toggleSoftInput only toggles, so HIDE_NOT_ALWAYS keeps it to hiding the keyboard that
		// this flow's input opened.
		if (manager.isActive()) {
			manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}

		confirmButton = (Button) findView(R.id.btn_true);
		confirmButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//登录
				Intent intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				// fromActivity carries the simple class name but toActivity the fully qualified
				// one, presumably for LoginActivity to use after login.
				intent.putExtra("fromActivity", NewPhoneActivity.class.getSimpleName());
				intent.putExtra("toActivity", HomeActivity.class.getName());
				// FLAG_ACTIVITY_CLEAR_TASK takes effect only together with NEW_TASK; it wipes the
				// current task so back cannot return to this flow.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			}
		});
	}
}
