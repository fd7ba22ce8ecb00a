package com.tormetro.jpush;

import android.util.Log;

/**
 * Log output of the push receiver.
 */
public class Logger {

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}
}
