/*
 * Configures the shared ImageLoader on creation and offers an opt-in crash path that a subclass
 * turns on by calling installCrashHandler. Each uncaught exception is built into a CrachInfo,
 * stored through ClogManager and logged. It is then handed either to the handler installed before
 * or to the single OnCrashedListener, whose true answer asks activities to finish and kills the
 * process.
 */
package com.dratania.ofa.application;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.util.Log;

import com.dratania.ofa.clog.core.ClogDispatchException;
import com.dratania.ofa.clog.core.CrachInfo;
import com.dratania.ofa.clog.core.ClogManager;
import com.dratania.ofa.clog.core.ClogManagerHolder;
import com.dratania.ofa.clog.core.impl.BroadcastCrachSender;
import com.dratania.ofa.clog.core.crash.CrachInfoBuilder;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.dratania.ofa.utils.AppContextUtils;

public class BaseApplication extends Application {

	public static final String TAG = BaseApplication.class.getSimpleName();
	public Dialog dialog = null;
	/**
	 * Read only when a crash happens, so it may be set before or after installCrashHandler.
	 */
	private OnCrashedListener crashListener;

	private Thread.UncaughtExceptionHandler defaultHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		AppContextUtils.init(this);
		initImageLoader();
	}

	/**
	 * 注册当前Crash监听
	 */
	protected void installCrashHandler() {
		// Saved before the replacement goes in, so crashes can still reach the earlier handler.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		final ClogManager clogManager = ClogManagerHolder.getInstance(this);
		clogManager.setListener(new BroadcastCrachSender(this));
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				CrachInfo info = CrachInfoBuilder.buildInfo(BaseApplication.this , t , e);
				try {
					// A failure to store the crash is only printed, so logging and the hand-off
					// below still run.
					clogManager.insert(info);
				} catch (ClogDispatchException e1) {
					e1.printStackTrace();
				}
				Log.e(TAG , info.getMessage());
				Log.e(TAG , info.getStack());
				// The earlier handler sees the crash only when no listener is set.
				if (crashListener == null) {
					defaultHandler.uncaughtException(t, e);
				} else {
					try {
						// True ends the process through restartApp. False, or an exception from
						// the listener, returns without calling the earlier handler.
						if(crashListener.onCrashed(t, e, info , clogManager)){
							BaseApplication.this.restartApp();
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
		});
	}

	protected void initImageLoader() {
		// Three threads at priority 3, and an LRU memory cache capped at 1500000 bytes that holds
		// one size per image.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.getApplicationContext()).threadPoolSize(3)
				.threadPriority(3)
				.memoryCacheSize(1500000)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.memoryCache(new LruMemoryCache(1500000))
				.build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * A second call throws IllegalStateException, even with null. A first call with null throws
	 * IllegalArgumentException.
	 */
	protected void setCrashListener(OnCrashedListener l){
		if (crashListener != null) {
			throw new IllegalStateException("OnCrashedListener already exists");
		}
		if (l == null) {
			throw new IllegalArgumentException("listener con not be null");
		}
		this.crashListener = l;
	}

	public interface OnCrashedListener {
		boolean onCrashed(Thread t, Throwable e , CrachInfo info , ClogManager clogManager);
	}

	/**
	 * 关闭所有Activity并结束进程
	 */
	public void restartApp() {
		// The broadcast goes out before the kill, and nothing here starts the app again.
		this.finishAllActivities();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	/**
	 * 发送关闭所有Activity的广播
	 */
	public final void finishAllActivities() {
		Intent intent = new Intent();
		// Only receivers whose filter lists both the finish_activity action and this package name
		// as a category get it.
		intent.addCategory(this.getPackageName());
		intent.setAction("finish_activity");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		sendBroadcast(intent);
		Log.d(TAG, "finish—all-activity");
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

}
