/*
 * Requests an order from the trade placement endpoint and reports the outcome through an
 * AnyCallBack. On HTTP 200 it checks a "state" field in the JSON body before passing on the "data"
 * object.
 */
package com.solnevik.anycore.http;

import com.solnevik.anycore.interfaces.AnyCallBack;
import com.solnevik.anycore.utils.HttpUtil;
import com.solnevik.anycore.utils.LogUtil;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联运相关的网络请求
 */

public class PayHttpHelper {
    /**
     * The only field, holding the single shared instance.
     */
    private static PayHttpHelper sInstance;

    private PayHttpHelper() {

    }

    /**
     * The instance is created on the first call, and every later call returns that same object.
     */
    public static PayHttpHelper getInstance() {
        if (sInstance == null) {
            sInstance = new PayHttpHelper();
        }
        return sInstance;
    }

    /**
     * 向服务器端请求订单ID
     *
     * @param data 用于请求订单信息的data
     */
    public void requestOrder(final Map<String, Object> data, final AnyCallBack unionCallBack) {
        // Logs the request map serialized as JSON before posting it.
        LogUtil.i("payData==" + new JSONObject(data).toString());
        HttpUtil.getInstance().postNew("https://gateway.service.example/trade/place", data, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.w(e.toString());
                // A network failure is reported once, with no retry.
                unionCallBack.onFailure("网络错误～");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtil.d("response = " + response.toString());
                final String msg = response.body().string();
                LogUtil.d("response body = " + msg);
                if (response.code() == 200) {
                    try {
                        final JSONObject json = new JSONObject(msg);
                        // A state of 1 passes the "data" object to onSuccess, and any other state
                        // passes the server's "msg" text to onFailure. A missing key throws into
                        // the catch below.
                        int ret = json.getInt("state");
                        if (ret == 1) {
                            JSONObject contentJson = json.getJSONObject("data");
                            unionCallBack.onSuccess(contentJson);
                        } else {
                            String message = json.getString("msg");
                            LogUtil.d("server response msg : " + message);
                            unionCallBack.onFailure(message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        unionCallBack.onFailure("数据解释错误");
                    }
                } else {
                    String message = response.message();
                    LogUtil.d("server response message : " + message);
                    // Non-200 replies report a fixed message without the reason phrase.
                    unionCallBack.onFailure("服务器出错了～");
                }
            }
        });
    }
}
