/*
 * Keeps the last activity passed to setCurrentActivity in one static field; null before the first
 * call.
 */
package com.gardetec;

import android.app.Activity;

public class Global {

	private static Activity currentActivity;

	public static Activity getCurrentActivity() {
		return currentActivity;
	}

	public static void setCurrentActivity(Activity activity) {
		currentActivity = activity;
	}
}
