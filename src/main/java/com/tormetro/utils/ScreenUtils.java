package com.tormetro.utils;

import android.content.Context;

public class ScreenUtils {

	/** Display width in pixels. */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
