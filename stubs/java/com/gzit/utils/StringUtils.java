/*
 * Stand-in for com.gzit.utils.StringUtils (an outside utility library no registry serves): the two
 * blank tests the app calls.
 */
package com.gzit.utils;

public final class StringUtils {

	private StringUtils() {
	}

	/** True for null, "" or whitespace only. */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** Same test as isBlank (used on image and audio ids and URLs). */
	public static boolean isStickBlank(String str) {
		return isBlank(str);
	}
}
