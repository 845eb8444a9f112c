// Stand-in for Alibaba's app monitor (com.alibaba.mtl.appmonitor.b.b): text helpers.
package com.alibaba.mtl.appmonitor.b;

public class b {
    public static boolean a(String text) {
        return text != null && text.length() > 0;
    }
}
