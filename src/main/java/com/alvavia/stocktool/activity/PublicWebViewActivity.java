/*
 * Builds a screen around one WebView that loads the URL passed in the launching intent, with
 * JavaScript and DOM storage turned on. A title bar, filled from the same intent, is made visible
 * only on request.
 */
package com.alvavia.stocktool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alvavia.stocktool.R;

/**
 * Shows the page of the extra "url". The title bar with the extra "title" shows only when the
 * extra "needTitleBar" is true.
 */
public class PublicWebViewActivity extends BaseActivity {

    @Override
    public void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_public_webview);
        Intent intent = getIntent();
        // With the extra absent, the default false applies, so the bar keeps the visibility the
        // layout gives it.
        if (intent.getBooleanExtra("needTitleBar", false)) {
            findViewById(R.id.layout_titleBar).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_title)).setText(intent.getStringExtra("title"));
        }
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // DOM storage gives page scripts localStorage and sessionStorage.
        webView.getSettings().setDomStorageEnabled(true);
        // With a client set, links load in this WebView instead of another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(intent.getStringExtra("url"));
    }
}
