/*
 * Lets a JS bridge object receive the WebView it drives.
 */
package com.solnevik.anycore.js;

import com.solnevik.anycore.ui.BaseWebView;

/**
 * JS 交互接口
 */
public interface JsInterface {

    void setWebView(BaseWebView mWebView);
}
