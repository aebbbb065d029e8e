/*
 * Sends JSON POST requests through one shared OkHttpClient. postNew serializes the data map with
 * Gson, keeping null values, adds a head_data header that DeviceInfo builds from the same map, and
 * enqueues the call, so the callback runs on OkHttp's threads. Before the request is sent,
 * gatewayUrl may point it at the gateway named by the any.gateway system property.
 */
package com.solnevik.anycore.utils;

import com.solnevik.anycore.bean.DeviceInfo;
import com.google.gson.GsonBuilder;

import java.util.Map;

import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 网络请求工具。
 * 设置了系统属性 any.gateway（如 http://127.0.0.1:8099）时，请求地址的协议、主机和端口换成它，路径不变。
 */
public class HttpUtil {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static HttpUtil sInstance;
    private final OkHttpClient mClient = new OkHttpClient();

    private HttpUtil() {
    }

    public static HttpUtil getInstance() {
        if (sInstance == null) {
            sInstance = new HttpUtil();
        }
        return sInstance;
    }

    /**
     * 异步POST，body为data的JSON，header带 head_data
     */
    public void postNew(String url, Map<String, Object> data, Callback callback) {
        // serializeNulls keeps keys whose value is null in the body as JSON null instead of
        // dropping them.
        String body = new GsonBuilder().serializeNulls().create().toJson(data);
        // head_data 可能含中文（运营商名称）
        Headers headers = new Headers.Builder()
                .addUnsafeNonAscii("head_data", DeviceInfo.getInstance().getHeadData(data))
                .build();
        Request request = new Request.Builder()
                .url(gatewayUrl(url))
                .headers(headers)
                .post(RequestBody.create(JSON, body))
                .build();
        mClient.newCall(request).enqueue(callback);
    }

    private static HttpUrl gatewayUrl(String url) {
        // HttpUrl.get throws IllegalArgumentException on an invalid URL, so a bad url or gateway
        // value fails before any request is queued.
        HttpUrl httpUrl = HttpUrl.get(url);
        String gateway = System.getProperty("any.gateway");
        // An unset or empty property leaves the URL exactly as given.
        if (gateway == null || gateway.isEmpty()) {
            return httpUrl;
        }
        HttpUrl base = HttpUrl.get(gateway);
        // Only scheme, host and port are taken from the gateway, while path and query stay. For
        // example, a pay path keeps its path and moves to the gateway's host and port.
        return httpUrl.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
    }
}
