/*
 * Offers two bank-card routes inside NewPhoneActivity's flow. The first row records verify type 2
 * on the host and swaps in OldCardFragment. The second records type 3 and swaps in
 * NewCardOneFragment. initData finds both rows in the layout inflated by onCreateView and sends
 * their clicks to onClick.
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

public class ModifyCardModeFragment extends BaseFragment implements
		OnClickListener {
	private LinearLayout oldCardModeLayout; // 凭原银行卡信息修改
	private LinearLayout newCardModeLayout; // 凭新银行卡修改

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflateContentView(R.layout.frag_modify_phone_card_mode,
				null);
		return view;
	}

	@Override
	public void initData() {
		// 凭原银行卡修改
		oldCardModeLayout = (LinearLayout) this.findView(R.id.ll_old_card_mode);
		// 凭新银行卡修改
		newCardModeLayout = (LinearLayout) this.findView(R.id.ll_new_card_mode);

		oldCardModeLayout.setOnClickListener(this);
		newCardModeLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		// Dispatches on the clicked view's id. Each branch casts the host to NewPhoneActivity, so
		// a click throws ClassCastException if this fragment is attached to any other activity.
		switch (arg0.getId()) {
		// 凭原银行卡修改
		case R.id.ll_old_card_mode:
			((NewPhoneActivity) getActivity()).setVerifyType(2);
			((NewPhoneActivity) getActivity()).switchFragment(
					new OldCardFragment(), true);
			break;

		// 凭新银行卡修改
		case R.id.ll_new_card_mode:
			((NewPhoneActivity) getActivity()).setVerifyType(3);
			((NewPhoneActivity) getActivity()).switchFragment(
					new NewCardOneFragment(), true);
			break;

		default:
			break;
		}
	}
}
