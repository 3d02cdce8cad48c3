package com.calvonix.support;

import android.util.Log;

import com.calvonix.session.SessionState;

/**
 * 应用日志
 * 
 */
public class AppLogger {
	/**
	 * 日志错误
	 * 
	 * @param tag String
	 * @param info String
	 */
	public static void logLongError(String tag, String info) {
		// 超过800字符时分段输出
		if (SessionState.getInstance().isDebugMode()) {
			// Longer text is logged in 800-character pieces. For example, 2000 characters gives
			// pieces of 800, 800 and 400.
			if (info.length() > 800) {
				Log.e(tag, info.substring(0, 800));
				logLongError(tag, info.substring(800, info.length()));
			} else {
				Log.e(tag, info);
			}
		}
	}

	/**
	 * @param tag String
	 * @param info String
	 */
	public static void logDebug(String tag, String info) {
		// Every method here logs nothing unless the session is in debug mode.
		if (SessionState.getInstance().isDebugMode()) {
			// The tag gets a suffix, so filters must match tag + "----->".
			Log.d(tag + "----->", info);
		}
	}
	
	/**
	 * @param tag String
	 * @param info String
	 */
	public static void logVerbose(String tag, String info) {
		if (SessionState.getInstance().isDebugMode()) {
			Log.v(tag, info);
		}
	}
	
	/**
	 * @param tag String
	 * @param info String
	 */
	public static void logError(String tag, String info) {
		if (SessionState.getInstance().isDebugMode()) {
			Log.e(tag, info);
		}
	}
	
	/**
	 * @param tag String
	 * @param info String
	 */
	public static void logWarning(String tag, String info) {
		if (SessionState.getInstance().isDebugMode()) {
			Log.w(tag, info);
		}
	}

}
