/*
 * Keeps a static reference to itself and the activities that register through addActivity, so exit
 * can finish them all at once.
 */
package com.example.fubaagent;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

/**
 * The application: keeps the screens that ask to be closed together, so that a logout or a
 * password reset can finish them all with exit().
 */
public class MyApplication extends Application {

	private static MyApplication instance;

	/**
	 * Holds the registered activities until exit; no method removes a single one.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		// Set when the process starts, so getInstance returns null only before this runs.
		instance = this;
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/** Finishes every added screen. */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		// Cleared after the loop so a later exit does not finish the same activities again.
		activityList.clear();
	}
}
