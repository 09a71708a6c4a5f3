/*
 * Shows one fixed web page inside a WebView behind a loading layer. With network available, it
 * shows the loading state and starts the page, and a Handler message 0 queued 1500 ms earlier
 * switches the layer to content. Without network, it shows an error view whose click retries the
 * same steps. onDestroy releases the WebView and clears the Handler queue.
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

public class InformationFragment extends Fragment
{
    private View rootView;
    private WebView webView;
    private final String url = "http://show.futures.example/#/infor/oneapp";
    private EasyLayerFrameLayout loadingLayout;

    /**
     * Handles only message 0, which reveals the content layer.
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
        rootView = inflater.inflate(R.layout.fragment_mainpage_information_webview, null);
        initViews();

        if (AppInfo.isNetworkAvailable())
        {
            // The fixed 1500 ms delay is not tied to the page finishing, so content shows after
            // that time either way.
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
        // The retry repeats the branch in onCreateView. Each tap that finds a network queues
        // another reveal message and reloads the URL.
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
        // Serves cached content when present, even if expired, and uses the network only when
        // nothing is cached.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setUseWideViewPort(false);
        settings.setLoadWithOverviewMode(true);             // 组件一开始加载的时候就缩小
        settings.setDomStorageEnabled(true);                // 有DOM Storage API: Enable
        settings.setJavaScriptEnabled(true);
        // This later call overrides the false set above, so the wide viewport ends up enabled.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);             // 缩放至屏幕的大小
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (webView != null)
        {
            // History and cache, including disk files, are cleared before destroy. The field is
            // nulled so a repeat call skips this block.
            webView.clearHistory();
            webView.clearCache(true);
            webView.destroy();
            webView = null;
        }

        // Drops a pending reveal so it cannot reach loadingLayout after destruction.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }
}
