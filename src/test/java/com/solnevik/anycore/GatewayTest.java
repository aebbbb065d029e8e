/*
 * Exercises AccountHttpHelper's gateway calls against the mock server. It covers how each POST is
 * signed, what activate stores in the any_core_sp preferences, what each call hands its callback,
 * and how a refused connection, bad JSON and a dropped connection during midas are handled. Each
 * call gets a Result as its callback, and the test blocks on take; failures come back as text
 * starting with fail:. Preference writes and database rows can appear after the callback, so the
 * tests idle until they show.
 */
package com.solnevik.anycore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.solnevik.anycore.bean.TokenResponse;
import com.solnevik.anycore.bean.UnPayInfo;
import com.solnevik.anycore.db.UserPayDao;
import com.solnevik.anycore.http.AccountHttpHelper;
import com.solnevik.anycore.utils.PreferenceUtil;
import com.solnevik.anycore.utils.SignUtils;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class GatewayTest extends AnyTestBase {
    private final AccountHttpHelper helper = AccountHttpHelper.getInstance();

    private SharedPreferences prefs() {
        // Opens the same preferences file the helper writes to, so tests can read its keys
        // directly and clear them.
        return app.getSharedPreferences("any_core_sp", Context.MODE_PRIVATE);
    }

    @Test
    public void everyPostCarriesSignedHeadData() throws Exception {
        Map<String, Object> body = new HashMap<>();
        body.put("role_id", "r1");
        body.put("level", 3);
        reply("{\"state\":1,\"data\":{\"now\":1700000000}}");
        Result<Object> result = new Result<>();
        helper.updateRoleInfo(body, result);
        assertEquals(1700000000, result.take());

        RecordedRequest request = request();
        assertEquals("/game/role", request.getPath());
        JSONObject head = new JSONObject(request.getHeader("head_data"));
        String time = head.getString("time");
        assertEquals(SignUtils.md5("level=3&role_id=r1" + SignUtils.md5(time + APP_KEY)), head.getString("sign"));
        assertEquals("63", head.getString("appid"));
        JSONObject sent = new JSONObject(request.getBody().readUtf8());
        assertEquals("r1", sent.getString("role_id"));
        assertEquals(3, sent.getInt("level"));
    }

    @Test
    public void activateStoresFlagsAndContacts() throws Exception {
        // role 1 and stream 0 are stored as isUpdateRoleInfo 1 and isUpdateOrderInfo 0. interval
        // is kept as text together with the time of this update, kf 1 sets any_kefu true, and each
        // contact field goes under its own key.
        reply("{\"state\":1,\"data\":{\"role\":1,\"stream\":0,\"interval\":600,\"kf\":1,"
                + "\"contact\":{\"qq\":\"10001\",\"tel\":\"400-100\",\"email\":\"kf@game.example\",\"time\":\"9:00-18:00\"}}}");
        Result<JSONObject> full = new Result<>();
        helper.activate(new HashMap<String, Object>(), full);
        full.take();
        idleUntil(() -> prefs().contains("any_kefu"));
        assertEquals(1, prefs().getInt("isUpdateRoleInfo", -1));
        assertEquals(0, prefs().getInt("isUpdateOrderInfo", -1));
        assertEquals("600", PreferenceUtil.getString(app, "interval"));
        assertFalse(PreferenceUtil.getString(app, "lastestIntervalTime").isEmpty());
        assertTrue(prefs().getBoolean("any_kefu", false));
        assertEquals("10001", PreferenceUtil.getString(app, "qq"));
        assertEquals("400-100", PreferenceUtil.getString(app, "tel"));
        assertEquals("kf@game.example", PreferenceUtil.getString(app, "email"));
        assertEquals("9:00-18:00", PreferenceUtil.getString(app, "contact_time"));

        // With the preferences cleared and no interval in the reply, interval falls back to
        // "86400", and kf 0 sets any_kefu false.
        prefs().edit().clear().commit();
        reply("{\"state\":1,\"data\":{\"role\":0,\"stream\":1,\"kf\":0}}");
        helper.activate(new HashMap<String, Object>(), new Result<JSONObject>());
        idleUntil(() -> prefs().contains("any_kefu"));
        assertEquals("86400", PreferenceUtil.getString(app, "interval"));
        assertFalse(prefs().getBoolean("any_kefu", true));

        // An HTTP 500 reaches the callback as a fail: message rather than as an exception.
        server.enqueue(new MockResponse().setResponseCode(500));
        Result<JSONObject> failed = new Result<>();
        helper.activate(new HashMap<String, Object>(), failed);
        assertTrue(String.valueOf(failed.take()).startsWith("fail:服务器出错了～"));
    }

    @Test
    public void gatewayCallsAnswerTheirCallbacks() throws Exception {
        // Each call hands over its data in its own shape. updatePropInfo gives now as a number,
        // changeToken gives a TokenResponse, pay gives a map whose values are all strings (coin 60
        // becomes "60"), and initPay gives a map that keeps the boolean.
        reply("{\"state\":1,\"data\":{\"now\":42}}");
        Result<Object> prop = new Result<>();
        helper.updatePropInfo(new HashMap<String, Object>(), prop);
        assertEquals(42, prop.take());

        reply("{\"state\":1,\"data\":{\"unique_id\":\"7_abc\",\"access_token\":\"tok\"}}");
        Result<Object> token = new Result<>();
        helper.changeToken(new HashMap<String, Object>(), token);
        TokenResponse tokenResponse = (TokenResponse) token.take();
        assertEquals("7_abc", tokenResponse.getId());
        assertEquals("tok", tokenResponse.getAccess_token());

        reply("{\"state\":1,\"data\":{\"order_no\":\"N9\",\"total_fee\":\"600\",\"extra\":\"x\",\"coin\":60}}");
        Result<Object> pay = new Result<>();
        helper.pay(new HashMap<String, Object>(), pay);
        Map<?, ?> order = (Map<?, ?>) pay.take();
        assertEquals("N9", order.get("order_no"));
        assertEquals("600", order.get("total_fee"));
        assertEquals("x", order.get("extra"));
        assertEquals("60", order.get("coin"));

        reply("{\"state\":1,\"data\":{\"by\":true}}");
        Result<Object> init = new Result<>();
        helper.initPay(new HashMap<String, Object>(), init);
        assertEquals(true, ((Map<?, ?>) init.take()).get("by"));

        // A port that was opened and then closed refuses connections, so the first upload fails
        // with a network error. Pointing any.gateway back at the server before the retry lets the
        // retry succeed.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("any.gateway", "http://127.0.0.1:" + closed.getLocalPort());
        reply("{\"state\":1,\"data\":{\"by\":true}}");
        Result<Object> login = new Result<>();
        helper.uploadLoginRsp(new HashMap<String, Object>(), login);
        // The same Result is taken twice: first the failure, then the retry's empty success. The
        // success comes no sooner than about 0.9 s after the failure and sets isShowAnyPay from
        // data.by.
        assertEquals("fail:网络错误～", login.take());
        long failedAt = System.nanoTime();
        System.setProperty("any.gateway", server.url("/").toString());
        assertEquals("", login.take());
        assertTrue("retried at once", System.nanoTime() - failedAt >= 900_000_000L);
        assertTrue(prefs().getBoolean("isShowAnyPay", false));

        // A reply that is not JSON ends as fail: with a parse message.
        reply("<html>busy</html>");
        Result<Object> garbled = new Result<>();
        helper.changeToken(new HashMap<String, Object>(), garbled);
        assertEquals("fail:数据解释错误", garbled.take());
    }

    @Test
    public void midasSavesTheUnpaidOrderAndDeletesOnlyIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UserPayDao dao = UserPayDao.getInstance(activity);
        dao.add("1", "uid1", "O2");
        // The first connection is dropped after the request is read. The second reply is held back
        // 500 ms so the saved row can be seen before it is deleted.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
        server.enqueue(new MockResponse().setBody("{\"state\":1,\"data\":{\"order_no\":\"O1\"}}")
                .setHeadersDelay(500, TimeUnit.MILLISECONDS));
        Map<String, Object> data = new HashMap<>();
        data.put("id", "1");
        data.put("uid", "uid1");
        data.put("order_no", "O1");
        Result<Object> result = new Result<>();
        AccountHttpHelper.getInstance().midas(activity, data, result);
        request();
        long failedAt = System.nanoTime();
        request();
        assertTrue("retried at once", System.nanoTime() - failedAt >= 900_000_000L);

        // Two rows while the request is pending prove O1 was saved. One row afterwards, holding
        // O2, proves the delete matched the order number and not just the uid.
        idleUntil(() -> dao.findAll("uid1").size() == 2);
        assertEquals("", result.take());
        idleUntil(() -> dao.findAll("uid1").size() == 1);
        List<UnPayInfo> left = dao.findAll("uid1");
        assertEquals("O2", left.get(0).getOrder_no());
        assertEquals(2, server.getRequestCount());
    }
}
