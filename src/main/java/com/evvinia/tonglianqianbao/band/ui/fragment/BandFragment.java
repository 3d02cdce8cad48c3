/*
 * Shows the bind layout and opens BindingActivity when its one button is tapped; nothing is kept
 * between clicks.
 */
package com.evvinia.tonglianqianbao.band.ui.fragment;

import android.content.Intent;
import android.view.View;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.band.ui.base.BaseFragment;
import com.evvinia.tonglianqianbao.band.ui.bind.BindingActivity;

/**
 * The band tab while no band is bound: offers binding one.
 */
public class BandFragment extends BaseFragment {

	@Override
	protected int getLayoutId() {
		return R.layout.band_fragment_bind;
	}

	@Override
	protected void initView(View root) {
		// The button must be in band_fragment_bind, or findViewById returns null here.
		root.findViewById(R.id.band_bind_btn_bind).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), BindingActivity.class));
			}
		});
	}
}
