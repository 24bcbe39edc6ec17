/*
 * Stand-in for the 360 game SDK (not served by any registry; its sign-in and payment service is
 * not rebuilt). It opens the requested SDK screen and keeps the callback waiting; it never replies
 * by itself: only a test's own call to reply() answers, as the user would on the SDK's screen.
 */
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

public class Matrix {

	private static Activity sActivity;
	private static IDispatcherCallback sWaiting;

	public static void init(Activity activity) {
		sActivity = activity;
	}

	public static void destroy(Activity activity) {
		if (sActivity == activity) {
			sActivity = null;
		}
	}

	/** The activity that the SDK serves, or null before init and after destroy. */
	public static Activity getActivity() {
		return sActivity;
	}

	public static void execute(Context context, Intent intent, IDispatcherCallback callback) {
		invokeActivity(context, intent, callback);
	}

	public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
		sWaiting = callback;
		context.startActivity(intent);
	}

	/** Hands data to the waiting callback, as the SDK's screen does when the user is done there. */
	public static void reply(String data) {
		IDispatcherCallback callback = sWaiting;
		sWaiting = null;
		callback.onFinished(data);
	}
}
