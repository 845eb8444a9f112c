/*
 * Holds at most one progress dialog for an activity. Each show dismisses the previous dialog
 * before creating a new one, and dismiss drops the reference so setMessage does nothing until the
 * next show. Both show and dismiss do nothing once the activity is finishing.
 */
package com.obterix.zhongxue.controls;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 耗时操作进度对话框
 */
public class ProgressBox {
    private Activity activity;
    private ProgressDialog dialog;

    public ProgressBox(Activity activity) {
        this.activity = activity;
    }

    /**
     * 关闭进度条
     */
    public void dismiss() {
        if (activity.isFinishing())
            return;

        if (dialog != null) {
            if (dialog.isShowing())
                dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * 显示进度条
     */
    public void show(String message) {
        // The default form is indeterminate and can be cancelled by the user.
        this.show(message, true, true);
    }

    /**
     * 显示进度条
     *
     * @param message       消息文本
     * @param indeterminate 是否为不确定进度
     * @param cancelable    是否可撤销
     */
    public void show(String message, boolean indeterminate, boolean cancelable) {
        if (activity.isFinishing())
            return;

        dismiss();
        dialog = new ProgressDialog(activity);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    /**
     * 设置消息文本
     */
    public void setMessage(String message) {
        if (dialog != null) {
            dialog.setMessage(message);
        }
    }
}
