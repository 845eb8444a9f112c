/*
 * A ListView that is measured at the full height of its content, so it can sit inside another
 * scrolling container that holds it.
 */
package com.obterix.zhongxue.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 用于在布局中嵌套ListView
 *
 */
public class CustomListView extends ListView {

    public CustomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomListView(Context context) {
        super(context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, since its top two
        // bits store the mode; AT_MOST with this size lets the list take the height of every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
