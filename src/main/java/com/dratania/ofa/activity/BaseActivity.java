/*
 * Base for the app's screens. onCreate registers a receiver that finishes the activity on a
 * package-scoped "finish_activity" broadcast, chooses the loading dialog, then runs init, which
 * calls handleIntent, initCommon, initExtra and then the data, listener and view hooks in that
 * order. onDestroy dismisses the dialog and unregisters the receiver. Layout helpers wrap a
 * content view, with an optional titlebar, through ContentInflater. Resume and pause are reported
 * to MobclickAgent, and each resume re-shows the application's crash dialog when autoCheck is
 * true.
 */
package com.dratania.ofa.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.dratania.ofa.application.CrashDialogProvider;
import com.dratania.ofa.application.BaseApplication;
import com.dratania.ofa.ui.LoadingDialog;
import com.dratania.ofa.ui.TitlebarView;
import com.dratania.ofa.visibility.ContentInflater;
import com.dratania.ofa.visibility.VisibilityManager;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends FragmentActivity implements ActivityCallback,
		VisibilityManager.VisibilityListener {
	private VisibilityManager activityHelper = new VisibilityManager();
	private View titlebar;
	protected boolean autoCheck = true;
	protected Activity activity;
	protected Application application;
	private Dialog loadingDialog;
	/**
	 * Finishes this activity on any broadcast matching createFinishFilter, so one broadcast closes
	 * every BaseActivity that is still registered; exceptions from finish are only printed.
	 */
	protected BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent i) {
			try {
				BaseActivity.this.finish();
				Log.i("finishApp", "receive finish activity");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * The hooks run in this fixed order, so the saved state and the launching intent reach
	 * handleIntent before any data, listener or view hook runs, and views are built last.
	 */
	private void init(Bundle savedInstanceState) {
		handleIntent(savedInstanceState, getIntent());
		initCommon();
		initExtra();
		onInitData();
		onInitListener();
		onInitView();
	}

	/**
	 * Matches only the action "finish_activity" carrying a category equal to this app's package
	 * name; the priority only affects ordered broadcasts.
	 */
	private IntentFilter createFinishFilter() {
		IntentFilter finishFilter = new IntentFilter();
		String category = getPackageName();
		finishFilter.addCategory(category);
		finishFilter.addAction("finish_activity");
		finishFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		return finishFilter;

	}

	public void handleIntent(Bundle savedInstanceState, Intent intent) {}

	/**
	 * 跳转Activity
	 * @param clazz
	 */
	protected void openActivity(final Class<?> clazz) {
		openActivity(clazz, false);
	}

	/**
	 * Like the two-argument overload, this posts to the UI thread, so callers on background
	 * threads can use it; a null bundle adds no extras, and finish() runs only after
	 * startActivity.
	 */
	protected void openActivity(final Class<?> clazz, Bundle bundle,
			final boolean isFinish) {
		final Bundle extra = bundle;
		final BaseActivity base = this;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setClass(base, clazz);
				if (extra != null) {
					intent.putExtras(extra);
				}
				startActivity(intent);
				if (isFinish) {
					finish();
				}
			}
		});
	}

	/**
	 * 跳转Activity
	 * @param clazz
	 * @param isFinish
	 */
	protected void openActivity(final Class<?> clazz, final boolean isFinish) {
		final BaseActivity base = this;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setClass(base, clazz);
				startActivity(intent);
				if (isFinish) {
					finish();
				}
			}
		});
	}
	
	/**
	 * 显示Toast
	 * @param str
	 */
	public void showToast(String str, int length) {
		Toast.makeText(this, str, length).show();
	}
	
	/**
	 * 设置内容视图，可附加标题栏
	 * @param layoutId 自定义视图ID
	 * @param flag 标题栏配置
	 */
	public void setContentView2(int layoutId, int flag) {
		LayoutInflater inflater = getLayoutInflater();
		// Inflated with a null parent, so the root's layout_ attributes are not applied here; the
		// bare view goes to setContentView3.
		final View contentView = inflater.inflate(layoutId, null, false);
		setContentView3(contentView, flag);
	}

	/**
	 * 设置内容视图，flag最低位为1时附加标题栏
	 * @param contentView 自定义视图
	 * @param flag 标题栏配置
	 */
	public void setContentView3(View contentView, int flag) {
		ContentInflater layout = new ContentInflater(this);
		// Only bit 0 decides whether a titlebar is created, while the whole flag still reaches
		// ContentInflater; for example, flag 3 creates a titlebar and passes 3, and flag 2 passes
		// no titlebar and 2.
		View titlebar = (flag & 1) != 0 ? createTitlebar() : null;
		View wrapper = layout.inflate(contentView, titlebar, flag);
		setContentView(wrapper);
	}


	/**
	 * 显示Toast(短)
	 * @param resId
	 */
	public void showShortToast(int resId) {
		showShortToast(getString(resId));
	}

	/**
	 * 显示Toast（长）
	 * @param resId
	 */
	public void showLongToast(int resId) {
		showLongToast(getString(resId));
	}

	/**
	 * 显示Toast(短)
	 * @param res
	 */
	public void showShortToast(String res) {
		showToast(res, Toast.LENGTH_SHORT);
	}

	/**
	 * 显示Toast(长)
	 * @param res
	 */
	public void showLongToast(String res) {
		showToast(res, Toast.LENGTH_LONG);
	}

	/**
	 * Final, so subclasses cannot override it; it always looks the window service up through
	 * getSystemService.
	 */
	@Override
	public final WindowManager getWindowManager() {
		return (WindowManager) getSystemService(WINDOW_SERVICE);
	}

	/**
	 * 初始化数据
	 */
	public void onInitData() {}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    activity = this;
		registerReceiver(finishReceiver, createFinishFilter());
		activityHelper.setListener(this);
		application = getApplication();
		// Dialog source, in order: the application's shared loadingDialog, then the
		// CrashDialogProvider factory, then createLoadingDialog().
		if((application instanceof BaseApplication)&&((BaseApplication) application).dialog != null) {
			loadingDialog=((BaseApplication) application).dialog;
		} else if(application instanceof CrashDialogProvider) {
			loadingDialog=((CrashDialogProvider) application).createCrashDialog(this);
		} else {
			loadingDialog=createLoadingDialog();
		}
		init(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Dismissed before super.onDestroy so that a dialog tied to this activity's window is
		// closed while the activity is still alive.
		dismissLoading();
		super.onDestroy();
		// Pairs with registerReceiver in onCreate; any other ordering of the two calls would leak
		// the receiver or unregister one that was never registered.
		unregisterReceiver(finishReceiver);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(activity);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(activity);
		// The crash dialog is dismissed on every resume, and it is shown again only when autoCheck
		// is true; setting autoCheck to false leaves it dismissed.
		if(application instanceof CrashDialogProvider) {
			((CrashDialogProvider) application).dismissCrashDialog();
			if(autoCheck) {
				((CrashDialogProvider) application).showCrashDialog(this);
			}
		}
	}

	/**
	 * 初始化组件
	 */
	public void onInitView() {}

	;

	/**
	 * 初始化监听器
	 */
	public void onInitListener() {}

	@Override
	public void onVisibilityChanged(int oldKey, int newKey, Object data) {}

	;

	public BaseActivity getSelf() {
		return BaseActivity.this;
	}

	/**
	 * 显示加载进度条
	 */
	public void showLoading() {
		// With a CrashDialogProvider application, a new dialog replaces the current one on every
		// show. Otherwise the dialog chosen in onCreate is reused. A dialog that is already
		// showing is left alone.
		if (loadingDialog == null || !loadingDialog.isShowing()) {
			if(application instanceof CrashDialogProvider) {
				loadingDialog=((CrashDialogProvider) application).createCrashDialog(this);
			}
			loadingDialog.show();
			// dimAmount is set to 0, so the FLAG_DIM_BEHIND added afterwards causes no visible
			// dimming.
			WindowManager.LayoutParams lp = loadingDialog.getWindow()
					.getAttributes();
			lp.dimAmount = 0.0f;// 去背景遮盖
			loadingDialog.getWindow().setAttributes(lp);
			loadingDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
	}

	/**
	 * 关闭进度条
	 */
	public void dismissLoading() {
		if(loadingDialog != null){
			loadingDialog.dismiss();
		}
	}

	public Dialog getLoadingDialog() {
		return loadingDialog;
	}

	/**
	 * 返回自定义标题栏
	 */
	public TitlebarView getTitlebar() {
		// A found view is cached for later calls; a null result is not cached, so the lookup
		// repeats, and a view of another type with that ID throws ClassCastException.
		if(titlebar == null) {
			titlebar = findViewById(ContentInflater.TITLEBAR_ID);
		}
		return (TitlebarView) titlebar;
	}

	/**
	 * Called by setContentView3 only when bit 0 of the flag is set; subclasses can override it to
	 * supply their own titlebar view.
	 */
	protected View createTitlebar() {
		return new TitlebarView(this);
	}

	/**
	 * Fallback used by onCreate when the application supplies neither a shared dialog nor a
	 * crash-dialog factory.
	 */
	protected Dialog createLoadingDialog() {
		return new LoadingDialog(this);
	}
}
