/*
 * Drives the web-hosted game screen AnyWebActivity through Robolectric, with a recording
 * StubChannelSDK installed as the channel. It checks that the channel's config and ids are read,
 * which URL the WebView loads, and how the JavaScript bridge answers the page. Each test gets a
 * fresh stub from handInChannel before any activity starts. The bridge answers by loading a
 * javascript:window.<callback>(<json>) URL, which callbackArgument unpacks from the WebView's last
 * loaded URL. Gateway requests made by the bridge are answered by the mock server in the order the
 * replies were queued.
 */
package com.solnevik.anycore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.solnevik.anycore.bean.DeviceInfo;
import com.solnevik.anycore.bean.SdkInfo;
import com.solnevik.anycore.common.constants.Url;
import com.solnevik.anycore.interfaces.AnyCallBack;
import com.solnevik.anycore.js.AccountJsInterface;
import com.solnevik.anycore.ui.AnyWebActivity;
import com.solnevik.anycore.utils.ResourceUtils;
import com.solnevik.anycore.utils.SignUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import stub.channel.StubChannelSDK;

public class ChannelFacadeTest extends AnyTestBase {
    private StubChannelSDK channel;

    @Before
    public void handInChannel() {
        // A new stub per test keeps calls, lastOrderID and the user info from carrying over
        // between tests. It must be installed before start, because the lifecycle test sees
        // onResume already recorded once setup returns.
        channel = new StubChannelSDK();
        AnyChannelInterface.setAnyApi(new StubChannelSDK.Instantializer(channel));
    }

    /**
     * setup() runs create, start and resume, so the WebView has loaded its first URL by the time
     * this returns.
     */
    private ActivityController<AnyWebActivity> start(String h5Url) {
        Intent intent = new Intent(app, AnyWebActivity.class).putExtra("h5Url", h5Url);
        return Robolectric.buildActivity(AnyWebActivity.class, intent).setup();
    }

    private static ShadowWebView web(AnyWebActivity activity) {
        // The WebView is looked up by the layout id named webview, resolved by name through
        // ResourceUtils.
        return shadowOf((WebView) activity.findViewById(ResourceUtils.getId(activity, "webview")));
    }

    @Test
    public void instantializerReadsConfigAndChannelIds() throws Exception {
        assertEquals("10086", channel.getConfig().appID);
        assertEquals("channel-app-key", channel.getConfig().appKey);
        assertTrue(channel.getConfig().landscape);
        assertEquals("演示游戏", channel.getConfig().appName);
        assertEquals("7", channel.getChannelId());
        assertEquals("1001", channel.getGameChannelId());

        // sInstance is cleared so getInstance builds a new SdkInfo that reads the changed
        // metadata. Without this the first values would stay, as
        // sdkInfoKeepsTheFirstMetaDataValues shows.
        setStatic(SdkInfo.class, "sInstance", null);
        metaData(62);
        SdkInfo.getInstance().init(app);
        StubChannelSDK below63 = new StubChannelSDK();
        new StubChannelSDK.Instantializer(below63);
        assertEquals("7", below63.getGameChannelId());
    }

    @Test
    public void loadsNetworkUrlOrTheDefaultPageWithTheBridge() {
        AnyWebActivity game = start("https://h5.game.example/play").get();
        assertEquals("https://h5.game.example/play", web(game).getLastLoadedUrl());
        assertSame(AnyWebActivity.accountJsInterface, web(game).getJavascriptInterface("ByTeam"));

        AnyWebActivity local = start("file:///sdcard/game.html").get();
        assertEquals(Url.WebJs_URL, web(local).getLastLoadedUrl());
    }

    @Test
    public void bridgeAnswersThePage() throws Exception {
        AnyWebActivity activity = start(null).get();
        ShadowWebView web = web(activity);
        AccountJsInterface bridge = AnyWebActivity.accountJsInterface;

        // sdkInit posts to /app/active and passes the gateway's JSON on to cb.init. The reply has
        // to be queued before the call, because the request is answered from that queue.
        reply("{\"state\":1,\"msg\":\"ok\",\"data\":{\"role\":1,\"stream\":1,\"interval\":60,\"kf\":0}}");
        bridge.sdkInit("{\"callback\":\"cb.init\"}");
        assertTrue(web.getLastLoadedUrl().startsWith("javascript:window.cb.init({"));
        assertTrue(web.getLastLoadedUrl().contains("\"state\":1"));
        assertEquals("/app/active", request().getPath());

        // login answers from the stub channel. authorize_code is md5(IMEI + "1001"), where 1001 is
        // the game channel id, and uid is the channel id, an underscore and the IMEI, so an IMEI X
        // gives 7_X.
        bridge.login("{\"callback\":\"cb.login\"}");
        String imei = DeviceInfo.getInstance().getIMEI();
        JSONObject login = callbackArgument(web.getLastLoadedUrl(), "cb.login").getJSONObject("data");
        assertEquals(SignUtils.md5(imei + "1001"), login.getString("authorize_code"));
        assertEquals("7_" + imei, login.getString("uid"));

        // onLoginRsp echoes unique_id back to the page and hands the id and token to the channel.
        // There getUserInfo then gives u1 and t1, which the following order request carries.
        bridge.onLoginRsp("{\"unique_id\":\"u1\",\"access_token\":\"t1\",\"callback\":\"cb.rsp\"}");
        assertEquals("u1", callbackArgument(web.getLastLoadedUrl(), "cb.rsp").getJSONObject("data").getString("unique_id"));
        assertEquals("u1", channel.getUserInfo().getUid());
        assertEquals("t1", channel.getUserInfo().getToken());

        // boot first places the order at /trade/place with the logged-in access token and uid. It
        // then calls the channel's pay with the returned order number N1. The stub answers unpaid,
        // so cb.pay gets state 0.
        reply("{\"state\":1,\"msg\":\"ok\",\"data\":{\"order_no\":\"N1\",\"total_fee\":\"600\",\"extra\":\"x\",\"coin\":60}}");
        bridge.boot("{\"callback\":\"cb.pay\",\"out_trade_no\":\"G1\",\"game_coin\":60,\"server_id\":\"s1\","
                + "\"role_id\":\"r1\",\"role_name\":\"勇者\",\"product_id\":\"p1\",\"total_fee\":600,"
                + "\"product_name\":\"60元宝\",\"extend\":\"e\",\"notify_url\":\"https://cp.example/notify\"}");
        RecordedRequest place = request();
        assertEquals("/trade/place", place.getPath());
        JSONObject order = new JSONObject(place.getBody().readUtf8());
        assertEquals("G1", order.getString("out_trade_no"));
        assertEquals("t1", order.getString("access_token"));
        assertEquals("u1", order.getString("uid"));
        // The pay callback arrives after the HTTP reply on another path, so the test idles until
        // the WebView has loaded it instead of reading the URL at once.
        idleUntil(() -> web.getLastLoadedUrl().startsWith("javascript:window.cb.pay("));
        assertEquals(0, callbackArgument(web.getLastLoadedUrl(), "cb.pay").getInt("state"));
        assertEquals("N1", channel.lastOrderID);

        int placed = server.getRequestCount();
        // A total_fee that is not a number ends in state 0 before anything is sent; the unchanged
        // request count proves no order was placed.
        bridge.boot("{\"callback\":\"cb.bad\",\"out_trade_no\":\"G2\",\"total_fee\":\"六百\"}");
        idleUntil(() -> web.getLastLoadedUrl().startsWith("javascript:window.cb.bad("));
        assertEquals(0, callbackArgument(web.getLastLoadedUrl(), "cb.bad").getInt("state"));
        assertEquals(placed, server.getRequestCount());

        // getSign parses the page's JSON and signs it with the debug token key set here. It gives
        // the same value as getTokenSign on the same fields, even though the JSON lists b before
        // a.
        AccountJsInterface.setDebugTokenKeyF("dk");
        Map<String, Object> fields = new HashMap<>();
        fields.put("a", 1);
        fields.put("b", 2);
        assertEquals(DeviceInfo.getInstance().getTokenSign(fields, "dk"), bridge.getSign("{\"b\":2,\"a\":1}"));
        assertEquals(new JSONObject(DeviceInfo.getInstance().getExtraData()).toString(), bridge.getSdkInfo());

        String before = web.getLastLoadedUrl();
        // A callback name holding a parenthesis and a semicolon is not written into a javascript:
        // URL, so the last loaded URL stays the same.
        bridge.login("{\"callback\":\"a);alert(1\"}");
        assertEquals(before, web.getLastLoadedUrl());

        // Installing another channel after the activity has started still changes the next bridge
        // call. A login failure reaches the page as state 0 with the channel's message in msg.
        AnyChannelInterface.setAnyApi(new StubChannelSDK.Instantializer(new StubChannelSDK() {
            @Override
            public void login(Activity activity, AnyCallBack anyCallBack, String channelGameId) {
                anyCallBack.onFailure("取消登录");
            }
        }));
        bridge.login("{\"callback\":\"cb.cancel\"}");
        JSONObject cancelled = callbackArgument(web.getLastLoadedUrl(), "cb.cancel");
        assertEquals(0, cancelled.getInt("state"));
        assertEquals("取消登录", cancelled.getString("msg"));
    }

    /**
     * Cuts the JSON out of javascript:window.<callback>(<json>) by dropping the prefix and the
     * closing parenthesis. For javascript:window.cb.x({"state":0}) it parses {"state":0}. The URL
     * is the assertion message, so a mismatch shows what was actually loaded.
     */
    private static JSONObject callbackArgument(String url, String callback) throws Exception {
        String prefix = "javascript:window." + callback + "(";
        assertTrue(url, url.startsWith(prefix));
        return new JSONObject(url.substring(prefix.length(), url.length() - 1));
    }

    @Test
    public void lifecycleAndBackPressReachTheChannel() {
        ActivityController<AnyWebActivity> controller = start(null);
        AnyWebActivity activity = controller.get();
        controller.pause();
        assertTrue(channel.calls.contains("onResume"));
        assertTrue(channel.calls.contains("onPause"));

        // on a device constructing a WebView allows CookieSyncManager.getInstance(); Robolectric's shadow wants this
        CookieSyncManager.createInstance(app);
        // The stub's exit answers synchronously, so isFinishing is already true on the next line.
        activity.onBackPressed();
        assertTrue(channel.calls.contains("exit"));
        assertTrue(activity.isFinishing());
        assertEquals(AnyWebActivity.FINISH, shadowOf(activity).getResultCode());
        controller.destroy();
        assertTrue(channel.calls.contains("onDestroy"));
    }
}
