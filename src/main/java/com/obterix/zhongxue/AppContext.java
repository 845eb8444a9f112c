/*
 * Application subclass that stores itself in a static field on startup and creates the resource
 * and serial number services. It then initializes JalbeLiaClient with the server host, app key and
 * exam id taken from string resources. Other classes reach these services through getInstance,
 * which returns null until onCreate has run.
 */
package com.obterix.zhongxue;

import android.app.Application;

import com.jalbelia.JalbeLiaClient;
import com.obterix.zhongxue.serial.SerialNumberRegistry;

public class AppContext extends Application {
    private static AppContext instance;

    private ResourceService resourceService;
    private SnService snService;

    public static AppContext getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        resourceService = new ResourceService(this);
        snService = new SerialNumberRegistry();

        // The exam_id resource must hold an integer, or Integer.parseInt throws during startup.
        JalbeLiaClient.getInstance().init(this, getString(R.string.server_host),
                getString(R.string.app_key), Integer.parseInt(getString(R.string.exam_id)));
    }

    public ResourceService getResourceService() {
        return resourceService;
    }

    public SnService getSnService() {
        return snService;
    }

    // 学科对应的产品编号，与后台的产品编号规则一致
    public String getPlaceholder(String courseId) {
        // A courseId of "12" gives "zx12".
        return "zx" + courseId;
    }
}
