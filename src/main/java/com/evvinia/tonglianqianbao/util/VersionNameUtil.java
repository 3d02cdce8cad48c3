/*
 * Returns the app's installed version name, or an empty string when the lookup throws.
 */
package com.evvinia.tonglianqianbao.util;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * 应用程序版本名获取工具类
 */
public class VersionNameUtil {

	/**
	 * 获取当前软件版本名
	 * @param context
	 * @return
	 */
	public static String getVersionName(Context context){
		
		String versionName = "";

		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// versionName can itself be null when the package declares no version name, and that
			// null is returned as is.
			versionName = pi.versionName;
		} catch (Exception e) {

		}
	
		return versionName;
	}
}
