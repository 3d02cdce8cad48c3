/*
 * Turns five rows of the mine layout into links to the user profile, card records, recharge,
 * unfinished orders and service description screens. All of the wiring goes through link, and the
 * fragment keeps no state.
 */
package com.evvinia.tonglianqianbao.band.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.band.ui.base.BaseFragment;
import com.evvinia.tonglianqianbao.band.ui.card.CardAppRecordActivity;
import com.evvinia.tonglianqianbao.band.ui.card.RechargeCardActivity;
import com.evvinia.tonglianqianbao.band.ui.card.ServiceDescActivity;
import com.evvinia.tonglianqianbao.band.ui.card.UnFinishOrderActivity;
import com.evvinia.tonglianqianbao.band.ui.user.UserDetailActivity;

/**
 * The "mine" tab: the user's profile and the band's transit card (records, recharge, unfinished
 * orders, service description).
 */
public class MineFragment extends BaseFragment {

	@Override
	protected int getLayoutId() {
		return R.layout.band_fragment_mine;
	}

	@Override
	protected void initView(View root) {
		link(root, R.id.band_mine_text_user, UserDetailActivity.class);
		link(root, R.id.band_mine_text_records, CardAppRecordActivity.class);
		link(root, R.id.band_mine_text_recharge, RechargeCardActivity.class);
		link(root, R.id.band_mine_text_orders, UnFinishOrderActivity.class);
		link(root, R.id.band_mine_text_desc, ServiceDescActivity.class);
	}

	/**
	 * screen is final so the anonymous listener can capture it. Each click starts that activity
	 * from the hosting activity; an id missing from the layout makes findViewById return null.
	 */
	private void link(View root, int id, final Class<? extends Activity> screen) {
		root.findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), screen));
			}
		});
	}
}
