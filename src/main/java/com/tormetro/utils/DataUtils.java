/*
 * Formats the current moment with a caller's SimpleDateFormat pattern, using Chinese locale
 * symbols.
 */
package com.tormetro.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DataUtils {

	/** Today in the pattern given. */
	public static String getCurrDate(String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
	}
}
