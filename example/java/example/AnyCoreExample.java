/*
 * Drives the library end to end under Robolectric as a game would. It writes manifest meta-data
 * onto the application, hands a stub channel SDK to AnyChannelInterface, and then calls the ByTeam
 * bridge of an AnyWebActivity for init, login, login response and pay, printing each JavaScript
 * callback the page receives. Between those steps, the login uid is exchanged for a union token
 * through AccountHttpHelper, and that token is fed back into onLoginRsp. Finally it opens the
 * customer-service and cashier screens from the intents started for them and prints what they
 * show. Every asynchronous result is awaited with waitFor, which keeps idling the main looper so
 * callbacks posted there get to run.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.solnevik.anycore.AnyChannelInterface;
import com.solnevik.anycore.bean.SdkInfo;
import com.solnevik.anycore.bean.TokenResponse;
import com.solnevik.anycore.http.AccountHttpHelper;
import com.solnevik.anycore.http.PayManager;
import com.solnevik.anycore.interfaces.AnyCallBack;
import com.solnevik.anycore.interfaces.PayJsInterface;
import com.solnevik.anycore.js.AccountJsInterface;
import com.solnevik.anycore.ui.AnyShowKFActivity;
import com.solnevik.anycore.ui.AnyWebActivity;
import com.solnevik.anycore.ui.InvokeUi;
import com.solnevik.anycore.ui.PayActivity;
import com.solnevik.anycore.utils.ResourceUtils;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import stub.channel.StubChannelSDK;

/**
 * Example (not a test): what a game with a channel module does, under Robolectric, against the gateway stub
 * that example/run.sh starts. It prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class AnyCoreExample {

    @Test
    public void run() throws Exception {
        // the game: its manifest meta-data, and SdkInfo given the context
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        meta.putInt("ANY_APPID", 63);
        meta.putString("ANY_APPKEY", "test-app-key");
        meta.putInt("ANY_JUNIORID", 7);
        meta.putInt("ANY_JUNIORAPPID", 1001);
        // Installed through the Robolectric package-manager shadow, so the application's meta-data
        // carries these four keys by the time SdkInfo.init is called on the next line.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        SdkInfo.getInstance().init(app);
        // the channel module hands in its SDK
        StubChannelSDK channel = new StubChannelSDK();
        // AnyChannelInterface forwards its channel calls to whatever AnyApi is set here, so this
        // must happen before any step that reaches the channel.
        AnyChannelInterface.setAnyApi(new StubChannelSDK.Instantializer(channel));

        // the H5 game, driving the ByTeam bridge as its page would
        AnyWebActivity web = Robolectric.buildActivity(AnyWebActivity.class).setup().get();
        // The shadow records the last URL loaded into the page's WebView; print relies on this to
        // see each javascript: callback.
        ShadowWebView page = shadowOf((android.webkit.WebView) web.findViewById(ResourceUtils.getId(web, "webview")));
        // Read only after setup(), so the activity has been created; the bridge comes from a
        // static field of AnyWebActivity, not from the WebView.
        AccountJsInterface byTeam = AnyWebActivity.accountJsInterface;
        byTeam.sdkInit("{\"callback\":\"cb.init\"}");
        print(page, "cb.init");
        byTeam.login("{\"callback\":\"cb.login\"}");
        String login = print(page, "cb.login");
        // The callback URL has the form javascript:window.cb.login(<json>). The text between the
        // first '(' and the last character is parsed, so the URL must end with ')'. For example,
        // javascript:window.cb.login({"data":{"uid":"u1"}}) yields uid u1.
        String uid = new JSONObject(login.substring(login.indexOf('(') + 1, login.length() - 1)).getJSONObject("data").getString("uid");
        // the game server exchanges the channel login for the union token
        final TokenResponse[] token = new TokenResponse[1];
        AccountHttpHelper.getInstance().changeToken(Collections.<String, Object>singletonMap("uid", uid), new AnyCallBack<TokenResponse>() {
            public void onSuccess(TokenResponse t) { token[0] = t; }
            public void onFailure(String msg) { System.out.println("changeToken failed: " + msg); }
        });
        // Returns once the token arrives or after 500 rounds. If changeToken failed, token[0]
        // stays null and the next statement throws a NullPointerException.
        waitFor(() -> token[0] != null);
        byTeam.onLoginRsp("{\"callback\":\"cb.loginRsp\",\"unique_id\":\"" + token[0].getId()
                + "\",\"access_token\":\"" + token[0].getAccess_token() + "\"}");
        print(page, "cb.loginRsp");
        byTeam.boot("{\"callback\":\"cb.pay\",\"out_trade_no\":\"CP1001\",\"game_coin\":60,\"server_id\":\"s1\",\"role_id\":\"r1\","
                + "\"role_name\":\"勇者\",\"product_id\":\"p60\",\"total_fee\":600,\"product_name\":\"60元宝\",\"extend\":\"e\","
                + "\"notify_url\":\"http://127.0.0.1/notify\"}");
        print(page, "cb.pay");
        System.out.println("channel pay got order " + channel.lastOrderID);

        // the customer-service screen, filled by activate (sdkInit) from the stub
        new InvokeUi().invokeKFFragment(web);
        // Robolectric records started activities but does not launch them, so the intent left by
        // invokeKFFragment is replayed into a newly built activity.
        AnyShowKFActivity kf = Robolectric.buildActivity(AnyShowKFActivity.class, shadowOf(web).getNextStartedActivity()).setup().get();
        // The condition is already true, so the loop body never runs and the main looper is idled
        // exactly once, letting posted work fill the list before it is read.
        waitFor(() -> true);
        ListView rows = kf.findViewById(ResourceUtils.getId(kf, "any_float_btn_cs_listview"));
        // Only rows the ListView has laid out as child views are counted and printed.
        for (int i = 0; i < rows.getChildCount(); i++) {
            System.out.println("客服: " + text(rows.getChildAt(i), "any_float_btn_cs_item_name") + " "
                    + text(rows.getChildAt(i), "any_float_btn_cs_item_number"));
        }

        // the union cashier, opened as a channel does, paying with type 2
        new InvokeUi().invokePay(web, PayManager.getInstance().getUnionUserInfo(), PayManager.getInstance().getPaymentInfo(),
                "http://127.0.0.1/cashier");
        // The intent started by invokePay is replayed into a PayActivity, the same way as for the
        // customer-service screen.
        PayActivity cashier = Robolectric.buildActivity(PayActivity.class, shadowOf(web).getNextStartedActivity()).setup().get();
        android.view.ViewGroup content = cashier.findViewById(android.R.id.content);
        // The cashier's WebView is taken as the first child of the content frame; its shadow
        // returns the object registered under the JavaScript name UnionSDK.
        PayJsInterface unionSdk = (PayJsInterface) shadowOf((android.webkit.WebView) content.getChildAt(0)).getJavascriptInterface("UnionSDK");
        System.out.println("UnionSDK.getInfo: " + unionSdk.getInfo());
        unionSdk.invokeType(2, "");
        final Intent[] next = new Intent[1];
        // The assignment sits inside the condition because getNextStartedActivity removes the
        // intent it returns, so it must be kept from the call that finds it.
        waitFor(() -> (next[0] = shadowOf(cashier).getNextStartedActivity()) != null);
        System.out.println("pay URL from the stub's order: " + next[0].getStringExtra(PayActivity.PAY_URL));
    }

    /**
     * Finds a TextView inside a list row by resource name, resolved in the package of the row's
     * context.
     */
    private static String text(android.view.View row, String id) {
        return ((TextView) row.findViewById(ResourceUtils.getId(row.getContext(), id))).getText().toString();
    }

    /** Prints the page's callback once it has been loaded. */
    private static String print(ShadowWebView page, String callback) throws Exception {
        // String.valueOf turns a null last URL into "null", so before any page load the check is
        // false instead of throwing.
        waitFor(() -> String.valueOf(page.getLastLoadedUrl()).startsWith("javascript:window." + callback + "("));
        System.out.println(page.getLastLoadedUrl());
        return page.getLastLoadedUrl();
    }

    /**
     * Polls up to 500 times, idling the main looper and sleeping 20 ms each round, which is
     * roughly 10 seconds in all. On timeout it returns silently rather than failing. It then idles
     * once more so work posted by the final callback runs.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
