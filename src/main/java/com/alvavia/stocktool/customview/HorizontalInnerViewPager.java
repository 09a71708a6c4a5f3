/*
 * A ViewPager that, during a drag, asks its parent chain not to intercept touch events once the
 * finger has moved vertically at all, so outer scrolling containers leave the gesture to the
 * pager. Paging itself is left to ViewPager; this override only adjusts the parent request and
 * logs.
 */
package com.alvavia.stocktool.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.alvavia.stocktool.util.LogUtils;

public class HorizontalInnerViewPager extends ViewPager {

    public HorizontalInnerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    private float lastTouchY = 0f;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only ACTION_DOWN records the start, so each move is measured from the touch-down
                // point; e.g. down at y 100 and a move at y 100.5 give 0.5 and block the parent.
                lastTouchY = event.getY();
                LogUtils.debug("test", "MotionEvent.ACTION_DOWN");
                break;
            case MotionEvent.ACTION_UP:
                LogUtils.debug("test", "MotionEvent.ACTION_UP");
                break;
            case MotionEvent.ACTION_MOVE:
                float disY = Math.abs(event.getY()- lastTouchY);
                LogUtils.debug("test", "MotionEvent.ACTION_MOVE" + disY);
                if (disY > 0.0f) {
                    this.getParent().requestDisallowInterceptTouchEvent(true);
                    LogUtils.debug("test", "MotionEvent.ACTION_UP");
                } else {
                    this.getParent().requestDisallowInterceptTouchEvent(false);
                    LogUtils.debug("test", "MotionEvent.ACTION_UP");
                }
                break;
        }
        return super.onTouchEvent(event);
    }
}
