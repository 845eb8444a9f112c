/*
 * Tests for null or empty text; whitespace-only strings count as non-empty.
 */
package com.app.util;

public class StringUtils {
	public static boolean isEmpty(String s) {
		return s == null || "".equals(s);
	}
}
