/*
 * Holds one lazily created instance with a list of activities. Each addActivity first drops
 * entries that are already finishing, and exit finishes every remaining one and empties the list.
 */
package com.cyvelix.tv;

import android.app.Activity;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Registry of the open screens, so that leaving the program can finish them all. It is not the
 * Application (that is PushApplication).
 */
public class MyApplication {
	private static MyApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	private MyApplication() {
	}

	public static synchronized MyApplication getInstance() {
		if (instance == null) {
			instance = new MyApplication();
		}
		return instance;
	}

	// 添加Activity到容器中
	public void addActivity(Activity activity) {
		// Pruning on every add keeps finished screens from piling up; an activity added twice
		// stays listed twice.
		Iterator<Activity> it = activityList.iterator();
		while (it.hasNext()) {
			if (it.next().isFinishing()) {
				it.remove();
			}
		}
		activityList.add(activity);
	}

	// 结束所有登记的Activity
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
