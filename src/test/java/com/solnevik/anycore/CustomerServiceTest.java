/*
 * Checks the customer-service screen. A successful activation stores the contacts in preferences,
 * and AnyShowKFActivity, started through InvokeUi, lists them in an AnyServiceFragment whose rows
 * dial, send mail or open the online page. activateStoresContacts runs before each test and waits
 * for contact_time, so every screen opens with QQ, phone and mail rows. open captures the intent
 * InvokeUi starts and runs it. Row taps are judged by the next started activity or by the latest
 * toast, depending on whether installDialerAndMail has given the package manager handlers for
 * them.
 */
package com.solnevik.anycore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solnevik.anycore.bean.SdkInfo;
import com.solnevik.anycore.http.AccountHttpHelper;
import com.solnevik.anycore.ui.AnyServiceFragment;
import com.solnevik.anycore.ui.AnyShowKFActivity;
import com.solnevik.anycore.ui.CustomWebActivity;
import com.solnevik.anycore.ui.InvokeUi;
import com.solnevik.anycore.utils.PreferenceUtil;
import com.solnevik.anycore.utils.ResourceUtils;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class CustomerServiceTest extends AnyTestBase {

    @Before
    public void activateStoresContacts() throws Exception {
        // kf is 1 and the contact object carries all four fields. That gives three rows, QQ, phone
        // and mail, with the service time shown on the phone row.
        reply("{\"state\":1,\"data\":{\"role\":1,\"stream\":1,\"interval\":600,\"kf\":1,"
                + "\"contact\":{\"qq\":\"10001\",\"tel\":\"400-100\",\"email\":\"kf@game.example\",\"time\":\"9:00-18:00\"}}}");
        Result<JSONObject> result = new Result<>();
        // The contacts can land in preferences after the callback has answered, so besides take
        // the test idles until contact_time is not empty.
        AccountHttpHelper.getInstance().activate(new HashMap<String, Object>(), result);
        result.take();
        idleUntil(() -> !PreferenceUtil.getString(app, "contact_time").isEmpty());
    }

    private ActivityController<AnyShowKFActivity> open() {
        // InvokeUi only starts an intent from the game activity. The test checks that it targets
        // AnyShowKFActivity, runs it itself, and idles the main looper so work posted during
        // fragment setup has run before any row is read.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        new InvokeUi().invokeKFFragment(game);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(AnyShowKFActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<AnyShowKFActivity> controller = Robolectric.buildActivity(AnyShowKFActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private void installDialerAndMail() throws Exception {
        // Makes ACTION_DIAL resolve to an activity, so the phone row has something to start.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "app.handles.dial";
        info.activityInfo.name = "Handler";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL), info);
        // a mail app answers SENDTO only for mailto: addresses
        ComponentName mail = new ComponentName("app.handles.mail", "app.handles.mail.Compose");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addDataScheme("mailto");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, filter);
    }

    /**
     * getChildAt counts only the children that are laid out. Positions match adapter positions
     * here because the short list is neither scrolled nor cut off.
     */
    private static View row(Activity activity, int position) {
        ListView list = activity.findViewById(ResourceUtils.getId(activity, "any_float_btn_cs_listview"));
        return list.getChildAt(position);
    }

    private static String text(View row, String id) {
        return ((TextView) row.findViewById(ResourceUtils.getId(row.getContext(), id))).getText().toString();
    }

    /**
     * The click goes to the row's inner any_float_btn_account_item_layout view, not to the row
     * view itself.
     */
    private static void tap(View row) {
        row.findViewById(ResourceUtils.getId(row.getContext(), "any_float_btn_account_item_layout")).performClick();
    }

    @Test
    public void showsTheStoredContacts() {
        ActivityController<AnyShowKFActivity> controller = open();
        AnyShowKFActivity activity = controller.get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(
                ResourceUtils.getId(activity, "any_flyt_fragment_container")) instanceof AnyServiceFragment);
        ListView list = activity.findViewById(ResourceUtils.getId(activity, "any_float_btn_cs_listview"));
        assertEquals(3, list.getAdapter().getCount());
        String[][] rows = {{"客服QQ", "10001", "any_float_btn_cs_qq"}, {"客服热线", "400-100", "any_float_btn_cs_phone"},
                {"邮箱", "kf@game.example", "any_float_btn_cs_e_mail"}};
        for (int i = 0; i < rows.length; i++) {
            View row = row(activity, i);
            assertEquals(rows[i][0], text(row, "any_float_btn_cs_item_name"));
            assertEquals(rows[i][1], text(row, "any_float_btn_cs_item_number"));
            ImageView icon = row.findViewById(ResourceUtils.getId(activity, "any_float_btn_cs_item_icon"));
            // getCreatedFromResId ties the drawable to its resource, so a row with the wrong icon
            // fails even when its text is right.
            assertEquals(ResourceUtils.getDrawableId(activity, rows[i][2]), shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        assertTrue(text(row(activity, 1), "any_float_btn_cs_item_time").contains("9:00-18:00"));
        assertEquals(View.GONE, activity.findViewById(ResourceUtils.getId(activity, "any_float_btn_tv_version")).getVisibility());

        activity = controller.recreate().get();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        activity.findViewById(ResourceUtils.getId(activity, "any_flyt_fragment_back")).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onlineRowOpensTheOnlinePage() throws Exception {
        PreferenceUtil.putString(app, "contact_online", "https://kf.game.example/chat");
        PreferenceUtil.putString(app, "online_text", "7x24小时在线");
        // as in a restored process: the screen opens before anything has opened the preferences
        setStatic(PreferenceUtil.class, "sPreferences", null);
        AnyShowKFActivity activity = open().get();
        ListView list = activity.findViewById(ResourceUtils.getId(activity, "any_float_btn_cs_listview"));
        // Four rows prove that the stored online values are read even though sPreferences was
        // cleared before the screen opened.
        assertEquals(4, list.getAdapter().getCount());
        View online = row(activity, 0);
        assertEquals("在线客服", text(online, "any_float_btn_cs_item_name"));
        assertEquals("7x24小时在线", text(online, "any_float_btn_cs_item_number"));

        tap(online);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        String url = "https://kf.game.example/chat/?" + SdkInfo.getInstance().getOnlineParams();
        assertEquals(CustomWebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("h5Url"));
        CustomWebActivity web = Robolectric.buildActivity(CustomWebActivity.class, intent).setup().get();
        // CustomWebActivity puts its WebView as the first child of the content view rather than
        // under a layout id.
        android.view.ViewGroup content = web.findViewById(android.R.id.content);
        assertEquals(url, shadowOf((android.webkit.WebView) content.getChildAt(0)).getLastLoadedUrl());

        installDialerAndMail();
        // Because the online row comes first, the phone row is now at position 2.
        tap(row(activity, 2));
        assertEquals("tel:400-100", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void phoneAndMailNeedAnAppToHandleThem() throws Exception {
        AnyShowKFActivity activity = open().get();
        tap(row(activity, 1));
        assertEquals("请先安装电话！", ShadowToast.getTextOfLatestToast());
        tap(row(activity, 2));
        assertEquals("请先安装邮箱！", ShadowToast.getTextOfLatestToast());

        installDialerAndMail();
        tap(row(activity, 1));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-100", dial.getDataString());
        tap(row(activity, 2));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:kf@game.example", mail.getDataString());
    }
}
