/*
 * An ExpandableListView that measures itself to the full height of its shown rows, for placement
 * inside a scrolling parent.
 */
package com.alvavia.stocktool.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class ScorllExpandableListView extends ExpandableListView {

    public ScorllExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScorllExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The given height spec is ignored; Integer.MAX_VALUE >> 2 fits MeasureSpec's size bits,
        // so AT_MOST lets the list take its rows' total height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
