package com.evvinia.tonglianqianbao.band.ui.base;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the band main screen's tabs: inflates getLayoutId() and hands the view to initView().
 */
public abstract class BaseFragment extends Fragment {

	protected abstract int getLayoutId();

	protected abstract void initView(View root);

	/** Whether the main screen shows its top view while this tab is on. */
	public boolean isTopViewVisible() {
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(getLayoutId(), container, false);
		initView(root);
		return root;
	}
}
