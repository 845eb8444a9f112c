/*
 * Decides for each gesture whether this ScrollView takes over the touch events. A
 * GestureDetector's onScroll compares the horizontal and vertical scroll steps and records the
 * verdict in the scrollable flag, which ACTION_DOWN resets. Only the XML-style constructor exists.
 */
package com.obterix.zhongxue.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 处理Touch时的滚动方向，当上下滚动时，ScrollView拦截并处理滚动事件；
 * 左右滚动时，ScrollView不拦截，子View可正常处理滚动事件。
 *
 */
public class ExScrollView extends ScrollView {

    /**
     * True while the gesture counts as vertical; it is reset on each ACTION_DOWN and set to false
     * once a scroll step is more horizontal than vertical.
     */
    private boolean scrollable;
    private GestureDetector gestureDetector;

    public ExScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new ScrollGestureListener());
        scrollable = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 初始化，接收Action_Down事件
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            scrollable = true;
        }

        // Intercepts only when ScrollView itself would and onScroll returns true; because of the
        // &&, the detector sees an event only when ScrollView would intercept it.
        if (super.onInterceptTouchEvent(ev) && gestureDetector.onTouchEvent(ev)) {
            return true;
        }

        return false;
    }

    class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (scrollable) {
                // 当上下滑动超过左右滑动时，认为是上下滑动
                if (Math.abs(distanceY) >= Math.abs(distanceX)) {
                    scrollable = true;
                } else {
                    // Once a step is horizontal the flag stays false until the next ACTION_DOWN,
                    // so the child keeps the gesture. Example: distanceX 10 and distanceY 3 give
                    // false.
                    scrollable = false;
                }
            }
            return scrollable;
        }
    }

}
