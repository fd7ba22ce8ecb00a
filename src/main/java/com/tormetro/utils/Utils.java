package com.tormetro.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class Utils {

	/** True for null or blank text. */
	public static boolean isEmity(String text) {
		return text == null || text.trim().length() == 0;
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
