package com.support.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.support.utils.Utils;

/**
 * Shows the page whose URL is passed under Utils.BundleKeys.KEY_WEB_URL; links open inside the
 * same view.
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // Without a WebViewClient, tapped links would be handed to another app instead of loading
        // in this view.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(Utils.BundleKeys.KEY_WEB_URL));
    }
}
