/*
 * Serves as the base for the app's activities. onCreate, which subclasses cannot override,
 * inflates a shared frame and fills its top bar, content and bottom bar slots from the layout ids
 * the subclass returns. It then calls the hooks in a fixed order: preInit, onTopbarInflated,
 * initData, onContentInflated, initView and initPresenter. The default top bar binds the title,
 * left and right views to fields that the helpers use, while a custom top bar leaves those fields
 * null. It also owns one lazily created loading dialog and offers toast and navigation shortcuts.
 */
package com.evvinia.tonglianqianbao.band.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvinia.bandresourceslibrary.weiget.LoadingDialog;
import com.evvinia.tonglianqianbao.R;

public abstract class BaseActivity extends Activity {

	protected TextView titleView;
	protected TextView leftText;
	protected TextView rightText;
	protected ImageView leftIcon;
	protected ImageView rightIcon;
	protected View topView;

	private View topbarView;
	private View contentView;
	private View bottomBarView;

	private LoadingDialog loadingDialog;

	protected abstract int getLayoutId();

	/**
	 * Unchecked cast whose return type is inferred from the assignment target, so a wrong view
	 * type fails with ClassCastException at the caller's assignment.
	 */
	public <T extends View> T findView(int id) {
		return (T) findViewById(id);
	}

	/**
	 * -1 selects the built-in top bar, a positive layout id inflates a custom one, and 0 leaves
	 * the top bar slot empty.
	 */
	protected int getTopbarLayoutId() {
		return -1;
	}

	/**
	 * Only a positive id inflates a bottom bar, so the default -1 means none.
	 */
	protected int getBottomBarLayoutId() {
		return -1;
	}

	protected void onTopbarInflated() {

	}

	protected void onContentInflated() {

	}

	/**
	 * Uses rightIcon and rightText, which are assigned only when the default top bar is inflated,
	 * so call it from initData or later and only with that top bar.
	 */
	public void setTopbarClickListener(View.OnClickListener listener) {
		rightIcon.setOnClickListener(listener);
		rightText.setOnClickListener(listener);
	}

	protected void initPresenter() {

	}

	/**
	 * Unlike the right-item helpers, this skips the update when titleView is null, as it is with a
	 * custom top bar.
	 */
	public void setTopTitle(String title) {
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	/**
	 * Uses GONE rather than INVISIBLE, so a hidden top view frees its space.
	 */
	public void setTopViewVisible(boolean visible){
		topView.setVisibility(visible? View.VISIBLE:View.GONE);
	}

	protected void initView() {

	}

	protected void preInit() {

	}


	protected abstract void initData();

	/**
	 * Text and icon share the right slot, so showing the text hides the icon.
	 */
	public void showRightText(CharSequence text) {
		rightText.setText(text);
		rightText.setVisibility(View.VISIBLE);
		rightIcon.setVisibility(View.GONE);
	}

	public void setRightTextVisible(boolean visible) {
		if (visible) {
			rightText.setVisibility(View.VISIBLE);
		} else {
			rightText.setVisibility(View.GONE);
		}
	}

	public void hideRightItems() {
		rightText.setVisibility(View.GONE);
		rightIcon.setVisibility(View.GONE);
	}

	/**
	 * The dialog is created on first use and reused afterwards, so later calls only change its
	 * message.
	 */
	public void showLoading(String message){
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this,
					R.style.loadingDialog, false);
		}
		loadingDialog.showMessage(message, false);
	}

	public void showDefaultLoading(){
		showLoading(getString(R.string.text_loading));
	}

	/**
	 * Does nothing when no dialog was created or it is already hidden.
	 */
	public void dismissLoading(){
		if(loadingDialog != null && loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
	}

	public void showToast(String msg){
		Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
	}

	public void goTo(Class<? extends Activity> activity) {
		Intent intent = new Intent(this, activity);
		startActivity(intent);
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base);

		preInit();

		int topbarId = getTopbarLayoutId();
		int conentId = getLayoutId();
		int bottombarId = getBottomBarLayoutId();
		LayoutInflater inflater = getLayoutInflater();

		// These fields back setTopTitle, showRightText, hideRightItems and setTopViewVisible.
		if (topbarId < 0) {
			topbarView = inflater.inflate(R.layout.topbar_base,
					(ViewGroup) findViewById(R.id.activity_base_topbar));
			leftIcon = findView(R.id.topbar_left);
			rightIcon = findView(R.id.topbar_right);
			titleView = findView(R.id.topbar_title);
			leftText = findView(R.id.topbar_lefttext);
			rightText = findView(R.id.topbar_righttext);
			topView = findView(R.id.activity_view_topz);
			// The left icon acts as a back button by finishing the activity.
			leftIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		} else if (topbarId > 0) {
			topbarView = inflater.inflate(topbarId,
					(ViewGroup) findViewById(R.id.activity_base_topbar));
		}

		if (conentId > 0) {
			contentView = inflater.inflate(conentId,
					(ViewGroup) findViewById(R.id.activity_base_content));
		}

		if (bottombarId > 0) {
			bottomBarView = inflater.inflate(bottombarId,
					(ViewGroup) findViewById(R.id.activity_base_bottombar));
		}

		// initData runs before initView, so data prepared there is ready when views are wired;
		// initPresenter runs last, after all views exist.
		onTopbarInflated();
		initData();

		onContentInflated();
		initView();

		initPresenter();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses an open dialog so it does not outlive the activity.
		if(loadingDialog != null){
			loadingDialog.dismiss();
		}
	}
}
