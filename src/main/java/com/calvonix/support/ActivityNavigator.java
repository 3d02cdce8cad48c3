package com.calvonix.support;

import android.app.Activity;
import android.content.Intent;

/**
 * 链接Activity工具类
 * 
 */
public class ActivityNavigator {
	
	/**
	 * Activity 链接
	 * @param fromActivity 源Activity
	 * @param toActivity 目标Activity
	 */
	public static void launchActivity(Activity fromActivity, Class<? extends Activity> toActivity) {
		// Starts the target through an explicit intent, so no intent filter is needed.
		Intent intent = new Intent();
		intent.setClass(fromActivity, toActivity);

		fromActivity.startActivity(intent);

		// startActivity returns before the new screen appears, so this collection request runs
		// first.
		System.gc();
	}
	
	/**
	 * Activity 链接
	 * @param fromActivity 源Activity
	 * @param toActivity 目标Activity
	 * @param fakeBody 是否是FakeBody
	 */
	public static void launchActivity(Activity fromActivity, Class<? extends Activity> toActivity, boolean fakeBody) {
		Intent intent = new Intent();
		// The target reads this flag under the EXTRA_FAKE_BODY key; the shorter overload never
		// sets it.
		intent.putExtra(AppConstants.ConstantValues.EXTRA_FAKE_BODY, fakeBody);
		intent.setClass(fromActivity, toActivity);

		fromActivity.startActivity(intent);

		System.gc();
	}
}
