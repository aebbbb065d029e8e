/*
 * Static entry point the game calls. Each channel call is forwarded to the AnyApi that the channel
 * module installs through setAnyApi, so setAnyApi must run first or the forward hits a null field.
 * init also fills SdkInfo and DeviceInfo from the activity and issues an activate request whose
 * result is only logged. pay is the one multi-step path: it stores the union user and payment data
 * in PayManager, posts the order to the server through AccountHttpHelper, and calls the channel's
 * pay only when the server answers with an order. Lifecycle hooks go to the user API, and
 * onActivityResult goes to the AnyApi itself.
 */
package com.solnevik.anycore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solnevik.anycore.bean.DeviceInfo;
import com.solnevik.anycore.bean.PayInfo;
import com.solnevik.anycore.bean.SdkInfo;
import com.solnevik.anycore.bean.ServiceInfo;
import com.solnevik.anycore.bean.UserInfo;
import com.solnevik.anycore.http.AccountHttpHelper;
import com.solnevik.anycore.http.PayManager;
import com.solnevik.anycore.interfaces.AnyCallBack;
import com.solnevik.anycore.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 游戏调用的联运接口，转给渠道模块交入的 AnyApi
 */
public class AnyChannelInterface {

    /**
     * Shared by every static method in the class; it is null until setAnyApi is called and is
     * replaced on each later call.
     */
    private static AnyApi anyApi;

    /** PayActivity 交给 PayManager.pay 的回调 */
    public static AnyCallBack sPayInnerCallback;

    /**
     * 渠道模块交入它的 SingleSDKInstantializer
     */
    public static void setAnyApi(AnyApi api) {
        anyApi = api;
    }

    public static void init(Activity activity, AnyCallBack anyCallBack) {
        // Both singletons are initialised from the activity before activate is issued.
        SdkInfo.getInstance().init(activity);
        DeviceInfo.getInstance().init(activity);
        AccountHttpHelper.getInstance().activate(ServiceInfo.getServerPublicParams(), new AnyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                LogUtil.d("activate onSuccess: " + jsonObject);
            }

            @Override
            public void onFailure(String msg) {
                LogUtil.d("activate onFailure: " + msg);
            }
        });
        // Called right after activate is issued, not from its callback, so the game's init
        // callback does not depend on the activate result.
        anyApi.init(activity, anyCallBack);
    }

    public static void login(Activity activity, AnyCallBack anyCallBack) {
        // The channel id passed to login is taken from the same user API.
        anyApi.getUserAPI().login(activity, anyCallBack, anyApi.getUserAPI().getGameChannelId());
    }

    public static void logout(Activity activity) {
        anyApi.getUserAPI().logout(activity);
    }

    public static boolean onLoginRsp(Activity activity, UserInfo userInfo) {
        return anyApi.getUserAPI().onLoginRsp(activity, userInfo);
    }

    /**
     * 先准备联运收银台的数据，再向服务器下单，成功后调用渠道支付
     */
    public static void pay(final Activity activity, String uid, String outTradeNo, String totalFee, String accessToken,
                           final String productId, int productAmount, final String productDesc, final String roleId,
                           final String roleName, String serverId, final String extend, String notifyUrl,
                           final AnyCallBack anyCallBack) {
        // Replaced on every pay, so only the wrapper for the most recent payment's callback is
        // kept.
        sPayInnerCallback = new PayManager.PayInnerCallback(anyCallBack);
        UserInfo userInfo = new UserInfo();
        userInfo.setUid(uid);
        userInfo.setToken(accessToken);
        PayInfo payInfo = new PayInfo();
        payInfo.setOut_trade_no(outTradeNo);
        // totalFee must be a decimal integer string. For example, "600" gives total_charge 600,
        // while null or "6.00" makes parseInt throw before any request is sent.
        payInfo.setTotal_charge(Integer.parseInt(totalFee));
        payInfo.setAccess_token(accessToken);
        payInfo.setProduct_id(productId);
        payInfo.setProduct_amount(productAmount);
        payInfo.setProduct_desc(productDesc);
        payInfo.setRole_id(roleId);
        payInfo.setRole_name(roleName);
        payInfo.setServer_id(serverId);
        payInfo.setExtend(extend);
        payInfo.setNotify_url(notifyUrl);
        // Stored before the order request, so the cashier data exist even if the request later
        // fails.
        PayManager.getInstance().init(userInfo, payInfo);

        // The order request carries the caller's text values; total_fee stays a string here, not
        // the parsed number.
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("access_token", accessToken);
        params.put("out_trade_no", outTradeNo);
        params.put("product_id", productId);
        params.put("total_fee", totalFee);
        params.put("role_id", roleId);
        params.put("role_name", roleName);
        params.put("server_id", serverId);
        params.put("extend", extend);
        params.put("notify_url", notifyUrl);
        AccountHttpHelper.getInstance().pay(params, new AnyCallBack<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> order) {
                // The server's map must hold order_no, coin and total_fee as strings, since they
                // are cast, and coin is also parsed to an int. extra goes through String.valueOf,
                // so a missing extra is passed as "null". productId and productDesc are each
                // passed twice.
                anyApi.getPayAPI().pay(activity, (String) order.get("order_no"), String.valueOf(order.get("extra")),
                        productId, productDesc, Integer.parseInt((String) order.get("coin")),
                        (String) order.get("total_fee"), extend, roleId, roleName, productId, null, productDesc,
                        anyCallBack);
            }

            @Override
            public void onFailure(String msg) {
                // A failed order request goes straight to the game's callback, and the channel pay
                // is never called.
                anyCallBack.onFailure(msg);
            }
        });
    }

    public static void exit(Activity activity, AnyCallBack anyCallBack) {
        anyApi.exit(activity, anyCallBack);
    }

    public static void onCreate(Activity activity, Bundle savedInstanceState) {
        anyApi.getUserAPI().onCreate(activity, savedInstanceState);
    }

    public static void onStart(Activity activity) {
        anyApi.getUserAPI().onStart(activity);
    }

    public static void onResume(Activity activity) {
        anyApi.getUserAPI().onResume(activity);
    }

    public static void onPause(Activity activity) {
        anyApi.getUserAPI().onPause(activity);
    }

    public static void onStop(Activity activity) {
        anyApi.getUserAPI().onStop(activity);
    }

    public static void onDestroy(Activity activity) {
        anyApi.getUserAPI().onDestroy(activity);
    }

    public static void onRestart(Activity activity) {
        anyApi.getUserAPI().onRestart(activity);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        anyApi.onActivityResult(activity, requestCode, resultCode, data);
    }
}
