/*
 * Offers the two ways to verify before binding a new phone, by original number or by bank card.
 * Tapping the original-number row sets the host activity's verify type to 1. It then opens
 * ModifyPhoneSmsFragment in mode 2 with the phone number stored in the app constants. Tapping the
 * card row opens ModifyCardModeFragment without changing the verify type. The host must be a
 * NewPhoneActivity, since getActivity() is cast to it.
 */
package com.evvinia.tonglianqianbao.fragment.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.NewPhoneActivity;
import com.dratania.ofa.base.BaseFragment;

/**
 *
 *
 * 绑定新手机 - 验证选择界面 - 包括凭原手机号码与凭银行卡信息验证
 *
 *
 *
 */

public class ModifyPhoneModeFragment extends BaseFragment implements
		OnClickListener {
	private LinearLayout oldPhoneModeLayout; // 凭原手机号码修改
	private LinearLayout newPhoneModeLayout; // 凭新银行卡修改

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflateContentView(R.layout.frag_modify_phone_mode, null);
	}

	@Override
	public void initData() {
		// The rows are looked up in the layout inflated by onCreateView, so this must run after
		// the view exists; registering this fragment as listener sends both taps to onClick.
		oldPhoneModeLayout = (LinearLayout) this.findView(R.id.ll_old_phone_mode);
		newPhoneModeLayout = (LinearLayout) this.findView(R.id.ll_new_phone_mode);

		oldPhoneModeLayout.setOnClickListener(this);
		newPhoneModeLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		// Only the two row ids lead anywhere; any other id falls to default and does nothing.
		switch (arg0.getId()) {

		// 凭原手机号码修改
		case R.id.ll_old_phone_mode:
			((NewPhoneActivity) getActivity()).setVerifyType(1);
			((NewPhoneActivity) getActivity()).switchFragment(
					new ModifyPhoneSmsFragment(2, ((NewPhoneActivity) getActivity())
							.getApp().constants.phoneNumber), true);
			break;

		case R.id.ll_new_phone_mode:
			((NewPhoneActivity) getActivity()).switchFragment(
					new ModifyCardModeFragment(), true);
			break;

		default:
			break;
		}
	}

}
