/*
 * A ListView that measures itself to the full height of its rows and leaves its parents free to
 * intercept touches, for placement inside a scrolling parent.
 */
package com.alvavia.stocktool.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class ScorllViewListView extends ListView {

    public ScorllViewListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScorllViewListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Each intercept check re-allows the parent chain to intercept, cancelling a disallow
        // request made earlier in the gesture.
        this.getParent().requestDisallowInterceptTouchEvent(false);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The given height spec is ignored; Integer.MAX_VALUE >> 2 fits MeasureSpec's size bits,
        // so AT_MOST lets the list take its rows' total height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
