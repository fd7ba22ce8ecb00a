/*
 * Forwards debug, info and error lines to android.util.Log under the tag the caller gives.
 */
package com.tormetro.utils;

import android.util.Log;

/**
 * Log output; a null message is logged as "null".
 */
public class LogUtils {

	private static final String TAG = "yjjy";

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	/**
	 * Error line without a tag argument, logged under TAG.
	 */
	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}
}
