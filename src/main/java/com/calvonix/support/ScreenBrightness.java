/*
 * Reads and changes screen brightness in two ways: through the system settings store, which holds
 * the device-wide level and the automatic mode, and through one activity's window attributes,
 * which set the level for that window only. Every method is static and keeps no state.
 */
package com.calvonix.support;

import android.app.Activity;
import android.content.ContentResolver;
import android.net.Uri;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * Android 屏幕亮度操作工具类
 * 
 */
public class ScreenBrightness {
	/**
	 * 自动调整亮度是否启动
	 * @param contentResolver ContentResolver
	 * @return boolean
	 */
	public static boolean isAutoBrightnessEnabled(ContentResolver contentResolver) {
		boolean flag = false;

		// A missing mode setting is caught here, so the method then reports false.
		try {
			flag = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
		} catch (android.provider.Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 取得系统亮度
	 * @param activity Activity
	 * @return int
	 */
	public static int getBrightness(Activity activity) {
		int brightness = 0;
		ContentResolver contentresolver = activity.getContentResolver();
		// Any failure, including a missing setting, is printed and leaves the result at 0.
		try {
			brightness = Settings.System.getInt(contentresolver, Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception exception) {

			exception.printStackTrace();
		}

		return brightness;
	}
	
	/**
	 * 设置当前屏幕亮度
	 * @param activity Activity
	 * @param brightness 当前屏幕的亮度值为(0～255)
	 */
	public static void setBrightness(Activity activity, int brightness) {
		WindowManager.LayoutParams layoutparams = activity.getWindow().getAttributes();
		// Scales the level to a fraction, so 255 gives about 1.0, 128 about 0.502 and 0 gives 0;
		// values outside 0 to 255 are not clamped here.
		layoutparams.screenBrightness = brightness * 0.003921569F;

		// The changed attributes are set back on the window so the new level takes effect.
		activity.getWindow().setAttributes(layoutparams);
	}
	
	/**
	 * 关闭系统自动亮度模式
	 * @param activity Activity
	 */
	public static void disableAutoBrightness(Activity activity) {
		Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
	}
	
	/**
	 * 启动系统自动亮度模式
	 * @param activity Activity
	 */
	public static void enableAutoBrightness(Activity activity) {
		Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
	}
	
	/**
	 * 手动修改配置改变系统亮度
	 * @param contentResolver ContentResolver
	 * @param brightness int
	 */
	public static void setSystemBrightness(ContentResolver contentResolver, int brightness) {
		Uri uri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
		Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
		// Notifying the setting's URI lets observers registered on it pick up the new value.
		contentResolver.notifyChange(uri, null);
	}

}
