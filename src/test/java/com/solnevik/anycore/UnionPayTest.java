/*
 * Covers the union cashier. placeOrder runs AnyChannelInterface.pay with a stub channel that
 * answers unpaid, after which PayManager supplies the user and payment info the cashier page
 * reads. openCashier starts PayActivity through InvokeUi, and the page's UnionSDK bridge places a
 * typed order. The URL the gateway returns is opened in a new PayActivity, or for weixin: is
 * handed to the system, and the result reaches the game's callback on the main thread.
 */
package com.solnevik.anycore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.solnevik.anycore.http.PayManager;
import com.solnevik.anycore.interfaces.PayJsInterface;
import com.solnevik.anycore.ui.InvokeUi;
import com.solnevik.anycore.ui.PayActivity;

import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import stub.channel.StubChannelSDK;

public class UnionPayTest extends AnyTestBase {
    private Activity game;
    private Result<Object> gameCallback;

    @Before
    public void placeOrder() throws Exception {
        AnyChannelInterface.setAnyApi(new StubChannelSDK.Instantializer(new StubChannelSDK()));
        game = Robolectric.buildActivity(Activity.class).setup().get();
        gameCallback = new Result<>();
        reply("{\"state\":1,\"data\":{\"order_no\":\"N1\",\"total_fee\":\"600\",\"extra\":\"x\",\"coin\":60}}");
        // The stub answers unpaid, so the game first gets fail:. The /trade/place request is then
        // taken off the server so later checks see only their own requests.
        AnyChannelInterface.pay(game, "u1", "G1", "600", "t1", "p1", 60, "60元宝", "r1", "勇者", "s1", "e",
                "https://cp.example/notify", gameCallback);
        assertEquals("fail:未支付", gameCallback.take());
        request();
    }

    /** Opens the cashier as a channel does, and returns the PayActivity that starts. */
    private PayActivity openCashier(String url) {
        new InvokeUi().invokePay(game, PayManager.getInstance().getUnionUserInfo(),
                PayManager.getInstance().getPaymentInfo(), url);
        return startNext(game);
    }

    /**
     * Asserts that the next started intent targets PayActivity and runs it, so each hop of the
     * cashier can be followed.
     */
    private static PayActivity startNext(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PayActivity.class, intent).setup().get();
    }

    private static ShadowWebView web(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return shadowOf((WebView) content.getChildAt(0));
    }

    @Test
    public void cashierPaysWithTheChosenType() throws Exception {
        PayActivity cashier = openCashier("http://cashier.example/pay");
        assertEquals("http://cashier.example/pay", web(cashier).getLastLoadedUrl());
        PayJsInterface bridge = (PayJsInterface) web(cashier).getJavascriptInterface("UnionSDK");
        JSONObject info = new JSONObject(bridge.getInfo());
        assertEquals("G1", info.getString("out_trade_no"));
        assertEquals(600, info.getInt("total_charge"));
        assertEquals("u1", new JSONObject(bridge.getUserInfo()).getString("uid"));

        // Type 2 places a second order with the same out_trade_no and total_fee. The data URL in
        // the reply opens in a new PayActivity, and the game's callback receives the text "null"
        // on the main thread.
        reply("{\"state\":1,\"msg\":\"ok\",\"data\":{\"data\":\"http://cashier.example/h5pay/N2\"}}");
        bridge.invokeType(2, "");
        RecordedRequest place = request();
        assertEquals("/trade/place", place.getPath());
        JSONObject sent = new JSONObject(place.getBody().readUtf8());
        assertEquals("2", sent.getString("type"));
        assertEquals("G1", sent.getString("out_trade_no"));
        assertEquals(600, sent.getInt("total_fee"));

        assertEquals("null", gameCallback.take());
        assertSame(Looper.getMainLooper().getThread(), gameCallback.thread);
        PayActivity h5Pay = startNext(cashier);
        assertEquals("http://cashier.example/h5pay/N2", web(h5Pay).getLastLoadedUrl());

        // The cashier's bridge finishes the H5 pay screen that was started from it.
        bridge.backToGame();
        assertTrue(h5Pay.isFinishing());
    }

    @Test
    public void weixinUrlGoesToTheSystemAndRefusalsReachTheGame() throws Exception {
        PayActivity cashier = openCashier("http://cashier.example/pay");
        PayJsInterface bridge = (PayJsInterface) web(cashier).getJavascriptInterface("UnionSDK");

        // A weixin: URL is started from the cashier with ACTION_VIEW instead of opening a
        // PayActivity. A reply with state 0 reaches the game as fail: followed by the gateway's
        // msg.
        reply("{\"state\":1,\"msg\":\"ok\",\"data\":{\"data\":\"weixin://wxpay/bizpayurl?pr=N3\"}}");
        bridge.invokeType(1, "");
        gameCallback.take();
        Intent view = shadowOf(cashier).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("weixin://wxpay/bizpayurl?pr=N3", view.getDataString());

        reply("{\"state\":0,\"msg\":\"余额不足\",\"data\":{}}");
        bridge.invokeType(1, "");
        assertEquals("fail:余额不足", gameCallback.take());
        assertSame(Looper.getMainLooper().getThread(), gameCallback.thread);
    }
}
