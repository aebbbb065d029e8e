/*
 * Base for screens with no title bar that hides the soft keyboard when a touch reaches the
 * activity and makes resources use a default configuration. Subclasses implement initVariable,
 * initView and initListener and call them themselves.
 */
package com.solnevik.anycore.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any setContentView, so subclasses call super.onCreate first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    protected abstract void initView();

    protected abstract void initVariable();

    protected abstract void initListener();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (null != this.getCurrentFocus()) {
            /**点击空白位置 隐藏软键盘*/
            InputMethodManager mInputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            // While a view has focus, the touch is consumed and the hide result is returned
            // instead of calling super.
            return mInputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }

    /*重写getResources，使用默认配置*/
    @Override
    public Resources getResources() {
        // Each call resets the configuration to defaults (for example font scale 1.0), so the
        // system font size setting does not change text sizes.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }
}
