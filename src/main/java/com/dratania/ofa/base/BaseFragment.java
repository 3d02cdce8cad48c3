/*
 * Base fragment that forwards view-state switching to a VisibilityManager, shows or hides a
 * loading dialog as states change, and inflates content with an optional titlebar. When the host
 * activity is created, it registers itself as the manager's listener, takes a loading dialog from
 * the application or its own factory, and then runs the Initializable hooks. Content must be
 * inflated through inflateContentView or obtainContentView2 before findView or getTitlebarView is
 * used, since both throw IllegalStateException otherwise.
 */
package com.dratania.ofa.base;

import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.dratania.ofa.application.BaseApplication;
import com.dratania.ofa.application.CrashDialogProvider;
import com.dratania.ofa.ui.LoadingDialog;
import com.dratania.ofa.ui.TitlebarView;
import com.dratania.ofa.visibility.ContentInflater;
import com.dratania.ofa.visibility.ViewSwitcher2;
import com.dratania.ofa.visibility.VisibilityManager;


public abstract class BaseFragment extends Fragment implements VisibilityManager.VisibilityListener, ViewSwitcher2, Initializable {

	/**
	 * Holds the view groups for each state key; the add and switch methods below delegate here and
	 * return this, so calls can be chained.
	 */
	private VisibilityManager	viewHelper	= new VisibilityManager();
	private Dialog				loadingDialog;
	private View				titlebarView;
	private View				contentView;
	protected Application		application;

	/**
	 * Casts the host activity's application, turning a ClassCastException for a
	 * non-BaseApplication host into IllegalStateException.
	 */
	public BaseApplication getBaseApplication() {
		try {
			return (BaseApplication) getActivity().getApplication();
		} catch (ClassCastException cce) {
			throw new IllegalStateException("Please use BocopApplication !!");
		}
	}

	@Override
	public ViewSwitcher2 addVisible(int p_state, View... p_views) {
		viewHelper.addVisible(p_state, p_views);
		return this;
	}

	@Override
	public ViewSwitcher2 addInvisible(int p_state, View... p_views) {
		viewHelper.addInvisible(p_state, p_views);
		return this;
	}

	@Override
	public ViewSwitcher2 addGone(int p_state, View... p_views) {
		viewHelper.addGone(p_state, p_views);
		return this;
	}

	@Override
	public void switchToKey(int p_state) {
		viewHelper.switchToKey(p_state);
	}

	@Override
	public void switchTo(int state, Object data) {
		viewHelper.switchTo(state, data);
	}

	@Override
	public int getCurrentKey() {
		return viewHelper.getCurrentKey();
	}

	@Override
	public void onVisibilityChanged(int p_state, int p_orientation, Object data) {
		// Called by viewHelper once setListener has run; this one orientation value shows the
		// loading dialog and every other value dismisses it.
		if (p_orientation == -2147483647) {
			showLoading();
		} else
			dismissLoading();
	}

	/**
	 * The toast helpers all go through getActivity(), so call them only while the fragment is
	 * attached.
	 */
	public void showShortToast(String message) {
		showToast(message, Toast.LENGTH_SHORT);
	}

	public void showShortToast(int resId) {
		showShortToast(getActivity().getString(resId));
	}

	public void showLongToast(String message) {
		showToast(message, Toast.LENGTH_LONG);
	}

	public void showLongToast(int resId) {
		showLongToast(getActivity().getString(resId));
	}

	public void showToast(String message, int duration) {
		Toast.makeText(getActivity(), message, duration).show();
	}

	public void showToast(int resId, int duration) {
		Toast.makeText(getActivity(), resId, duration).show();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		viewHelper.setListener(this);
		application = getActivity().getApplication();
		// The first match wins: a non-null dialog held by the application, then a crash dialog
		// from a CrashDialogProvider, then createLoadingDialog().
		if (application instanceof BaseApplication && ((BaseApplication) application).dialog != null) {
			loadingDialog = ((BaseApplication) application).dialog;
		} else if (application instanceof CrashDialogProvider) {
			loadingDialog = ((CrashDialogProvider) application).createCrashDialog(getActivity());
		} else {
			loadingDialog = createLoadingDialog();
		}
		// Runs last, so the hooks already see the listener, the application and the dialog set.
		init();
	}

	/**
	 * The hooks run in the order data, views, events, listeners.
	 */
	private void init() {
		initData();
		initViews();
		initEvents();
		initListeners();
	}

	@Override
	public void initViews() {
	};

	@Override
	public void initListeners() {
	};

	@Override
	public void initEvents() {
	};

	public void showLoading() {
		// Does nothing while a dialog is already showing; for a CrashDialogProvider application, a
		// fresh dialog replaces the old one on each show.
		if (loadingDialog == null || !loadingDialog.isShowing()) {
			if (application instanceof CrashDialogProvider) {
				loadingDialog = ((CrashDialogProvider) application).createCrashDialog(getActivity());
			}
			loadingDialog.show();
			// Window attributes are changed after show(); a dimAmount of 0 with FLAG_DIM_BEHIND
			// leaves the background undimmed.
			WindowManager.LayoutParams params = loadingDialog.getWindow().getAttributes();
			params.dimAmount = 0f;
			loadingDialog.getWindow().setAttributes(params);
			loadingDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
	}

	public void dismissLoading() {
		if (loadingDialog != null)
			loadingDialog.dismiss();
	}

	public Dialog getLoadingDialog() {
		return loadingDialog;
	}

	public static final int	FLAG_TITLEBAR		= 1;

	/**
	 * The value 3 includes bit 1, so (3 & FLAG_TITLEBAR) != 0 and the dialog style also gets a
	 * titlebar.
	 */
	public static final int	FLAG_DIALOG_STYLE	= 3;

	public View inflateContentView(int layoutId, ViewGroup container) {
		// Passes flags 0, so no titlebar view is created.
		return obtainContentView2(layoutId, container, 0);
	}

	public View obtainContentView2(int layoutId, ViewGroup container, int flags) {
		ContentInflater ci = new ContentInflater(getActivity());

		// A titlebar is created only when the FLAG_TITLEBAR bit is set, while the full flags go on
		// to ContentInflater.
		contentView = ci.inflate(layoutId, (flags & FLAG_TITLEBAR) != 0 ? createTitlebarView() : null, flags);
		// Looked up by ContentInflater.TITLEBAR_ID; it is null when the inflated tree has no such
		// view, which makes getTitlebarView throw.
		titlebarView = ((TitlebarView) contentView.findViewById(ContentInflater.TITLEBAR_ID));
		return contentView;
	}

	/**
	 * Override to supply a different titlebar view.
	 */
	protected View createTitlebarView() {
		return new TitlebarView(getActivity());
	}

	public TitlebarView getTitlebarView() {
		if (titlebarView == null) {
			throw new IllegalStateException(
					"please use obtainContentView(int layoutId, ViewGroup container,int flag) method to create a with titlebar contentview!");
		}
		return ((TitlebarView) titlebarView);
	}

	public View findView(int id) {
		if (contentView == null) {
			throw new IllegalStateException("please use obtainContentView method to create contentview!");
		}
		return contentView.findViewById(id);
	}

	public Class<? extends View> getTitlebarClass() {
		return TitlebarView.class;
	}

	/**
	 * The fallback dialog when the application supplies none.
	 */
	public Dialog createLoadingDialog() {
		return new LoadingDialog(getActivity());
	}

}
