/*
 * Static helpers that pop up a single-button alert on an activity, with or without a title and
 * with an optional click callback. Each overload returns at once if the activity is finishing, so
 * no dialog is attached to a window that is going away. The dialog is not cancelable, so back
 * presses and outside taps cannot close it and the button is the only way out.
 */
package com.obterix.zhongxue.controls;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class MessageBox {
    public static void show(Activity activity, String message) {
        // This check runs before anything is built, so a finishing activity gets no dialog and the
        // message is silently dropped.
        if (activity.isFinishing()) return;
        new AlertDialog.Builder(activity).setMessage(message).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    public static void show(Activity activity, String message, final DialogInterface.OnClickListener listener) {
        if (activity.isFinishing()) return;
        new AlertDialog.Builder(activity).setMessage(message).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A supplied listener receives the click instead of the explicit dismiss call, and
                // passing null behaves like the two-argument overload.
                if (listener != null) {
                    listener.onClick(dialog, which);
                } else {
                    dialog.dismiss();
                }
            }
        }).create().show();
    }

    public static void show(Activity activity, String title, String message) {
        if (activity.isFinishing()) return;
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    public static void show(Activity activity, String title, String message, final DialogInterface.OnClickListener listener) {
        if (activity.isFinishing()) return;
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener rule is the same as in the untitled variant: null falls back to a
                // plain dismiss.
                if (listener != null) {
                    listener.onClick(dialog, which);
                } else {
                    dialog.dismiss();
                }
            }
        }).create().show();
    }
}
