/*
 * Returns s parsed as an int, or 0 when b.a(s) is false or parsing throws.
 */
package com.alibaba.mtl.appmonitor.b;

public final class a {
	public static int a(String s) {
		if (b.a(s)) {
			try {
				return Integer.parseInt(s);
			} catch (NumberFormatException e) {
			}
		}
		return 0;
	}
}
