/*
 * Bridges the account web page to the channel SDK: the page calls init, login, logout, payment,
 * signing and login-result methods. Results go back by running a named global JavaScript function
 * in the WebView. Most methods read a "callback" name from the incoming JSON. pushCallBack wraps a
 * state, data and message into JSON and evaluates window.<name>(<json>) on the UI thread, but only
 * when the name is a dotted identifier path. onLoginRsp stores the server's unique id and access
 * token for boot to pass to the channel pay call, so a login result must arrive before payment.
 */
package com.solnevik.anycore.js;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.solnevik.anycore.AnyChannelInterface;
import com.solnevik.anycore.bean.DeviceInfo;
import com.solnevik.anycore.bean.LoginResponse;
import com.solnevik.anycore.bean.PayInfo;
import com.solnevik.anycore.bean.UserInfo;
import com.solnevik.anycore.interfaces.AnyCallBack;
import com.solnevik.anycore.ui.BaseWebView;
import com.solnevik.anycore.utils.LogUtil;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号sdk中和前端交互的JS接口
 *
 * 目前只实现了 登陆  和 支付
 */
public class AccountJsInterface implements JsInterface {
    /**
     * Static key handed to getTokenSign for every signature; setDebugTokenKeyF replaces it for all
     * instances.
     */
    public static String DEBUG_TOKEN_KEY_F = "YOUR_DEBUG_TOKEN_KEY";

    public static void setDebugTokenKeyF(String debugTokenKeyF) {
        DEBUG_TOKEN_KEY_F = debugTokenKeyF;
    }

    private Context context;

    /** JsInterface 名称 */
    public static final String INTERFACE_NAME = "ByTeam";

    public AccountJsInterface(Context context) {
        this.context = context;
        // The context must be an Activity. A soft reference and a strong field to it are both
        // kept, and every channel call uses the strong field.
        mActivity = new SoftReference<>((Activity) context);
        activity = mActivity.get();
    }

    /**
     * Set by setWebView; pushCallBack needs it before any callback can run.
     */
    private BaseWebView mWebView;
    private SoftReference<Activity> mActivity;
    private    Activity activity ;

    /**
     * 设置长链接sdk配置
     *
     * @param jsonString 配置参数,包含 "callback" 回调名称
     */
    @JavascriptInterface
    public void sdkInit(String jsonString) {
        LogUtil.i("AccountJsInterface JS 调起  init " + jsonString);
        final String  callBackName = getCallBackName(jsonString);
        AnyChannelInterface.init(activity, new AnyCallBack() {
            @Override
            public void onSuccess(Object o) {
                // state and msgInfo are read only here, right after being set, to build the
                // success payload with an empty data object.
                state =1;
                msgInfo ="success";
                pushCallBack(callBackName,getPushData(new JSONObject(),state,msgInfo));
            }

            @Override
            public void onFailure(String msg) {

                    // The failure payload carries state 0, null data and the channel's message.
                    pushCallBack(callBackName,getPushData(null,0,msg));
            }
        });
    }

    /**
     * 推送回调数据
     */
    public String getPushData(JSONObject data, int state, String msg){
        // Builds a JSON object with keys state, data and msg for the page; state 1 means success
        // and 0 failure throughout this class.
        Map<String, Object> map = new HashMap<>();
        map.put("state",state);
        map.put("data",data);
        map.put("msg",msg);
        return new JSONObject(map).toString();
    }

    /**
     * 调用回调函数
     * @param callBackName
     * @param s
     */
    public void pushCallBack(String callBackName,final String s ){
        // Empty names, and names that fail the path check, are dropped, so the page gets no reply.
        if (!TextUtils.isEmpty(callBackName) && isCallbackPath(callBackName)){
            // Recreated from the constructor's context before each push.
            mActivity = new SoftReference<>((Activity) context);
            mActivity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // For the name app.onLogin and the payload {"state":1}, this runs
                    // javascript:window.app.onLogin({"state":1}), with the payload inserted as
                    // literal script.
                    mWebView.loadUrl("javascript:window."+callBackName + "("+ s+")");
                }
            });
        }
    }

    /**
     * Accepts dot-separated identifiers: each part must be non-empty, start with a letter, _ or $,
     * and continue with letters, digits, _ or $. "app.onLogin" passes. "a..b" and "a." fail on an
     * empty part, since the -1 limit keeps trailing empty parts. "x.9" fails because a part starts
     * with a digit.
     */
    private static boolean isCallbackPath(String name) {
        for (String part : name.split("\\.", -1)) {
            if (part.isEmpty()) {
                return false;
            }
            char first = part.charAt(0);
            if (!(Character.isLetter(first) || first == '_' || first == '$')) {
                return false;
            }
            for (int i = 1; i < part.length(); i++) {
                char c = part.charAt(i);
                if (!(Character.isLetterOrDigit(c) || c == '_' || c == '$')) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 解析回调名称
     *
     * @param jsonString
     * @return
     */
    public String getCallBackName(String jsonString) {
        // Returns an empty string when the input is not JSON or has no "callback" key, since
        // getString throws on a missing key.
        String callBackName = "";
        try {
            JSONObject object = new JSONObject(jsonString);
            callBackName = object.getString("callback");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return callBackName;
    }

    /**
     * Hold the authorize code and account from the last successful channel login; both are also
     * sent to the page.
     */
    String authCode = "";
    String uid = "";

    /**
     * 登录接口
     * {"version": "1.9", 参数的版本号
     * "callback": "Login4cb_1.9"
     * }
     */
    @JavascriptInterface
    public void login(String jsonString) {
        final String callBackName = getCallBackName(jsonString);

        channelLogin(callBackName);
    }

    /**
     *  调用渠道SDK接口登录
     * @param callBackName
     */
    private void channelLogin(final String callBackName) {
        AnyChannelInterface.login(activity, new AnyCallBack<LoginResponse>() {

            @Override
            public void onSuccess(LoginResponse loginResponse) {
                authCode = loginResponse.getAuthorizeCode();
                uid = loginResponse.getUnionUserAccount();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("authorize_code", authCode);
                    jsonObject.put("uid", uid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                pushCallBack(callBackName,getPushData(jsonObject,1,"success"));
            }

            @Override
            public void onFailure(String msg) {
                // A failed login also logs the channel out before reporting state 0.
                AnyChannelInterface.logout(activity);
                pushCallBack(callBackName,getPushData(null,0,msg));
            }
        });
    }

    @Override
    public void setWebView(BaseWebView mWebView) {
        this.mWebView = mWebView;
    }


    /** 开始调用充值 */

    String PayUid = "";
    /**
     * Access token from onLoginRsp; it stays empty until that call parses a result, and boot
     * passes it to the channel pay call.
     */
    String accessToken = "";

    /**
     * Requires out_trade_no, game_coin, server_id, role_id, role_name, product_id, total_fee,
     * product_name, extend and notify_url. A missing key, or a non-numeric game_coin or total_fee,
     * stops the payment and pushes state 0 with an order parameter error. PayUid and accessToken
     * come from the latest onLoginRsp.
     */
    @JavascriptInterface
    public void boot(String jsonString) {
        //第三方支付
        LogUtil.i("PayJsInterface JS 调起  invokePayType  jsonString: "+jsonString  );
        final String callbackName = getCallBackName(jsonString);
        PayInfo  mPayInfo = new PayInfo();
        try {
            JSONObject   jo = new JSONObject(jsonString);
            mPayInfo.setOut_trade_no(jo.getString("out_trade_no"));//商户订单
            mPayInfo.setProduct_amount(jo.getInt("game_coin"));//商品支付
            mPayInfo.setServer_id(jo.getString("server_id"));
            mPayInfo.setRole_id( jo.getString("role_id"));
            mPayInfo.setRole_name( jo.getString("role_name"));
            mPayInfo.setProduct_id(jo.getString("product_id"));
            mPayInfo.setAccess_token("");
            // total_fee is read as an int and later passed as its decimal string: 600 becomes
            // "600".
            mPayInfo.setTotal_charge(jo.getInt("total_fee"));
            mPayInfo.setProduct_desc(jo.getString("product_name"));
            mPayInfo.setExtend(jo.getString("extend"));
            mPayInfo.setNotify_url(jo.getString("notify_url"));
        } catch (JSONException e) {
            e.printStackTrace();
            pushCallBack(callbackName,getPushData(null,0,"订单参数错误"));
            return;
        }

        LogUtil.i("AccountJsInterface JS  调起  invokePayType "+PayUid + "==="+accessToken );
        AnyChannelInterface.pay(activity,PayUid,mPayInfo.getOutTradeNo(),mPayInfo.getTotal_charge() + "",accessToken,
                mPayInfo.getProduct_id(),mPayInfo.getProduct_amount(), mPayInfo.getProduct_desc(),mPayInfo.getRole_id(), mPayInfo.getRole_name(),
                mPayInfo.getServer_id(),mPayInfo.getExtend(),mPayInfo.getNotify_url(),new AnyCallBack() {
                    // Success sends nothing to the page; only failures are pushed back.
                    @Override
                    public void onSuccess(Object o) {

                    }

                    @Override
                    public void onFailure(String msg) {
                        pushCallBack(callbackName,getPushData(null,0,msg));
                    }
                });
    }


    /**
     * Written by sdkInit and getSdkInfo; only sdkInit's success payload reads them.
     */
    int state =0;
    String msgInfo = "fail";
    /**
     * 清楚退出回调
     * //jsonString:   {callback: "StopTerminated4b_1.9",
     * version:  1.9}
     */
    @JavascriptInterface
    public void logout(String jsonString) {
        LogUtil.i("AccountJsInterface JS 调起  logout " + jsonString);
        // The parsed callback name is discarded, so logout pushes no result to the page.
        getCallBackName(jsonString);
        AnyChannelInterface.logout(activity);
    }

        @JavascriptInterface
        public String getSdkInfo(){
            LogUtil.i("AccountJsInterface JS 调起  getSdkInfo ");
            state = 1;
            msgInfo = "success";
            LogUtil.i("AccountJsInterface JS 调起  getsdkInfo " + new JSONObject(DeviceInfo.getInstance().getExtraData()).toString());
            // Returns the device extra data as a JSON string directly rather than through a
            // callback.
            return new JSONObject(DeviceInfo.getInstance().getExtraData()).toString();
        }

        /**
         * 获取签名
         * jsonString 中的全部字段参与签名
         */
        @JavascriptInterface
        public String getSign(String jsonString){
            LogUtil.i("AccountJsInterface JS 调起  getSign "+jsonString );
            String sign = "";
            try {
                JSONObject jo = new JSONObject(jsonString);
                // Copies every top-level key; nested objects or arrays stay as JSON values in the
                // map handed to getTokenSign.
                Iterator<String> keyIter = jo.keys();

                Map<String, Object> valueMap = new HashMap<>();
                while (keyIter.hasNext()){
                    String key = keyIter.next();
                    Object value = jo.get(key);
                    valueMap.put(key, value);
                }
                sign = DeviceInfo.getInstance().getTokenSign(valueMap, DEBUG_TOKEN_KEY_F);
                LogUtil.d("sign==" + sign );
            } catch (JSONException e) {
                e.printStackTrace();
            }

            LogUtil.i("AccountJsInterface JS 调起  getSign " + sign);
            // Returns an empty string when the input is not valid JSON.
            return sign;
        }

        /**
         * 登录服务器请求结果
         * jsonString 包含 "unique_id"、"access_token" 和 "callback"
         */
        @JavascriptInterface
        public void onLoginRsp(String jsonString){
            LogUtil.i("AccountJsInterface JS 调起  onLoginRsp "+jsonString  );
            String callBackName = "";
            UserInfo   userInfo = new UserInfo();
            JSONObject jo = null;
            try {
                jo = new JSONObject(jsonString);
                // A missing unique_id or access_token returns early: nothing is stored, no
                // callback is pushed and the channel is not told.
                String uniqueId = jo.getString("unique_id");
                String access_token = jo.getString("access_token");
                // Saved for boot, which sends these as the paying account's id and token.
                accessToken = access_token;
                PayUid = uniqueId;
                 callBackName = getCallBackName(jsonString);
                userInfo.setToken(access_token);
                userInfo.setUid(uniqueId);
                userInfo.setUserAccount("");


            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            if (!TextUtils.isEmpty(callBackName)){
            // Echoes the whole incoming object back as data, with state 1.
            pushCallBack(callBackName,getPushData(jo,1,"success"));
            }
            // Reached even when no callback name was given.
            AnyChannelInterface.onLoginRsp(activity,userInfo);
        }
}
