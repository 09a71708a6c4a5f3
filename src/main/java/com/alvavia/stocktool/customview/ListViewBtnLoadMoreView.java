/*
 * A ListView whose footer switches between three panels: a look-more button, a loading indicator
 * and a no-more-data note. Tapping the button calls LoadMoreListener.onLoadMore if no load is
 * running and more data remains, and shows the loading panel. The caller ends a load with
 * showInitView or setNoMoreDateNeedLoad. If the network is unavailable at tap time, a toast
 * appears and the handler returns the footer to the button panel after one second.
 */
package com.alvavia.stocktool.customview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alvavia.stocktool.R;
import com.alvavia.stocktool.util.AppInfo;
import com.alvavia.stocktool.util.ToastUtils;

public class ListViewBtnLoadMoreView extends ListView {
    private Context context;
    private View footerView;
    private Handler handler;
    /**
     * Once setNoMoreDateNeedLoad clears this, nothing in this class sets it back, so later taps no
     * longer call the listener.
     */
    private boolean hasMore = true;
    private boolean loading = false;
    /**
     * Message code the handler matches in order to run showInitView.
     */
    private final int loadMoreWhat = 123232343;

    private LoadMoreListener loadMoreListener;

    public ListViewBtnLoadMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The no-argument Handler uses the constructing thread's Looper, so showInitView runs on
        // that thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == loadMoreWhat) {
                    showInitView();
                }
                super.handleMessage(msg);
            }
        };
        this.context = context;
    }

    public ListViewBtnLoadMoreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == loadMoreWhat) {
                    showInitView();
                }
                super.handleMessage(msg);
            }
        };
        this.context = context;
    }

    public void setListViewLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // The footer is created here, so setNoMoreDateNeedLoad and startLoadMore require
        // setAdapter to have been called first. A later adapter does not add it twice.
        removeFooterView(footerView);
        addFooterView(getLookBottomMoreDataView());
    }

    public void setNoMoreDateNeedLoad(String otherInfo) {
        loading = false;
        hasMore = false;

        // An empty or null otherInfo leaves the text already in the layout.
        footerView.findViewById(R.id.layout_noMoreData).setVisibility(View.VISIBLE);
        footerView.findViewById(R.id.layout_loading).setVisibility(View.GONE);
        footerView.findViewById(R.id.layout_init).setVisibility(View.GONE);
        if(!TextUtils.isEmpty(otherInfo)){
            ((TextView)footerView.findViewById(R.id.tv_noMoreData)).setText(otherInfo);
        }
    }

    private View getLookBottomMoreDataView() {
        if (footerView == null) {
            footerView = LayoutInflater.from(context).inflate(R.layout.footview_listview_loadmore_btn, null);
            ((Button) footerView.findViewById(R.id.btn_lookMore)).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        }
        // Each setAdapter call resets the footer to the button panel and clears loading.
        showInitView();

        return footerView;
    }

    /**
     * Shows the look-more button again, for the caller to call when a load has finished with more
     * data left.
     */
    public void showInitView() {
        loading = false;
        if (footerView != null) {
            footerView.findViewById(R.id.layout_noMoreData).setVisibility(View.GONE);
            footerView.findViewById(R.id.layout_loading).setVisibility(View.GONE);
            footerView.findViewById(R.id.layout_init).setVisibility(View.VISIBLE);
        }
    }

    private void startLoadMore() {
        if (!loading && loadMoreListener != null && hasMore) {
            loading = true;
            loadMoreListener.onLoadMore();
        }

        // The panels switch to loading whether or not the guard above called the listener.
        footerView.findViewById(R.id.layout_noMoreData).setVisibility(View.GONE);
        footerView.findViewById(R.id.layout_loading).setVisibility(View.VISIBLE);
        footerView.findViewById(R.id.layout_init).setVisibility(View.GONE);

        if (!AppInfo.isNetworkAvailable()) {
            ToastUtils.show("网络异常，加载失败");

            // The runnable only sends loadMoreWhat, so showInitView runs about one second later
            // and clears loading, letting a new tap call the listener again.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(loadMoreWhat);
                }
            }, 1000);
        }
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }
}
