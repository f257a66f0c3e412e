package com.milelia.mienbac.base;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps every link that the page opens inside the same WebView.
 */
public class WebViewClientDontTouch extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
