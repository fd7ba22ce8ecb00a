/*
 * Hashes text with MD5; createMD5 needs an MD5Util instance, as it is not static.
 */
package com.tormetro.utils;

import java.security.MessageDigest;

public class MD5Util {

	/** 32-character lowercase hex MD5 of the UTF-8 text. */
	public String createMD5(String text) throws Exception {
		MessageDigest md = MessageDigest.getInstance("MD5");
		byte[] digest = md.digest(text.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// Masking with 0xff makes byte -1 print as "ff", not sign-extended.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
