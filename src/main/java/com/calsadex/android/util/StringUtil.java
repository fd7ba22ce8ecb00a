package com.calsadex.android.util;

public class StringUtil {

	/**
	 * Hex digits of data[start..end), two per byte, with no separators; upper case when upperCase
	 * is true.
	 */
	public static String toHexString(byte[] data, int start, int end, boolean upperCase) {
		StringBuilder sb = new StringBuilder();
		for (int i = start; i < end; i++) {
			sb.append(String.format(upperCase ? "%02X" : "%02x", data[i] & 0xff));
		}
		return sb.toString();
	}
}
