package com.calvonix.activity.open;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The open-flow screens, in the order they were created.
 */
public class ActivityStack {
	public static List<Activity> activityList = new ArrayList<Activity>();
}
