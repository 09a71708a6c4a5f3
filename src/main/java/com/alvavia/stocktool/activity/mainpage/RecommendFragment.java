/*
 * Loads one fixed web page into a WebView under a loading layer. When the network is available,
 * the loading state is shown, the page request starts, and a Handler message 0 posted with a 1500
 * ms delay switches to content. Otherwise a network error view appears, and clicking it runs the
 * same check and steps again. onDestroy tears down the WebView and empties the Handler queue.
 */
package com.alvavia.stocktool.activity.mainpage;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alvavia.stocktool.R;
import com.alvavia.stocktool.customview.EasyLayerFrameLayout;
import com.alvavia.stocktool.util.AppInfo;

public class RecommendFragment extends Fragment
{
    private View rootView;
    private WebView webView;
    private final String url = "http://show.futures.example/#/new_schoolapp";
    private EasyLayerFrameLayout loadingLayout;

    /**
     * Message 0 is the only case handled, and it swaps the loading layer for the content.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    loadingLayout.showContent();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_mainpage_recommend_webview, null);
        initViews();

        if (AppInfo.isNetworkAvailable())
        {
            // The reveal comes after 1500 ms whether or not the page has finished loading.
            handler.sendEmptyMessageDelayed(0, 1500);
            loadingLayout.showLoading();
            setupWebView();
        }
        else
            loadingLayout.showNetworkError();

        return rootView;
    }

    private void initViews()
    {
        webView = (WebView) rootView.findViewById(R.id.webView);
        loadingLayout = (EasyLayerFrameLayout) rootView.findViewById(R.id.el_main);
        // Each click that finds a network queues another reveal and requests the page again.
        // Otherwise the error view stays.
        loadingLayout.setNetWorkErrorView(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (AppInfo.isNetworkAvailable())
                {
                    handler.sendEmptyMessageDelayed(0, 1500);
                    loadingLayout.showLoading();
                    setupWebView();
                }
                else
                {
                    loadingLayout.showNetworkError();
                }
            }
        });
    }

    private void setupWebView()
    {
        webView.loadUrl(url);
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(false);
        // Cached copies are used when present, even if stale, and the network only when none
        // exists.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setLoadWithOverviewMode(true);             // 组件一开始加载的时候就缩小
        settings.setDomStorageEnabled(true);                // 有DOM Storage API: Enable
        settings.setJavaScriptEnabled(true);
        // Overrides the false set earlier, so the wide viewport is in effect.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);             // 缩放至屏幕的大小
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (webView != null)
        {
            // Clears history and the disk-inclusive cache, then destroys the view. Nulling the
            // field keeps a second call from touching it.
            webView.clearHistory();
            webView.clearCache(true);
            webView.destroy();
            webView = null;
        }

        // Removes a reveal message still queued so it does not run after destruction.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }
}
