/*
 * Wraps the account, role, order and payment requests sent through HttpUtil's postNew. Each
 * request has an okhttp Callback that reads the body, parses its "data" object on HTTP 200 and
 * reports to the caller's AnyCallBack. activate and uploadLoginRsp also write settings through
 * PreferenceUtil, using SdkInfo's context. midas works with a local UserPayDao store: each network
 * failure saves an unpaid record and reposts, and a 200 reply deletes the matching record.
 * activate, uploadLoginRsp and midas repost after a one-second sleep on network failure, while the
 * other requests report the failure once.
 */
package com.solnevik.anycore.http;

import android.app.Activity;
import android.util.Log;

import com.solnevik.anycore.bean.SdkInfo;
import com.solnevik.anycore.bean.TokenResponse;
import com.solnevik.anycore.bean.UnPayInfo;
import com.solnevik.anycore.db.UserPayDao;
import com.solnevik.anycore.interfaces.AnyCallBack;
import com.solnevik.anycore.utils.HttpUtil;
import com.solnevik.anycore.utils.LogUtil;
import com.solnevik.anycore.utils.PreferenceUtil;
import com.solnevik.anycore.utils.TimeUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields except its own instance, so every method is a stateless wrapper around one
 * request.
 */
public class AccountHttpHelper {
    private static AccountHttpHelper sInstance;

    private AccountHttpHelper() {

    }

    /**
     * The instance is created on the first call, and every later call returns that same object.
     */
    public static AccountHttpHelper getInstance() {
        if (sInstance == null) {
            sInstance = new AccountHttpHelper();
        }
        return sInstance;
    }

    /**
     * 激活
     */
    public void activate(final Map<String, Object> data, final AnyCallBack<JSONObject> anyCallBack) {
        HttpUtil.getInstance().postNew("https://gateway.service.example/app/active", data, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Each network failure ends in another activate call with the same data and
                // callback, so network errors never reach onFailure; only HTTP and parse errors
                // do.
                LogUtil.w(e.toString());
                LogUtil.d("activate 网络错误～");
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                // 重试机制
                activate(data, anyCallBack);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.e("TAG", "https://gateway.service.example/app/active");
                LogUtil.d("response = " + response.toString());
                // string() consumes the body, so the single msg value is used for both logging and
                // parsing.
                final String msg = response.body().string();
                LogUtil.d("response body = " + msg);
                // Only a 200 status is parsed; any other code skips this block and reaches the
                // failure report below.
                if (response.code() == 200) {
                    try {
                        final JSONObject json = new JSONObject(msg);
                        LogUtil.d("activate success");
                        JSONObject data = json.getJSONObject("data");
                        // The caller's onSuccess runs before the settings below are stored. If
                        // "data" is absent, the line above throws into the outer catch and
                        // onFailure is reported instead.
                        anyCallBack.onSuccess(json.getJSONObject("data"));
                        int role = -1;
                        int stream = -1;
                        // 24 * 60 * 60 = 86400 seconds.
                        int interval = 24 * 60 * 60;// 默认间隔一天（秒）
                        boolean isShowKeFu = false;
                        long currTime = 0;
                        int kf = 0;
                        // The keys are read in this order, and the first missing one leaves every
                        // later value at its default. "interval" is optional: without it the default
                        // is kept and kf and the time are still read.
                        try {
                            role = data.getInt("role");
                            stream = data.getInt("stream");
                            interval = data.optInt("interval", interval);
                            kf = data.getInt("kf");
                            currTime = TimeUtil.unixTime();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The settings are stored only when both role and stream were read. For
                        // example, role=1, stream=0 and no interval store 1, 0, "86400" and the
                        // current unix time. If stream is missing, nothing is stored, even though
                        // role was read.
                        if (role != -1 && stream != -1) {
                            PreferenceUtil.putInt(SdkInfo.getInstance().mContext, "isUpdateRoleInfo", role);
                            PreferenceUtil.putInt(SdkInfo.getInstance().mContext, "isUpdateOrderInfo", stream);
                            PreferenceUtil.putString(SdkInfo.getInstance().mContext, "interval", interval + "");
                            PreferenceUtil.putString(SdkInfo.getInstance().mContext, "lastestIntervalTime", currTime + "");
                        }
                        // kf=1 展示客服，其他不展示
                        if (kf == 1) {
                            isShowKeFu = true;
                            JSONObject contact = data.getJSONObject("contact");
                            if (contact != null) {
                                PreferenceUtil.putString(SdkInfo.getInstance().mContext, "qq", contact.getString("qq"));
                                PreferenceUtil.putString(SdkInfo.getInstance().mContext, "tel", contact.getString("tel"));
                                PreferenceUtil.putString(SdkInfo.getInstance().mContext, "email", contact.getString("email"));
                                PreferenceUtil.putString(SdkInfo.getInstance().mContext, "contact_time", contact.getString("time"));
                            }
                        }
                        // Written on every parse that gets this far: false unless kf was exactly 1
                        // and the contact fields were stored.
                        PreferenceUtil.putBoolean(SdkInfo.getInstance().mContext, "any_kefu", isShowKeFu);
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtil.d("activate 数据解释错误～");
                        // Waits one second on the callback's thread before reporting the parse
                        // failure.
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        anyCallBack.onFailure("数据解释错误");
                        return;
                    }
                }
                // On a non-200 status, the HTTP reason phrase is appended to the failure text
                // passed to the caller.
                String message = response.message();
                LogUtil.d("server response message : " + message);
                LogUtil.d("activate 服务器出错了～");
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                anyCallBack.onFailure("服务器出错了～" + message);
            }
        });
    }
    /**
     * 角色信息接口
     */
    public void updateRoleInfo(final Map<String, Object> data, final AnyCallBack anyCallBack) {
        // Logs the request map before it is sent.
        LogUtil.d("Before==" + data.toString());
        HttpUtil.getInstance().postNew("https://gateway.service.example/game/role", data, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.w(e.toString());
                // A network failure is reported once, with no retry.
                anyCallBack.onFailure("网络错误～");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtil.d("response = " + response.toString());
                final String msg = response.body().string();
                LogUtil.d("response body = " + msg);
                if (response.code() == 200) {
                    try {
                        final JSONObject json = new JSONObject(msg);
                        JSONObject data = json.getJSONObject("data");
                        try {
                            // Success carries the integer "now" from data. If it is missing or not
                            // an integer, the inner catch swallows the error and neither onSuccess
                            // nor onFailure is called.
                            int now = data.getInt("now");
                            anyCallBack.onSuccess(now);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtil.d("activate 数据解释错误～");
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        anyCallBack.onFailure("数据解释错误");
                        return;
                    }
                }
                String message = response.message();
                LogUtil.d("server response message : " + message);
                // Unlike activate, this reports a fixed message without the reason phrase.
                anyCallBack.onFailure("服务器出错了～");
            }
        });
    }

    /**
     * 订单信息接口
     */
    public void updatePropInfo(final Map<String, Object> data, final AnyCallBack anyCallBack) {
        // Handles the reply exactly as updateRoleInfo does; only the endpoint differs.
        HttpUtil.getInstance().postNew("https://gateway.service.example/game/stream", data, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.w(e.toString());
                anyCallBack.onFailure("网络错误～");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtil.d("response = " + response.toString());
                final String msg = response.body().string();
                LogUtil.d("response body = " + msg);
                if (response.code() == 200) {
                    try {
                        final JSONObject json = new JSONObject(msg);
                        JSONObject data = json.getJSONObject("data");
                        try {
                            // A missing or non-integer "now" is swallowed here, leaving the caller
                            // without any callback.
                            int now = data.getInt("now");
                            anyCallBack.onSuccess(now);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtil.d("activate 数据解释错误～");
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        anyCallBack.onFailure("数据解释错误");
                        return;
                    }
                }
                String message = response.message();
                LogUtil.d("server response message : " + message);
                anyCallBack.onFailure("服务器出错了～");
            }
        });
    }

    /**
     * UploadLoginResp
     * 上传登录的响应
     */
    public void uploadLoginRsp(final Map<String, Object> data, final AnyCallBack anyCallBack) {
        HttpUtil.getInstance().postNew("https://gateway.service.example/account/login", data, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.w(e.toString());
                // Because onFailure is called before the retry, the caller is notified on each
                // failed attempt.
                anyCallBack.onFailure("网络错误～");
                // onFailure fires for every failed attempt, and then the same data is sent again
                // a second later, with no limit. The callback can therefore see many failures
                // before one success.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                uploadLoginRsp(data, anyCallBack);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtil.d("response = " + response.toString());
                final String msg = response.body().string();
                LogUtil.d("response body = " + msg);
                // A 200 reply ends in onSuccess("") through the finally block, whether or not the
                // body parsed.
                if (response.code() == 200) {
                    try {
                        final JSONObject json = new JSONObject(msg);
                        LogUtil.d("uploadLoginResp success");
                        JSONObject data = json.getJSONObject("data");
                        // The server's "by" flag is stored as isShowAnyPay; a missing flag skips
                        // the store but still reaches the finally block.
                        boolean by = data.getBoolean("by");   //是否显示充值
                        PreferenceUtil.putBoolean(SdkInfo.getInstance().mContext, "isShowAnyPay", by);
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtil.d("activate 数据解释错误～");
                        try {
                            // On a parse error, the method waits one second, then the finally
                            // block still reports success.
                            Thread.sleep(1000);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        return;
                    }finally {
                        // Runs after either return in the try or catch, so every 200 reply is
                        // reported as success with an empty string.
                        anyCallBack.onSuccess("");
                    }
                }
                String message = response.message();
                LogUtil.d("server response message : " + message);
                // Only non-200 replies reach onFailure, with the reason phrase appended.
                anyCallBack.onFailure("服务器出错了～" + message);
            }
        });
    }


    /**
     * 同步与渠道的token
     */
    public void changeToken(final Map<String, Object> data, final AnyCallBack anyCallBack) {
        HttpUtil.getInstance().postNew("https://gateway.service.example/account/token", data, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.w(e.toString());
                // A network failure is reported once, with no retry.
                anyCallBack.onFailure("网络错误～");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtil.d("response = " + response.toString());
                final String msg = response.body().string();
                // 响应中含有 access_token，不输出内容
                LogUtil.d("response body length = " + msg.length());
                if (response.code() == 200) {
                    try {
                        final JSONObject json = new JSONObject(msg);
                        LogUtil.d("changeToken success");
                        JSONObject data = json.getJSONObject("data");
                        try {
                            // Builds the token from "unique_id" and "access_token", with an empty
                            // username. If either key is missing, the inner catch swallows the
                            // error and no callback runs.
                            TokenResponse tokenResponse = new TokenResponse();
                            tokenResponse.setId(data.getString("unique_id"));
                            tokenResponse.setAccess_token(data.getString("access_token"));
                            tokenResponse.setUsername("");
                            anyCallBack.onSuccess(tokenResponse);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtil.d("activate 数据解释错误～");
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        anyCallBack.onFailure("数据解释错误");
                        return;
                    }
                }
                String message = response.message();
                LogUtil.d("server response message : " + message);
                // Non-200 replies report a fixed message.
                anyCallBack.onFailure("服务器出错了～");
            }
        });
    }


    /**
     * 下单
     */
    public void pay(final Map<String, Object> data, final AnyCallBack anyCallBack) {
        HttpUtil.getInstance().postNew("https://gateway.service.example/trade/place", data, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.w(e.toString());
                // A network failure is reported once, with no retry.
                anyCallBack.onFailure("网络错误～");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtil.d("response = " + response.toString());
                final String msg = response.body().string();
                LogUtil.d("response body = " + msg);
                if (response.code() == 200) {
                    try {
                        final JSONObject json = new JSONObject(msg);
                        JSONObject data = json.getJSONObject("data");
                        try {
                            // Passes order_no and total_fee as strings, extra as whatever JSON
                            // value the server sent, and coin converted from int to string, so a
                            // coin of 100 becomes "100". Any missing key is swallowed by the inner
                            // catch, and no callback runs.
                            Map<String, Object> map = new HashMap<>();
                            map.put("order_no", data.getString("order_no"));
                            map.put("total_fee", data.getString("total_fee"));
                            map.put("extra", data.get("extra"));
                            map.put("coin", data.getInt("coin")+"");
                            anyCallBack.onSuccess(map);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtil.d("activate 数据解释错误～");
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        anyCallBack.onFailure("数据解释错误");
                        return;
                    }
                }
                String message = response.message();
                LogUtil.d("server response message : " + message);
                // Non-200 replies report a fixed message.
                anyCallBack.onFailure("服务器出错了～");
            }
        });
    }


    /**
     * 是否展示充值
     */
    public void initPay(final Map<String, Object> data, final AnyCallBack anyCallBack) {
        HttpUtil.getInstance().postNew("https://gateway.service.example/trade/init", data, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.w(e.toString());
                // A network failure is reported once, with no retry.
                anyCallBack.onFailure("网络错误～");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtil.d("response = " + response.toString());
                final String msg = response.body().string();
                LogUtil.d("response body = " + msg);
                if (response.code() == 200) {
                    try {
                        final JSONObject json = new JSONObject(msg);
                        JSONObject data = json.getJSONObject("data");
                        try {
                            Map<String, Object> map = new HashMap<>();
                            // The map holds a single Boolean under "by"; a missing or non-boolean
                            // value is swallowed by the inner catch, and no callback runs.
                            map.put("by", data.getBoolean("by"));
                            anyCallBack.onSuccess(map);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtil.d("activate 数据解释错误～");
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        anyCallBack.onFailure("数据解释错误");
                        return;
                    }
                }
                String message = response.message();
                LogUtil.d("server response message : " + message);
                // Non-200 replies report a fixed message.
                anyCallBack.onFailure("服务器出错了～");
            }
        });
    }


    /**
     * 扣款通知，网络失败时重试并记录未扣款订单
     */
    public void midas(final Activity activity, final Map<String, Object> data, final AnyCallBack anyCallBack) {
        HttpUtil.getInstance().postNew("https://gateway.service.example/trade/midas", data, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure never reaches the callback; the request is reposted instead.
                LogUtil.w(e.toString());
                // Waits a second, then retries, with no limit. The retry is asynchronous, so the
                // save below runs right after it is queued, once per failed attempt.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                midas(activity, data, anyCallBack);
                // 保存未扣款订单到数据库
                saveUnPayInfo(activity, data);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtil.d("response = " + response.toString());
                final String msg = response.body().string();
                LogUtil.d("response body = " + msg);
                // Only a 200 reply runs the finally block, which reports success and clears the
                // stored record.
                if (response.code() == 200) {
                    try {
                        final JSONObject json = new JSONObject(msg);
                        JSONObject data = json.getJSONObject("data");
                        Map<String, Object> map = new HashMap<>();
                        // Reads order_no from the reply; a missing key sends control to the catch,
                        // and the finally block still runs.
                        map.put("order_no", data.getString("order_no"));
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtil.d("activate 数据解释错误～");
                        return;
                    } finally {
                        // Runs after either return above, so every 200 reply reports success with
                        // an empty string.
                        anyCallBack.onSuccess("");
                        // The local reply "data" is out of scope here, so this is the request map,
                        // and the record is looked up by the request's uid and order_no.
                        checkUnPayInfo(activity, data);
                    }
                }
                String message = response.message();
                LogUtil.d("server response message : " + message);
                // Non-200 replies report failure without a retry and without saving a record.
                anyCallBack.onFailure("服务器出错了～" + message);
            }
        });
    }


    /**
     * 扣款完成后，删除数据库中对应的未扣款记录
     */

    private void checkUnPayInfo(Activity activity, Map<String, Object> data) {
        // Both values are cast to String, so the request map must hold strings or null under "uid"
        // and "order_no".
        String uid = (String) data.get("uid");
        String order_no = (String) data.get("order_no");
        UserPayDao userPayDao = UserPayDao.getInstance(activity);
        // Lists the stored unpaid records for this uid; each record whose order_no equals the
        // request's triggers a delete.
        List<UnPayInfo> allInfo = userPayDao.findAll(uid);
        for (final UnPayInfo unPayInfo : allInfo) {
            if (unPayInfo.getOrder_no().equals(order_no)) {
                // Records are matched by order_no, and only that order's row is deleted.
                if (userPayDao.delete(order_no)) {
                    LogUtil.e("有未扣款订单请求扣款完成，已删除数据库相关行");
                }
            }
        }
    }


    /*
    保存未扣款信息到数据库
     */
    private void saveUnPayInfo(Activity activity, Map<String, Object> data) {
        UserPayDao userPayDao = UserPayDao.getInstance(activity);
        // The three keys are cast to String, so the request map must hold strings or null under
        // "id", "uid" and "order_no".
        String id = (String) data.get("id");
        String uid = (String) data.get("uid");
        String order_no = (String) data.get("order_no");
        // Called once per failed midas attempt; the log line appears only when add reports true.
        if (userPayDao.add(id, uid, order_no)) {
            LogUtil.e("有未扣款订单，已保存到数据库");
        }
    }

}
