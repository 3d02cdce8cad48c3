/*
 * Thin static wrappers that forward custom analytics events to Umeng's MobclickAgent.onEvent,
 * either with no attributes, with a map the caller builds, or with a single name and value pair
 * placed into a new map.
 */
package com.evvinia.tonglianqianbao.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsHelper {
	/**
	 * 提供带value参数的包装
	 *
	 */
	public static void onEventWithValue(Context context, String key, String paramName, String value) {
		// A fresh HashMap is built on each call, so the event carries exactly one attribute.
		Map<String, String> map = new HashMap<String, String>();
		map.put(paramName, value);
		com.umeng.analytics.MobclickAgent.onEvent(context, key, map);
	}
	/**
	 * 提供带map参数的包装
	 *
	 */
	public static void onEventWithMap(Context context, String key, Map<String, String> map) {
		com.umeng.analytics.MobclickAgent.onEvent(context, key, map);
	}
	/**
	 * 可以提供的简化调用接口
	 *
	 */
	public static void onEventSimple(Context context, String key) {
		com.umeng.analytics.MobclickAgent.onEvent(context, key);
	}


}
