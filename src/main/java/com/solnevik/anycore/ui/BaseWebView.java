/*
 * WebView that both constructors set up the same way: JavaScript and DOM storage on, a
 * BaseWebChromeClient, and a default WebViewClient so that followed links load inside this view
 * instead of an external browser.
 */
package com.solnevik.anycore.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView基类，开启JavaScript和DOM存储
 */
public class BaseWebView extends WebView {

    public BaseWebView(Context context) {
        super(context);
        init();
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebChromeClient(new BaseWebChromeClient());
        setWebViewClient(new WebViewClient());
    }
}
