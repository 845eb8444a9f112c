/*
 * A GridView that is measured at the height of all its rows, so it can be nested in a scrolling
 * layout.
 */
package com.obterix.zhongxue.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ExGridView extends GridView {

	public ExGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ExGridView(Context context) {
		super(context);
	}
	
	public ExGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		//高度使用AT_MOST的最大值，使GridView展开全部内容
		int customMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE>>2, MeasureSpec.AT_MOST);
		
		// The width spec is passed through unchanged, so only the height is expanded.
		super.onMeasure(widthMeasureSpec, customMeasureSpec);
	}
}
