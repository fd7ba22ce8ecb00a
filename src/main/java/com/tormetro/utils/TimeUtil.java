package com.tormetro.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time texts. Timestamps come as Unix seconds (server times) or milliseconds
 * (System.currentTimeMillis()); a value of 12 or more digits is taken as milliseconds.
 */
public class TimeUtil {

	private static long toMillis(String time) {
		String t = time.trim();
		long value = Long.parseLong(t);
		return t.replace("-", "").length() >= 12 ? value : value * 1000L;
	}

	/** The timestamp formatted with the pattern; "" when it is empty or not a number. */
	public static String getData(String pattern, String time) {
		if (Utils.isEmity(time)) {
			return "";
		}
		try {
			return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(toMillis(time)));
		} catch (NumberFormatException e) {
			return "";
		}
	}

	/** The date text (read from its start by the pattern) as Unix seconds; 0 when it does not parse. */
	public static long getDataUnix(String pattern, String date) {
		if (Utils.isEmity(date)) {
			return 0;
		}
		try {
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(date.trim()).getTime() / 1000L;
		} catch (ParseException e) {
			return 0;
		}
	}

	/** How long ago the timestamp was: 刚刚, x分钟前, x小时前, x天前, or the date for older times. */
	public static String getStandardDate(String time) {
		if (Utils.isEmity(time)) {
			return "";
		}
		long millis;
		try {
			millis = toMillis(time);
		} catch (NumberFormatException e) {
			return "";
		}
		long diff = System.currentTimeMillis() - millis;
		long minutes = diff / 60000L;
		if (minutes < 1) {
			return "刚刚";
		}
		if (minutes < 60) {
			return minutes + "分钟前";
		}
		long hours = minutes / 60;
		if (hours < 24) {
			return hours + "小时前";
		}
		long days = hours / 24;
		if (days < 30) {
			return days + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
	}
}
