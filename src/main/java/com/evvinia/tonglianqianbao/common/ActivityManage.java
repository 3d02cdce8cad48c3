/*
 * Keeps two registries of activities: a per-instance list, used by exitApp to finish every
 * registered screen before ending the process, and a static map keyed by name, used to finish one
 * screen or all named screens. The single instance is created lazily by getInstance, while the
 * name map is static and so is shared no matter which instance is used.
 */
package com.evvinia.tonglianqianbao.common;

import android.app.Activity;
import android.app.Application;

import com.dratania.ofa.utils.ObjectUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ActivityManage extends Application {
	/**
	 * Pruned of finishing activities on each add.
	 */
	private List<Activity> activities = new LinkedList<Activity>();
	/**
	 * A second put with the same name replaces the earlier activity.
	 */
	private static Map<String, Activity> activitiesByName = new HashMap<String, Activity>();
	private static ActivityManage instance;

	private ActivityManage() {

	}

	public static ActivityManage getInstance() {
		if (instance == null) {
			instance = new ActivityManage();
		}
		return instance;
	}

	public void addActivity(Activity acitvity) {
		// Drops entries already finishing before appending, e.g. [A finishing, B] plus C becomes
		// [B, C].
		for (Iterator<Activity> it = this.activities.iterator(); it.hasNext();) {
			if (it.next().isFinishing()) {
				it.remove();
			}
		}
		this.activities.add(acitvity);
	}

	public void exitApp() {
		for (Activity activity : activities) {
			activity.finish();
		}
		// Ends the process right after the finish calls, with exit status 0.
		System.exit(0);
	}

	/**
	 * 将指定activity放入按名称组织的映射表中
	 * 
	 * @param activityName
	 * @param activity
	 */
	public static void putActivity(String activityName, Activity activity) {
		// An empty name or a null activity is ignored.
		if (ObjectUtils.isEmpty(activityName) || activity == null) {
			return;
		}
		activitiesByName.put(activityName, activity);
	}

	/**
	 * 从按名称组织的映射表中删除指定activity
	 * 
	 * @param activityName
	 */
	public static void removeActivity(String activityName) {
		if (ObjectUtils.isEmpty(activityName)) {
			return;
		}
		activitiesByName.remove(activityName);
	}

	/**
	 * 关闭指定activity
	 * 
	 * @param activityName
	 */
	public static void finishActivity(String activityName) {
		if (ObjectUtils.isEmpty(activityName)) {
			return;
		}
		Activity activity = activitiesByName.get(activityName);
		if (activity != null) {
			activity.finish();
		}
	}

	/**
	 * 关闭按名称组织的映射表中所有activity
	 * 
	 */
	public static void finishAllNamed() {
		// Finishes each mapped activity, then clears the map so later lookups by name find
		// nothing.
		for (String activityName : activitiesByName.keySet()) {
			Activity activity = activitiesByName.get(activityName);
			if (activity != null) {
				activity.finish();
			}
		}
		activitiesByName.clear();
	}

	/**
	 * Clears only the name map and returns the current instance, which is null if getInstance was
	 * never called.
	 */
	public static ActivityManage resetInstance() {
		activitiesByName.clear();
		return instance;
	}

}
