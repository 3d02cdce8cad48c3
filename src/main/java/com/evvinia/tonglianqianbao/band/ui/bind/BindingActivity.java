/*
 * Drives the band search and binding screen. The single action button starts a search while the
 * presenter reports no device found and asks it to bind once one is found; the skip link tells the
 * presenter and closes the screen. The presenter reports progress through the BindingView methods,
 * each setting the title, tip text, button label and visibility, and the searching animation for
 * one state. onBindSuccess ends the animation and closes the screen.
 */
package com.evvinia.tonglianqianbao.band.ui.bind;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evvinia.bandresourceslibrary.weiget.SearchingView;
import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.band.ui.base.BaseMVPActivity;
import com.evvinia.tonglianqianbao.band.ui.base.BasePresenter;

public class BindingActivity extends BaseMVPActivity implements View.OnClickListener, BindingContract.BindingView {

	private SearchingView searchingView;
	private TextView bindingTitleView;
	private TextView tipView;
	private Button actionButton;

	private TextView skipView;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_binding;
	}

	@Override
	protected void initData() {
		setTopTitle(getString(R.string.title_binding));
	}

	@Override
	protected void initView() {
		bindingTitleView = findView(R.id.binding_text_title);
		tipView = findView(R.id.binding_text_tip);
		searchingView = findView(R.id.bindding_view_searching);
		actionButton = findView(R.id.bindding_btn_search);
		skipView = findView(R.id.bindding_text_skip);

		actionButton.setOnClickListener(this);
		skipView.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected BasePresenter createPresenter(){
		return createBindingPresenter();
	}

	protected BindingContract.BindingPresenter createBindingPresenter(){
		return new BindingContract.BindingPresenter(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The same button serves search and bind, and the presenter's isDeviceFound decides which.
		if (id == R.id.bindding_btn_search) {
			if (!((BindingContract.BindingPresenter) presenter).isDeviceFound()) {
				((BindingContract.BindingPresenter) presenter).startSearch();
			} else {
				((BindingContract.BindingPresenter) presenter).bindDevice();
			}
		} else if (id == R.id.bindding_text_skip) {
			((BindingContract.BindingPresenter) presenter).skipBinding();
			// Closes right after the presenter is told of the skip.
			finish();
		}
	}

	@Override
	public void showBluetoothOff() {
		// Bluetooth off and search failure look alike: the animation stops and the button is
		// relabeled to search again, with only the texts differing.
		searchingView.stopAnimation();
		searchingView.setVisibility(View.VISIBLE);
		actionButton.setVisibility(View.VISIBLE);
		actionButton.setText(getString(R.string.binding_research));
		bindingTitleView.setText(R.string.blue_tooth_not_open);
		tipView.setText(R.string.blue_tooth_not_open_tip);
	}

	@Override
	public void showSearching() {
		// INVISIBLE rather than GONE keeps the button's space, so the layout does not shift while
		// searching.
		actionButton.setVisibility(View.INVISIBLE);
		searchingView.setVisibility(View.VISIBLE);
		searchingView.startAnimation();
		bindingTitleView.setText(R.string.binding_searching);
		tipView.setText(R.string.binding_tip_1);
	}

	@Override
	public void showDeviceName(String name) {
		// The found device's name takes the place of the title text.
		bindingTitleView.setText(name);
		tipView.setText(R.string.binding_tip_3);
	}

	@Override
	public void showSearchFailed() {
		actionButton.setVisibility(View.VISIBLE);
		actionButton.setText(getString(R.string.binding_research));
		searchingView.setVisibility(View.VISIBLE);
		searchingView.stopAnimation();
		bindingTitleView.setText(R.string.binding_search_faild);
		tipView.setText(R.string.binding_tip_2);
	}

	@Override
	public void showConnected() {
		actionButton.setVisibility(View.VISIBLE);
		// Relabels the button to bind for the next click.
		actionButton.setText(getString(R.string.binding_bind));
		bindingTitleView.setText(R.string.binding_connect_succeed);
		tipView.setText(R.string.binding_tip_4);
	}

	@Override
	public void onBindSuccess() {
		// Stops the animation before closing, because showConnected and showDeviceName leave it
		// running as it was.
		searchingView.stopAnimation();
		finish();
	}
}
