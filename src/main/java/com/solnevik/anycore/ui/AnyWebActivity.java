/*
 * Full-screen web page that loads the h5Url intent extra, or Url.WebJs_URL when that extra is
 * empty or not an http(s) URL, and exposes an AccountJsInterface to the page's script. Every
 * lifecycle callback is forwarded to AnyChannelInterface, and resume and pause also resume and
 * pause the WebView. Back presses go through AnyChannelInterface.exit; only its success callback
 * clears cookies and cache, tears down the WebView and finishes with result FINISH.
 */
package com.solnevik.anycore.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.URLUtil;

import com.solnevik.anycore.AnyChannelInterface;
import com.solnevik.anycore.common.constants.Url;
import com.solnevik.anycore.interfaces.AnyCallBack;
import com.solnevik.anycore.js.AccountJsInterface;
import com.solnevik.anycore.utils.ResourceUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AnyWebActivity extends Activity {
    /**
     * Public statics point at the most recently created instance's interface and context; each
     * onCreate overwrites them.
     */
    public static AccountJsInterface accountJsInterface;
    public static Context mcontext;
    /**
     * Result code passed to setResult when the exit callback succeeds.
     */
    public static int FINISH = 1003;
    private String h5Url;

    private BaseWebView webView;

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnyChannelInterface.onCreate(this, savedInstanceState);

        setContentView(ResourceUtils.getLayoutId(this, "any_webview"));

        h5Url = getIntent().getStringExtra("h5Url");

        mcontext = this;
        webView = (BaseWebView) findViewById(ResourceUtils.getId(this, "webview"));

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        // From API 16 the setter is called directly; on older versions it is looked up by
        // reflection, and any failure is only printed, leaving the default setting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        } else {
            try {
                Class<?> clazz = webView.getSettings().getClass();
                Method method = clazz.getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
                if (method != null) {
                    method.invoke(webView.getSettings(), true);
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(h5Url) && URLUtil.isNetworkUrl(h5Url)) {
            webView.loadUrl(h5Url);
        } else {
            webView.loadUrl(Url.WebJs_URL);
        }

        accountJsInterface = new AccountJsInterface(this);
        accountJsInterface.setWebView(webView);
        // Page script reaches the interface under AccountJsInterface.INTERFACE_NAME.
        webView.addJavascriptInterface(accountJsInterface, AccountJsInterface.INTERFACE_NAME);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnyChannelInterface.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnyChannelInterface.onResume(this);
        webView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnyChannelInterface.onPause(this);
        webView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnyChannelInterface.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AnyChannelInterface.onDestroy(this);
        webView.destroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        AnyChannelInterface.onRestart(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AnyChannelInterface.onActivityResult(this, requestCode, resultCode, data);
    }

    public static void logout() {
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly; it closes only when exit
        // reports success, and onFailure leaves it open.
        exit();
    }
    private void exit() {

        AnyChannelInterface.exit(this, new AnyCallBack() {
            @Override
            public void onSuccess(Object obj) {
                // Cookies are cleared through the app-wide CookieManager, so this affects every
                // WebView in the app, not only this one.
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
                CookieSyncManager.getInstance().sync();
                webView.setWebChromeClient(null);
                webView.setWebViewClient(null);
                webView.getSettings().setJavaScriptEnabled(false);
                webView.clearCache(true);
                webView.destroy();
                setResult(FINISH);
                finish();
            }

            @Override
            public void onFailure(String errMsg) {

            }
        });

    }
}
