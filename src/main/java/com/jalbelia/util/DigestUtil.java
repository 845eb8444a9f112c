/*
 * Computes the lowercase hex MD5 of a string's UTF-8 bytes and rethrows any checked failure as a
 * RuntimeException.
 */
package com.jalbelia.util;

import java.security.MessageDigest;

public class DigestUtil {
	// MD5，十六进制小写；null 按空串计算
	public static String digest(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest((text == null ? "" : text).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking with 0xff keeps negative bytes from sign-extending, so each byte gives
				// exactly two hex digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
