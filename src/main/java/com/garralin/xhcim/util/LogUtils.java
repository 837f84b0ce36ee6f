/*
 * Writes info and error messages to the Android log under the tag xhcim.
 */
package com.garralin.xhcim.util;

import android.util.Log;

public class LogUtils {
	private static final String TAG = "xhcim";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
