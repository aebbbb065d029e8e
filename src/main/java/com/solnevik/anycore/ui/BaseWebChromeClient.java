package com.solnevik.anycore.ui;

import android.webkit.WebChromeClient;

/**
 * WebChromeClient基类
 */
public class BaseWebChromeClient extends WebChromeClient {
}
