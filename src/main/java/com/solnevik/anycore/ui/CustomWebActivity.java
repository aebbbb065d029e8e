/*
 * Shows the URL from the h5Url intent extra in a new BaseWebView that fills the whole screen.
 * onCreate calls initVariable before initView, so the URL is read before it is loaded and the view
 * is set as content after loadUrl is called.
 */
package com.solnevik.anycore.ui;

import android.os.Bundle;

import com.solnevik.anycore.utils.LogUtil;

/**
 * 显示 h5Url 页面（如在线客服）
 */
public class CustomWebActivity extends BaseActivity {

    private BaseWebView webView;
    private String mUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initVariable();
        initView();
        initListener();
    }

    @Override
    protected void initVariable() {
        mUrl = getIntent().getStringExtra("h5Url");
    }

    @Override
    protected void initView() {
        webView = new BaseWebView(this);
        LogUtil.d("custom_web = " + mUrl);
        webView.loadUrl(mUrl);
        setContentView(webView);
    }

    @Override
    protected void initListener() {

    }
}
