/*
 * Loads earlier data when the list comes to rest at its top. A PullHeadView sits in a FrameLayout
 * header, and once pull loading is enabled the list listens to its own scrolling. When scrolling
 * goes idle with the first visible position at 0 or 1 and no load running, loadMore shows the
 * head's loading state and calls PullLoadListener.onPullLoad. The caller ends a load with
 * setShowLoadMoreFailHintAndTryAgainView, whose retry button runs loadMore again, or with
 * setNoMoreDateNeedLoad, which stops further loads.
 */
package com.alvavia.stocktool.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullHeadLoadMoreListview extends ListView implements AbsListView.OnScrollListener {


    public interface PullLoadListener {
        void onPullLoad();
    }

    private Context context;
    /**
     * The adapter as given, without the header, so its count covers data rows only.
     */
    private ListAdapter adapter;

    /**
     * 是否正在加载,如果是的情况不需要重复触发加载.
     */
    private boolean loading = false;
    private boolean pullLoadEnabled;
    private boolean loadMoreEnabled;
    public PullHeadView headView;
    private PullLoadListener pullLoadListener;
    private FrameLayout headerContainer;
    /**
     * Last first visible position reported by onScroll; position 0 is the header container.
     */
    private int firstVisibleItem;

    private RetryClickListener retryListener;

    public PullHeadLoadMoreListview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initHeader();
    }

    public PullHeadLoadMoreListview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initHeader();
    }

    private void initHeader() {
        headerContainer = new FrameLayout(context);
        headView = new PullHeadView(context);
    }


    @SuppressWarnings("deprecation")
    @Override
    public void setAdapter(ListAdapter adapter) {
        // The head view lives in a FrameLayout header, so setPullLoadEnable can swap it in and out
        // without changing the ListView's headers. Position 0 is therefore this container. It is
        // removed first, so a later adapter does not add it twice.
        this.removeHeaderView(headerContainer);
        this.addHeaderView(headerContainer);
        this.adapter = adapter;
        super.setAdapter(adapter);
    }

    public void setListViewPullHeadLoadMoreListener(PullLoadListener listener) {
        this.pullLoadListener = listener;
        // The retry listener is only created here, so a failure hint shown before this call
        // receives a null listener.
        retryListener = new RetryClickListener();
    }

    public void setPullLoadEnable(boolean enable) {
        if (enable) {
            // Only a change from disabled to enabled attaches the listener and head, and it also
            // sets loadMoreEnabled again, so toggling off and on resumes loading after
            // setNoMoreDateNeedLoad.
            if (!pullLoadEnabled) {
                pullLoadEnabled = true;
                setOnScrollListener(this);

                headerContainer.removeAllViews();
                headerContainer.addView(headView.getView());
                // With no data the head stays hidden until a touch scroll finds rows.
                if (adapter == null
                        || adapter.getCount() == 0) {
                    headView.getView().setVisibility(View.GONE);
                }
                loadMoreEnabled = true;
            }
        } else {
            if (pullLoadEnabled) {
                pullLoadEnabled = false;
                setOnScrollListener(null);
                headerContainer.removeAllViews();
            }
        }
    }

    public void setPullLoadTextSize(int textDpSize) {
        if (headView != null) {
            headView.setTextSize(textDpSize);
        }
    }

    public void setShowLoadMoreFailHintAndTryAgainView(String fail) {
        // The scroll listener stays attached and loadMoreEnabled is unchanged, so the retry button
        // or another idle at the top still calls loadMore, and setPullLoadEnable(false) still
        // detaches both.
        loading = false;
        showLoadFailHint(fail);
    }

    public void setNoMoreDateNeedLoad(String txt) {
        loading = false;

        // When pull loading is off the head is not in the header, so only the flag changes.
        if (pullLoadEnabled) {
            headView.showNoMoreData(txt);
        }
        loadMoreEnabled = false;
    }

    private void loadMore() {
        if (loadMoreEnabled) {

            // An empty list hides the head and returns before the listener, so loading stays
            // false.
            if (adapter == null
                    || adapter.getCount() == 0) {
                headView.getView().setVisibility(View.GONE);
                return;
            }

            if (headView.getView().getVisibility() != VISIBLE) {
                headView.getView().setVisibility(View.VISIBLE);
            }

            // The head shows loading even when no listener is set, but loading is only set when
            // one is called.
            showLoadingState();
            if (pullLoadListener != null) {
                loading = true;
                pullLoadListener.onPullLoad();
            }
        }
    }

    private void showLoadingState() {
        headView.showLoading();
    }

    private void showLoadFailHint(String fail) {
        headView.showLoadFail(retryListener, fail);
    }

    private class RetryClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            loadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                // Reveals a head hidden for an empty list once rows exist and the user drags.
                if (adapter != null
                        && adapter.getCount() > 0
                        && headView.getView().getVisibility() == View.GONE) {
                    headView.getView().setVisibility(View.VISIBLE);
                }
                break;
            case OnScrollListener.SCROLL_STATE_IDLE:
                // Position 1 still counts, so a load starts when the header has just scrolled out
                // but the first data row shows; e.g. firstVisibleItem 1 with loading false calls
                // loadMore.
                if (firstVisibleItem <= 1 && !loading) {
                    loadMore();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
