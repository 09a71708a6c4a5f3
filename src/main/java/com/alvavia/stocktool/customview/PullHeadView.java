/*
 * Wraps one inflated view that shows exactly one of three panels (loading, failed with a retry
 * button, or no more data), because showState hides the other two. It starts in loading; callers
 * switch states and take getView to place it in a list.
 */
package com.alvavia.stocktool.customview;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alvavia.stocktool.R;

/**
 * Head of PullHeadLoadMoreListview, built on the look-more footer's layout: loading, failure with a
 * retry button, or no more data, one state at a time.
 */
public class PullHeadView {
    private View view;
    private Button retryButton;
    private TextView loadingText, noMoreDataText;

    public PullHeadView(Context context) {
        // Inflated with no parent, so the root's layout params are not applied until a list adds
        // the view.
        view = LayoutInflater.from(context).inflate(R.layout.footview_listview_loadmore_btn, null);
        retryButton = (Button) view.findViewById(R.id.btn_lookMore);
        loadingText = (TextView) view.findViewById(R.id.tv_loading);
        noMoreDataText = (TextView) view.findViewById(R.id.tv_noMoreData);
        // Starts in loading, so a head shown before any result already reads as loading.
        showLoading();
    }

    public View getView() {
        return view;
    }

    public void setTextSize(int dp) {
        retryButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);
        loadingText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);
        noMoreDataText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);
    }

    public void showLoading() {
        showState(R.id.layout_loading);
    }

    public void showLoadFail(View.OnClickListener retry, String text) {
        retryButton.setText(text);
        // Replaces any earlier retry listener on the button.
        retryButton.setOnClickListener(retry);
        showState(R.id.layout_init);
    }

    public void showNoMoreData(String text) {
        noMoreDataText.setText(text);
        showState(R.id.layout_noMoreData);
    }

    /**
     * Sets every panel in the list, so the passed one ends VISIBLE and the others GONE whatever
     * the state was before; an id outside the list leaves all three GONE.
     */
    private void showState(int layoutId) {
        int[] states = {R.id.layout_init, R.id.layout_loading, R.id.layout_noMoreData};
        for (int id : states) {
            view.findViewById(id).setVisibility(id == layoutId ? View.VISIBLE : View.GONE);
        }
    }
}
