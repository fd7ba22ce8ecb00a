/*
 * Looks up string resources. The context is static, so the most recently constructed Shower
 * supplies the context for every instance.
 */
package com.tormetro.printer.utils;

import android.content.Context;

public class Shower {

	private static Context context;

	public Shower(Context context) {
		Shower.context = context;
	}

	public String getString(int resId) {
		return context.getResources().getString(resId);
	}

}
