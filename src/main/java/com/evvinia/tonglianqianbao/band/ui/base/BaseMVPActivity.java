/*
 * Adds a presenter to the base activity: it is built in the last onCreate hook, after views are
 * set up, then onViewReady runs, and onDestroy destroys and drops it.
 */
package com.evvinia.tonglianqianbao.band.ui.base;

import android.app.Activity;

public abstract class BaseMVPActivity<T extends BasePresenter> extends BaseActivity {

	protected T presenter;

	protected abstract T createPresenter();

	@Override
	protected final void initPresenter() {
		presenter = createPresenter();
		onViewReady();
	}

	// method to do something when create MVP objetcs success;;
	protected void onViewReady() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(presenter != null){
			presenter.destroy();
			presenter = null;
		}
	}

	public Activity getActivity(){
		return this;
	}
}
