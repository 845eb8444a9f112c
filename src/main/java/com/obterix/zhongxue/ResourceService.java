/*
 * Supplies the splash and icon drawables and the app-name title, reading the string through the
 * context given at construction.
 */
package com.obterix.zhongxue;

import android.content.Context;

public class ResourceService {
    private Context context;

    public ResourceService(Context context) {
        this.context = context;
    }

    public int getSplashDrawable() {
        return R.drawable.splash;
    }

    public String getDefaultTitle() {
        return context.getString(R.string.app_name);
    }

    public int getAppIconDrawable() {
        return R.drawable.icon;
    }
}
