/*
 * Collects every activity passed to addActivity in one static, process-wide list; adding the same
 * one twice stores it twice.
 */
package com.garralin.xhcim.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * activity管理器
 */
public class ActivityUtil {
	private static List<Activity> activities = new ArrayList<Activity>();

	public static void addActivity(Activity activity) {
		activities.add(activity);
	}
}
