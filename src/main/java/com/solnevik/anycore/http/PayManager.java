/*
 * Builds a recharge order request from stored account and order data, asks the server for a
 * payment link, and opens that link either through the system or through a UI class loaded by
 * reflection. One instance, created lazily by getInstance, holds the account info and order info.
 * init sets both, and pay replaces the order info and records the calling activity in a static
 * soft reference. getPayParams dereferences both stored objects, so init must have supplied
 * account info before pay runs. PayInnerCallback forwards payment results to a wrapped callback,
 * posting them to the UI thread of the activity that pay recorded.
 */
package com.solnevik.anycore.http;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.solnevik.anycore.bean.PayInfo;
import com.solnevik.anycore.bean.ServiceInfo;
import com.solnevik.anycore.bean.UserInfo;
import com.solnevik.anycore.interfaces.AnyCallBack;
import com.solnevik.anycore.utils.LogUtil;

import java.lang.ref.SoftReference;
import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付业务类
 */
public class PayManager {

    private static PayManager mInstance;

    /** 联运账户信息 */
    private UserInfo mUnionUserInfo;
    /** 支付信息 */
    private PayInfo mPayInfo;

    /**
     * Static so that the static PayInnerCallback can reach it; set only by pay, and get() returns
     * null once the activity has been collected.
     */
    private static SoftReference<Activity> mActivity;

    private PayManager() {

    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static PayManager getInstance() {
        if (mInstance == null) {
            mInstance = new PayManager();
        }
        return mInstance;
    }

    /**
     * 存储 联运账号信息  和联运支付信息
     *
     * @param unionUserInfo 联运账户信息
     * @param payInfo       支付信息
     */
    public void init(UserInfo unionUserInfo, PayInfo payInfo) {
        mUnionUserInfo = unionUserInfo;
        mPayInfo = payInfo;
    }

    /**
     * 充值 跳转到 官服界面
     *
     * @param activity 游戏Activity
     * @param payInfo  支付信息
     * @param payCallBack  产生CP订单结果回调
     */
    public void pay(Context activity, PayInfo payInfo, final AnyCallBack<String> payCallBack) {
        // Replaces any order info given to init, so getPayParams below reads this order.
        mPayInfo = payInfo;
        mActivity = new SoftReference<>((Activity)activity);

        Map<String, Object> params = getPayParams();
        PayHttpHelper.getInstance().requestOrder(params, new AnyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Never reassigned, so the success callback below always receives this empty
                // string.
                String order_no = "";
                try {
                    // getString throws JSONException when "data" is absent; the catch then reports
                    // a link error instead of success.
                    final String h5PayUrl = jsonObject.getString("data");
                    //跳转到商城webview支付时机:请求订单的信息
                        mActivity.get().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 微信链接直接交给系统打开
                                if (h5PayUrl.contains("weixin://")){
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(h5PayUrl));
                                        mActivity.get().startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(mActivity.get(), "请确认已安装微信", Toast.LENGTH_SHORT).show();
                                    }
                                }else {
                                    try {
                                        // Loaded by name at run time and called with the Context,
                                        // UserInfo, PayInfo, String signature that IReflex
                                        // declares for invokePay. User and pay info are passed as
                                        // null, so the target gets only the link. Any failure here
                                        // is only printed.
                                        Class<?> clazz = Class.forName("com.solnevik.anycore.ui.InvokeUi");
                                        Method method = clazz.getDeclaredMethod("invokePay", Context.class, UserInfo.class, PayInfo.class, String.class);
                                        method.invoke(clazz.newInstance(), mActivity.get(), null, null, h5PayUrl);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                } catch (JSONException e) {
                    LogUtil.d("server response h5_pay_url is error : " + e.toString());
                    e.printStackTrace();
                    payCallBack.onFailure("支付链接错误");
                    return;
                }
                // Reached once the link is parsed, whether or not the launch in the runnable
                // succeeds, since that code catches its own exceptions.
                payCallBack.onSuccess(order_no);
            }

            @Override
            public void onFailure(String msg) {
                payCallBack.onFailure(msg);
            }
        });

    }

    /**
     * 注册支付充值成功  或者 失败的  接口回调的 内部类
     */
    public static class PayInnerCallback implements AnyCallBack {

        /**
         * Callback that results are forwarded to; onSuccess passes it null rather than the
         * received object.
         */
        private AnyCallBack unionCallBack;

        public PayInnerCallback(AnyCallBack unionCallBack) {
            this.unionCallBack = unionCallBack;
        }

        @Override
        public void onSuccess(Object o) {
            LogUtil.d("PayInnerCallback onSuccess");
            // Needs pay to have run first so that the static activity reference is set.
            mActivity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    unionCallBack.onSuccess(null);
                }
            });
        }

        @Override
        public void onFailure(final String msg) {
            LogUtil.d("PayInnerCallback onFailure :" + msg);
            // Without a recorded activity, the failure is delivered on the calling thread instead
            // of the UI thread.
            if (mActivity == null) {
                unionCallBack.onFailure(msg);
            } else {
                mActivity.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        unionCallBack.onFailure(msg);
                    }
                });
            }

        }
    }

    /** 支付时调用的参数 */
    public Map<String, Object> getPayParams() {
        // Starts from the public parameters and adds order and account fields; mPayInfo and
        // mUnionUserInfo must both be set, since each getter below dereferences them.
        Map<String, Object> params = ServiceInfo.getServerPublicParams();

        params.put("out_trade_no", mPayInfo.getOutTradeNo());
        params.put("server_id", mPayInfo.getServer_id());
        params.put("role_id", mPayInfo.getRole_id());
        params.put("role_name", mPayInfo.getRole_name());
        params.put("product_id", mPayInfo.getProduct_id());
        params.put("total_fee", mPayInfo.getTotal_fee());
        // extend is sent only when non-empty; every other field is put even if null.
        if (!TextUtils.isEmpty(mPayInfo.getExtend())) {
            params.put("extend", mPayInfo.getExtend());
        }
        params.put("notify_url", mPayInfo.getNotify_url());

        // id carries the account's uid, and uid carries its openId.
        params.put("id", mUnionUserInfo.getUid());
        params.put("uid", mUnionUserInfo.getOpenId());
        // Packs four values into one comma-joined field: token abc, pay type 2, pf p and pfkey k
        // give "abc,2,p,k". The pay type is also sent on its own as type.
        String accessToken = mUnionUserInfo.getAccess_token() + "," + mPayInfo.getPay_type() + "," + mUnionUserInfo.getPf() + "," + mUnionUserInfo.getPfkey();
        params.put("access_token", accessToken);
        params.put("type", mPayInfo.getPay_type());

        return params;
    }

    /** 获取联运账号信息 */
    public UserInfo getUnionUserInfo(){
        LogUtil.d("getUnionUserInfo " + mUnionUserInfo);
        return mUnionUserInfo;
    }

    /** 获取支付信息 */
    public PayInfo getPaymentInfo(){
        return mPayInfo;
    }

}
