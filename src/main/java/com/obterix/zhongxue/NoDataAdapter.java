/*
 * Adapter holding a single message row for an empty list; every position reports disabled, so the
 * row can't be clicked or selected.
 */
package com.obterix.zhongxue;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * 无数据时显示一条不可点击的提示
 */
public class NoDataAdapter extends ArrayAdapter<String> {
    public NoDataAdapter(Context context, int resource, String text) {
        super(context, resource, new String[] { text });
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }
}
