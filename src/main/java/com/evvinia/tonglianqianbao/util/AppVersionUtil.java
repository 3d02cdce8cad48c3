/*
 * Reads the app's own version name and compares dotted version strings numerically on their first
 * three parts. Both methods are static and keep no state.
 */
package com.evvinia.tonglianqianbao.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

/**
 * 应用程序版本号工具类
 */
public class AppVersionUtil {

	public static String getAppVersionName(Context context) {
		PackageManager  manager = context.getPackageManager();
		// Fallback returned when the package manager throws NameNotFoundException for this package
		// name.
		String versionName = "1.0.0";
		try {
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			versionName = info.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	/**
	 * 比较版本号是否小于
	 * @param dstVersion
	 * @param curVersion
	 * @return
	 */
	public static boolean isVersionLess(String dstVersion, String curVersion){
		boolean ret = false;
		
		if (dstVersion == null || "".equals(dstVersion.trim())) {
			return ret;
		}
		
	    if (curVersion == null || "".equals(curVersion.trim())) {
	        return ret;
	    }
		
		String[] dstArray = dstVersion.split("\\.");
		String[] curArray = curVersion.split("\\.");		
		
		// Versions with fewer than three dot-separated parts, such as "1.2", are never reported as
		// less. Any parts after the third are ignored.
		if (dstArray.length < 3 || curArray.length < 3) {
			return ret;
		}
		
		// Walks the parts and returns at the first one that differs. For example, "1.2.3" against
		// "1.10.0" compares 2 < 10 and gives true. Equal versions fall through and return false,
		// and a non-numeric part also returns false.
		for (int i = 0; i < 3; i++) {
			try {
			    /**判断是否相等**/
			    if (Integer.parseInt(dstArray[i]) == Integer.parseInt(curArray[i])) {
			        continue;
			    }
			    /**判断是否小于**/
                if (Integer.parseInt(dstArray[i]) < Integer.parseInt(curArray[i])) {
                    ret = true;
                }
                
                return ret;
				
			} catch(Exception ex) {
				ex.printStackTrace();
				return ret;
			}		
		}
		
		
		return ret;
	}
}
