// Stand-in for Alibaba's app monitor (com.alibaba.mtl.appmonitor.AppMonitor), which no registry serves.
// Its alarm point a keeps what was committed instead of uploading it.
package com.alibaba.mtl.appmonitor;

import java.util.ArrayList;
import java.util.List;

public class AppMonitor {
    public static class a {
        public static final List<String> committed = new ArrayList<String>();

        // commit a success
        public static void a(String module, String monitorPoint, String arg) {
            committed.add(module + "/" + monitorPoint + " success " + arg);
        }

        // commit a failure
        public static void a(String module, String monitorPoint, String arg, String errorCode, String errorMsg) {
            committed.add(module + "/" + monitorPoint + " fail " + arg + " " + errorCode + " " + errorMsg);
        }
    }
}
