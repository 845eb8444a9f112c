/*
 * Helpers that detect HTML markup in a string, strip it out, and test for null or empty strings.
 */
package com.obterix.zhongxue.util;

public class StringUtils {
	/**
	 * 判断字符串是否包含html元素
	 */
	public static boolean hasShortHtmlTag(String text) {
		if (text == null || text.isEmpty()) return false;
		if (text.indexOf("<img") >= 0 || text.indexOf("<table") >= 0) return true;
		// Any "<" whose next ">" lies fewer than 8 characters later counts: "a<b>c" has them at 1
		// and 3, but "<div class=x>" spans 12 and does not.
		for (int start = text.indexOf("<"); start >= 0; start = text.indexOf("<", start + 1)) {
			int end = text.indexOf(">", start);
			if (end >= 0 && end - start < 8) return true;
		}
		return false;
	}
	
	/**
	 * 从字符串中去除html元素
	 */
	public static String stripHtml(String text) {
		if (text == null || text.isEmpty()) return "";
		text = text.replaceAll("<[^>]*>", "");
		// Entities are decoded after the tag regex runs, so a decoded "&lt;" survives; "\\/"
		// matches a backslash followed by a slash.
		return text.replace("&nbsp;", " ").replace("\\/", "/").replace("&lt;", "<").replace("&gt;", ">");
	}
	
	/**
	 * 判断字符串是否为空
	 */
	public static boolean isNullOrEmpty(String s){
		return s == null || "".equals(s);
	}
}
