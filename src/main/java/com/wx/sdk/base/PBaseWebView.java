package com.wx.sdk.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView of the SDK web pages (layout p_pay_webview). Scripts are on so pages can reach the JS
 * bridge, and links open inside the view.
 */
public class PBaseWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public PBaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // The plain WebViewClient keeps link navigation inside this view instead of opening a
        // browser. DOM storage gives pages localStorage.
        setWebViewClient(new WebViewClient());
    }
}
