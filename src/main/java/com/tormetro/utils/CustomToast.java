/*
 * Shows messages through one reused, centred Toast. Each call cancels any pending hide and
 * schedules a new hide after the given milliseconds, so the newest text and timer win.
 */
package com.tormetro.utils;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

public class CustomToast {
	public final static int LENGTH_BYTE = 500;
	public final static int LENGTH_INT = 2000;
	public final static int LENGTH_LONG = 3500;
	/**
	 * 2000*3/4 gives 1500 ms.
	 */
	public final static int LENGTH_SHORT = LENGTH_INT * 3 / 4;
	private static Toast mToast;
	/**
	 * A no-argument Handler binds to the looper of the thread that first loads this class, so that
	 * thread must have a looper, such as the main thread.
	 */
	private final static Handler mHandler = new Handler();
	private final static Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			mToast.cancel();
		}
	};

	public static void makeText(Context context, String string, int duration) {
		mHandler.removeCallbacks(mRunnable);
		if (mToast != null) {
			mToast.setText(string);
		} else {
			// The platform's short length is only a ceiling; mRunnable hides the toast earlier
			// when duration is shorter.
			mToast = Toast.makeText(context, string, Toast.LENGTH_SHORT);
			mToast.setGravity(Gravity.CENTER, 0, 0);
		}
		mHandler.postDelayed(mRunnable, duration);
		mToast.show();
	}

	public static void makeText(Context context, int resId, int duration) {
		makeText(context, context.getString(resId), duration);
	}

	public static  void cancel() {
		if (mToast != null) { 
			mToast.cancel();
		}
	}
}
