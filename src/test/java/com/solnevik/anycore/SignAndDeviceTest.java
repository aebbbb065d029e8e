/*
 * Checks the signing and device helpers behind the gateway calls: the md5 hex, key=value signing
 * over sorted keys with the app key or a token key, and the head_data JSON with its time-based
 * sign. It also checks SdkInfo's metadata values, the online parameters, the IMEI drawn from
 * ANDROID_ID, and the extra data handed to pages.
 */
package com.solnevik.anycore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.solnevik.anycore.bean.DeviceInfo;
import com.solnevik.anycore.bean.SdkInfo;
import com.solnevik.anycore.bean.ServiceInfo;
import com.solnevik.anycore.utils.SignUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

public class SignAndDeviceTest extends AnyTestBase {

    /**
     * Two entries that are put out of alphabetical order but must still be joined as a=1&b=2.
     */
    private static Map<String, Object> ba() {
        Map<String, Object> map = new HashMap<>();
        map.put("b", 2);
        map.put("a", 1);
        return map;
    }

    @Test
    public void signsJoinSortedEntriesWithTheKey() {
        // getSign appends APP_KEY itself. getTokenSign joins with a trailing & and the md5 of the
        // key, so for key k it hashes "a=1&b=2&" + md5("k").
        assertEquals("900150983cd24fb0d6963f7d28e17f72", SignUtils.md5("abc"));
        assertEquals(SignUtils.md5("a=1&b=2" + APP_KEY), ServiceInfo.getSign(ba()));
        assertEquals(SignUtils.md5("a=1&b=2&" + SignUtils.md5("k")), DeviceInfo.getInstance().getTokenSign(ba(), "k"));
    }

    @Test
    public void headDataIsSortedAndSignedWithItsTime() throws Exception {
        String head = DeviceInfo.getInstance().getHeadData(ba());
        JSONObject json = new JSONObject(head);
        List<String> keys = new ArrayList<>();
        // The JSON keys come back in the order they were written, so comparing them with a sorted
        // copy proves they were written alphabetically.
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        List<String> sorted = new ArrayList<>(keys);
        java.util.Collections.sort(sorted);
        assertEquals(sorted, keys);
        String time = json.getString("time");
        assertEquals(SignUtils.md5("a=1&b=2" + SignUtils.md5(time + APP_KEY)), json.getString("sign"));
        assertEquals("63", json.getString("appid"));
        assertEquals("1001", json.getString("juniorappid"));
        assertEquals("7", json.getString("juniorid"));
        assertEquals("2", json.getString("from"));
    }

    @Test
    public void sdkInfoKeepsTheFirstMetaDataValues() {
        SdkInfo info = SdkInfo.getInstance();
        assertEquals("63", info.getAppId());
        assertEquals(APP_KEY, info.getUnionAppKey());
        assertTrue(info.isDebugEnable());
        assertEquals("null", info.getUnionAdId());
        metaData(64);
        assertEquals("63", info.getAppId());
    }

    @Test
    public void onlineParamsAndImeiWithoutPhonePermission() {
        // Without phone permission the IMEI is the md5 of ANDROID_ID followed by the package name.
        String androidId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        String imei = DeviceInfo.getInstance().getIMEI();
        assertEquals(SignUtils.md5(androidId + app.getPackageName()), imei);
        String params = SdkInfo.getInstance().getOnlineParams();
        assertTrue(params, params.contains("&from=2"));
        assertTrue(params, params.contains("&appid=63"));
        assertTrue(params, params.contains("&id=" + imei));
    }

    @Test
    public void extraDataHoldsJuniorIdsAndVersionCode() {
        HashMap<String, Object> extra = DeviceInfo.getInstance().getExtraData();
        assertEquals("1001", extra.get("junior_app_id"));
        assertEquals("7", extra.get("junior_id"));
        assertEquals(DeviceInfo.getInstance().getVersionCode(), extra.get("app_code"));
    }
}
