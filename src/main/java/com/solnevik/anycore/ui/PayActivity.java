/*
 * Payment screen that builds a WebView in code, loads the URL from PAY_URL and attaches a
 * PayJsInterface so the page can call back into the activity. onCreate reads the user, order and
 * callback, then builds the view; onNewIntent repeats this for a reused instance. pay copies the
 * user's token and the chosen pay type into the order and passes it to PayManager with the stored
 * callback. Back first walks the page history and finishes the activity once none is left.
 */
package com.solnevik.anycore.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.solnevik.anycore.AnyChannelInterface;
import com.solnevik.anycore.bean.PayInfo;
import com.solnevik.anycore.bean.UserInfo;
import com.solnevik.anycore.http.PayManager;
import com.solnevik.anycore.interfaces.AnyCallBack;
import com.solnevik.anycore.interfaces.PayJsInterface;
import com.solnevik.anycore.utils.LogUtil;

public class PayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra keys that callers such as InvokeUi use to pass the user info, order and URL.
     */
    public static final String PAY_USER_INFO = "pay_user_info";
    public static final String PAY_INFO = "pay_info";
    public static final String PAY_URL = "pay_url";
    private Dialog dialog = null;
    private BaseWebView webView = null;
    private AnyCallBack mUnionCallBack;
    private PayInfo mPayInfo;
    private UserInfo mUnionUserInfo;
    private Button payCancelBtn;
    private Button payContinueBtn;
    private String mUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initView loads mUrl, so initVariable must fill it first.
        initVariable();
        initView();
        initListener();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        initVariable();
        // The old WebView is kept so the new one is built and set as the content view before the
        // old one is destroyed.
        BaseWebView oldWebView = webView;
        initView();
        oldWebView.destroy();
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }

    @Override
    protected void initVariable() {
        //通过下面的接口去调用相应的账号数据的回调
        mUnionCallBack = AnyChannelInterface.sPayInnerCallback;
        // A missing extra yields null here, and pay dereferences both mPayInfo and mUnionUserInfo.
        mPayInfo = (PayInfo) getIntent().getSerializableExtra(PAY_INFO);

        mUnionUserInfo = (UserInfo) getIntent().getSerializableExtra(PAY_USER_INFO);
        mUrl = getIntent().getStringExtra(PAY_URL);
    }

    @Override
    protected void initView() {
        // The WebView is created in code and becomes the whole content view, so no layout resource
        // is used.
        webView = new BaseWebView(this);
        LogUtil.d("pay_ui = " + mUrl);
        webView.loadUrl(mUrl);
        PayJsInterface payJsInterface = new PayJsInterface(this);
        payJsInterface.setWebView(webView);
        webView.addJavascriptInterface(payJsInterface, PayJsInterface.INTERFACE_NAME);
        setContentView(webView);
    }

    @Override
    protected void initListener() {

    }

    /**
     * The token comes from the user info, total_fee from getTotal_charge and the pay type from the
     * argument as a decimal string (2 becomes "2"); the other fields are set from the order's own
     * getters.
     */
    public void pay(int payType) {
        mPayInfo.setAccess_token(mUnionUserInfo.getToken());  //token
        mPayInfo.setOut_trade_no(mPayInfo.getOutTradeNo());     //订单号
        mPayInfo.setProduct_amount(mPayInfo.getProduct_amount());         //金额
        mPayInfo.setServer_id(mPayInfo.getServer_id());             //服务器id
        mPayInfo.setRole_id(mPayInfo.getRole_id());                    //角色id
        mPayInfo.setRole_name(mPayInfo.getRole_name());              //角色名称
        mPayInfo.setProduct_id(mPayInfo.getProduct_id());              //商品id
        mPayInfo.setExtend(mPayInfo.getExtend());                   //扩展字段
        mPayInfo.setTotal_fee(mPayInfo.getTotal_charge());               //总充值额
        mPayInfo.setNotify_url(mPayInfo.getNotify_url());        //支付成功回调地址
        mPayInfo.setPay_type(payType + "");               //支付渠道

        PayManager.getInstance().pay(this, mPayInfo, mUnionCallBack);

    }

    @Override
    public void onBackPressed() {
        // Pages inside the WebView are stepped back one at a time before the activity itself is
        // closed.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            showDialog();
        }
    }

    /**
     * No dialog is shown here; this only logs and finishes the activity.
     */
    public void showDialog() {
        LogUtil.d("payActivity showDialog");
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == payCancelBtn.getId()) {
            dialog.dismiss();
            finish();
        } else if (id == payContinueBtn.getId()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("===========", "==onActivityResult==");
    }
}
