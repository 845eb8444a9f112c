/*
 * A ViewPager that takes every touch from its pages and from its parent, and reports a single
 * touch when a finger goes down and up at the same point. Any other gesture goes to ViewPager's
 * own swipe handling.
 */
package com.obterix.zhongxue.controls;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 处理ViewPager的触摸事件:
 * 单击
 * 滑动
 */
public class ChildViewPager extends ViewPager {

    PointF downPoint = new PointF();
    PointF upPoint = new PointF();
    OnSingleTouchListener singleTouchListener;

    public ChildViewPager(Context context) {
        super(context);
    }

    public ChildViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Always intercepting means the page views never receive touch events, so taps are
        // detected here instead.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Updated on every event, so at ACTION_UP it holds the point where the finger lifted.
        upPoint.x = ev.getX();
        upPoint.y = ev.getY();
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downPoint.x = ev.getX();
            downPoint.y = ev.getY();
            // Stops a scrolling parent from taking over the gesture once it has started here.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        // 当两个点没有滑动，认为是单点触摸
        if (ev.getAction() == MotionEvent.ACTION_UP
                && downPoint.x == upPoint.x && downPoint.y == upPoint.y) {
            // The points must match exactly, so any movement, even a fraction of a pixel, sends
            // the ACTION_UP on to super as a swipe; a tap is consumed here and never reaches the
            // pager.
            onSingleTouch();
            return true;
        }
        return super.onTouchEvent(ev);
    }

    public void onSingleTouch() {
        if (singleTouchListener != null) {
            singleTouchListener.onSingleTouch();
        }
    }

    public void setOnSingleTouchListener(OnSingleTouchListener listener) {
        this.singleTouchListener = listener;
    }

    public static interface OnSingleTouchListener {
        void onSingleTouch();
    }
}
