/*
 * Exposes methods that the payment web page calls from JavaScript. They read the current order,
 * account and device data as JSON, and they ask the hosting screen to pay, show its quit dialog or
 * close. setWebView must run before any action call, because the static WebView reference supplies
 * the activity. That WebView must be hosted by a PayActivity, since each action casts its context
 * to one.
 */
package com.solnevik.anycore.interfaces;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.solnevik.anycore.bean.DeviceInfo;
import com.solnevik.anycore.http.PayManager;
import com.solnevik.anycore.ui.BaseWebView;
import com.solnevik.anycore.ui.PayActivity;
import com.solnevik.anycore.utils.LogUtil;
import com.google.gson.Gson;

/**
 * 支付sdk中和前端交互的JS接口
 */

public class PayJsInterface implements JsInterface {

    private Context context;

    /** JsInterface 名称 */
    public static final String INTERFACE_NAME = "UnionSDK";

    public PayJsInterface(Context context) {
        this.context = context;
    }

    /**
     * Static, so the last WebView set is shared by every instance.
     */
    private static BaseWebView mWebView;

    /**
     * 调起支付
     * @param type       支付类型
     * @param extra      自定义数据
     */
    @JavascriptInterface
    public void invokeType(int type, String extra) {
        // Only type reaches PayActivity.pay; extra is logged and then dropped.
        LogUtil.i("PayJsInterface JS 调起  invokePayType  type: " + type + ", extra: " + extra);
        PayActivity payActivity = (PayActivity)mWebView.getContext();
        payActivity.pay(type);
    }

    /**  调起退出支付界面弹窗 */
    @JavascriptInterface
    public void showQuitDialog(){
        LogUtil.i("PayJsInterface JS 调起 showPayQuitDialog");
        PayActivity payActivity = (PayActivity)mWebView.getContext();
        payActivity.showDialog();
    }

    /** 获取统计信息(用户行为数据) */
    @JavascriptInterface
    public String getDeviceInfo(){
        LogUtil.i("PayJsInterface JS 调起 getDeviceInfo");
        String stringInfo = new Gson().toJson(DeviceInfo.getInstance().getExtraData());
        LogUtil.i("getDeviceInfo =  " + stringInfo);
        return stringInfo;
    }

    /** 获取商品信息 */
    @JavascriptInterface
    public String getInfo(){
        LogUtil.i("PayJsInterface JS 调起 getPaymentInfo");
        // Serializes the order held by PayManager; before init or pay it is null, and Gson then
        // yields "null".
        String stringInfo = new Gson().toJson(PayManager.getInstance().getPaymentInfo());
        LogUtil.i("getPaymentInfo =  " + stringInfo);
        return stringInfo;
    }

    /** 获取用户信息 */
    @JavascriptInterface
    public String getUserInfo(){
        LogUtil.i("PayJsInterface JS 调起 getUserInfo");
        // Account info is set only by PayManager.init, so before that this returns "null".
        String stringInfo = new Gson().toJson(PayManager.getInstance().getUnionUserInfo());
        LogUtil.i("getUserInfo =  " + stringInfo);
        return stringInfo;
    }

    /** 结束当前WebView界面 */
    @JavascriptInterface
    public void backToGame(){
        LogUtil.i("PayJsInterface JS 调起 backToGame");
        PayActivity payActivity = (PayActivity)mWebView.getContext();
        payActivity.finish();
    }

    /** 上报信息 */
    @JavascriptInterface
    public void uploadData(String eventName) {
        // Only logs; eventName is not forwarded anywhere.
        LogUtil.i("PayJsInterface JS 调起 uploadData");
    }

    @Override
    public void setWebView(BaseWebView webView) {
        mWebView = webView;
    }
}
