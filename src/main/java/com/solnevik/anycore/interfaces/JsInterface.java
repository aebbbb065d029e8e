/*
 * Contract for JS bridge objects that need their hosting WebView injected.
 */
package com.solnevik.anycore.interfaces;

import com.solnevik.anycore.ui.BaseWebView;

/**
 * JS 交互接口
 */
public interface JsInterface {

    void setWebView(BaseWebView webView);

}
