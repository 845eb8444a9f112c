/*
 * Dialog fragment that lists three share targets and reports the chosen target's id, and later the
 * dismissal, to a listener. A Builder creates the fragment, sets the outside-touch flag and the
 * listener directly on it, then shows it under the tag "ShareSheet". isCancel starts true and is
 * cleared when an item is clicked, so onDismiss can tell the listener whether the sheet closed
 * without a choice.
 */
package com.obterix.zhongxue.controls;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * 分享面板：微信好友、微信朋友圈、QQ好友
 */
public class ShareSheet extends DialogFragment {
    /**
     * Parallel to ids: the item at index which shows labels[which] and reports ids[which], so both
     * arrays must keep the same order and length.
     */
    private static final String[] labels = { "微信好友", "微信朋友圈", "QQ好友" };
    private static final String[] ids = { "wechat", "wxfriend", "qqfriend" };

    private ShareSheetListener listener;
    private boolean cancelableOnTouchOutside;
    private boolean isCancel = true;

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(fragmentManager);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle("分享到")
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Set before the listener runs; the item click also dismisses the dialog,
                        // so the following onDismiss reports isCancel false.
                        isCancel = false;
                        if (listener != null) {
                            listener.onShareClick(ShareSheet.this, ids[which]);
                        }
                    }
                }).create();
        // Defaults to false unless the builder set it.
        dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs after a choice as well as after back or an outside touch; isCancel tells the two
        // cases apart.
        if (listener != null) {
            listener.onDismiss(this, isCancel);
        }
    }

    public static class Builder {
        private FragmentManager fragmentManager;
        /**
         * Each builder configures and shows one fragment instance.
         */
        private ShareSheet sheet = new ShareSheet();

        public Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            sheet.cancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ShareSheetListener listener) {
            sheet.listener = listener;
            return this;
        }

        public ShareSheet show() {
            // Returns the shown sheet, so callers can dismiss it later.
            sheet.show(fragmentManager, "ShareSheet");
            return sheet;
        }
    }

    public interface ShareSheetListener {
        void onShareClick(ShareSheet shareSheet, String id);

        void onDismiss(ShareSheet shareSheet, boolean isCancel);
    }
}
