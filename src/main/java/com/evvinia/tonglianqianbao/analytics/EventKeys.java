/*
 * String constants naming analytics events and their attribute values, grouped by page under the
 * commented headings; each is a plain literal, so callers compare and pass them by value.
 */
package com.evvinia.tonglianqianbao.analytics;

public class EventKeys {
	/**页面切换*/
	public static final String CHANGE_PAGE = "changepage";
	/**惠生活*/
	public static final String HUISHENGHUO = "huishenghuo";
	public static final String LOCAL_TAB = "local";
	public static final String AREA_TAB = "area";
	public static final String LINK_TAB = "link";
	/**品质特产*/
	public static final String PINZHI_TECHAN = "pinzhitechan";
	public static final String LOCAL_ENTRY = "local";
	public static final String AREA_ENTRY = "area";
	public static final String LINK_ENTRY = "link";
	/**惠理财*/
	public static final String HUI_LICAI = "huilicai";
	public static final String LOCAL_KEY = "local";
	/**我的*/
	public static final String WODE = "wode";
	
	
	/**
	 * Same value as LOCAL_TAB, LOCAL_ENTRY and LOCAL_KEY, so events recorded with any of these
	 * cannot be told apart by value.
	 */
	public static final String LOCAL_MARK = "local";
	public static final String LOADING_TIME = "loadingTime";
	public static final String WEB = "web";
	public static final String API = "api";

}
