/*
 * Gathers device, network and app facts and turns them into signed request headers and extra
 * fields for the SDK's server calls. A shared instance comes from getInstance and must then be
 * given a Context through init before other methods run, since nearly all of them read mContext;
 * several also call SdkInfo.getInstance(), so that singleton needs its own init too. getHeadData
 * is the main path: it fills a map from the private helpers, signs the request body with a shared
 * timestamp through getSign, and returns the map as JSON. getExtraData and getTokenSign supply a
 * second field set and a token-keyed signature.
 */
package com.solnevik.anycore.bean;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.solnevik.anycore.ui.BaseWebView;
import com.solnevik.anycore.utils.LogUtil;
import com.solnevik.anycore.utils.MapUtil;
import com.solnevik.anycore.utils.PreferenceUtil;
import com.solnevik.anycore.utils.SignUtils;
import com.solnevik.anycore.utils.TimeUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class DeviceInfo {
    /**
     * Created lazily by getInstance; mContext stays null until init is called on it.
     */
    private static DeviceInfo sInstance=null;
    private Context mContext;
    /**
     * Stores the application context and returns the shared instance, but only when one already
     * exists; otherwise it stores nothing and returns null. Calling it as
     * getInstance().init(context) makes the receiver and the returned object the same. Using the
     * application context keeps a short-lived Context such as an Activity from being held by the
     * singleton.
     */
    public DeviceInfo init(Context context) {
        if (sInstance != null) {
            mContext = context.getApplicationContext();
            return sInstance;
        }else{
            return null ;
        }
    }

    /**
     * Creates the shared instance on first call; it has no Context until init is called on it.
     */
    public static DeviceInfo getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceInfo();
        }
        return sInstance;
    }


    //手机品牌
    public String getDeviceName() {
        // The model is used alone when it already starts with the manufacturer, checked
        // case-sensitively. For example, manufacturer "acme" with model "acme X1" gives "Acme X1",
        // and with model "X1" gives "Acme" + " " + "X1".
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL ;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return  capitalize(manufacturer) + " " + model;
        }
    }

    //手机序列号
    public String getDeviceUUID () {
        // Builds a UUID from hash codes: the ANDROID_ID hash fills the high 64 bits, and the
        // phone's device id and SIM serial hashes fill the low 64. Without READ_PHONE_STATE both
        // telephony parts are empty strings, so the result then rests on ANDROID_ID alone.
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        final String tmDevice, tmSerial, androidId;
        if (ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            LogUtil.d("getDeviceUUID READ_PHONE_STATE Denied");
            tmDevice = "";
            tmSerial = "";
        } else {
            LogUtil.d("getDeviceUUID READ_PHONE_STATE Granted");
            // Concatenating with "" turns a null from TelephonyManager into the text "null" rather
            // than throwing when hashCode is called below.
            tmDevice = "" + tm.getDeviceId();
            tmSerial = "" + tm.getSimSerialNumber();
        }
        androidId = "" + Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The mask stops a negative serial hash from sign-extending into the high half. A hash of
        // -1 becomes 0x00000000FFFFFFFF, so the device hash shifted into bits 32–63 survives the
        // OR; unmasked it would be all ones and erase those bits.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
        return deviceUuid.toString();

    }
    public String getIMEI(){
        // Falls back in two stages: without the permission, or when the telephony id is null or
        // empty, it uses getAnotherImei; if that is also empty it returns "unknown". The caller
        // therefore always gets a non-null string.
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = null;
        if (ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            LogUtil.d( "getIMEI READ_PHONE_STATE Denied");
            deviceId = getAnotherImei();
        } else {
            LogUtil.d( "getIMEI READ_PHONE_STATE Granted");
            deviceId = telephonyManager.getDeviceId();
        }
        if(deviceId==null||deviceId.isEmpty()){
            deviceId=getAnotherImei();
        }
        if(deviceId==null||deviceId.isEmpty()){
            deviceId="unknown";
        }
        return deviceId;
    }

    //创建别的imei
    private String getAnotherImei() {
        // Derives a substitute id as the MD5 of ANDROID_ID followed by the package name. It reads
        // the package name from SdkInfo, so SdkInfo must already have a Context.
        String androidid = getAndroidId();
        String packageName = SdkInfo.getInstance().getPackageName();
        String otherImei = SignUtils.md5(androidid + packageName);
        LogUtil.e("TAG","androidid="+androidid+"\npackageName="+packageName+"\notherImei="+otherImei);
        return otherImei;
    }

    //meid
    @TargetApi(Build.VERSION_CODES.M)
    public String getMEID() {
        // Reads the device id of slot index 1. A missing permission yields "UNKNOWN" in upper
        // case, while a null or empty id yields "unknown", so callers that compare the result must
        // handle both spellings.
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String meid = null;
        if (ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            LogUtil.d( "getIMEI READ_PHONE_STATE Denied");
            meid = "UNKNOWN";
        } else {
            LogUtil.d( "getIMEI READ_PHONE_STATE Granted");
            meid = telephonyManager.getDeviceId(1);
        }
        if(meid==null||meid.isEmpty()){
            meid="unknown";
        }
        return meid;
    }

    //imsi
    public String getIMSI() {
        // Returns the subscriber id. As in getMEID, a denied permission gives "UNKNOWN" and an
        // empty result gives "unknown".
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = null;
        if (ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            LogUtil.d( "getIMSI READ_PHONE_STATE Denied");
            imsi = "UNKNOWN";
        } else {
            LogUtil.d( "getIMSI READ_PHONE_STATE Granted");
            imsi = telephonyManager.getSubscriberId();
        }
        if(imsi==null||imsi.isEmpty()){
            imsi="unknown";
        }
        return imsi;
    }

    //系统版本
    public String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }


    //分辨率
    public Point getDisplay() {
        // Reports the default display's width and height in pixels as read from Display.getWidth
        // and getHeight.
        Point displaySize = new Point();
        WindowManager WM = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);

        Display display = WM.getDefaultDisplay();
        displaySize.x = display.getWidth();
        displaySize.y = display.getHeight();
        return displaySize;
    }

    //app名字
    public String  getAppName() {
        // Returns the application label, or null when the package lookup throws
        // NameNotFoundException.
        PackageInfo pkg = null;
        String appName=null;
        try {
            pkg = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            appName = pkg.applicationInfo.loadLabel(mContext.getPackageManager()).toString();

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appName;
    }

    /**
     * Upper-cases only the first character, so "acme" becomes "Acme". Null or empty input returns
     * "", and input that already starts with a capital is returned unchanged.
     */
    private String capitalize(String str) {
        if (str == null || str.length() == 0) {
            return "";
        }
        char first = str.charAt(0);
        if (Character.isUpperCase(first)) {
            return str;
        } else {
            return Character.toUpperCase(first) + str.substring(1);
        }
    }
    //版本号
    public int  getVersionCode() {
        // Returns 1 when the package lookup fails.
        try {
            PackageManager packageManager = mContext.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            LogUtil.w("getApkVersion exception, return 0.0.0. error= " + e.getMessage());
            return 1;
        }
    }
    //版本名称
    public String  getVersionName() {
        // Returns "" when the package lookup fails.
        try {
            PackageManager packageManager = mContext.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            LogUtil.w("getApkVersion exception, return 0.0.0. error= " + e.getMessage());
            return "";
        }
    }

    /**
     * The signature covers only bodyMap and the timestamp, not the header fields themselves. The
     * same time string is both sent as "time" and fed into getSign, so the server can recompute
     * the signature from the two.
     */
    public String getHeadData(Map<String, Object> bodyMap){
        String time = TimeUtil.unixTimeString();
        HashMap<String, Object> map = new HashMap<>();
        map.put("appid", SdkInfo.getInstance().getAppId());
        LogUtil.i("HEADAPPID=="+SdkInfo.getInstance().getAppId());
        map.put("adid",SdkInfo.getInstance().getUnionAdId());

        //以下参数为配置参数
        map.put("packagename", SdkInfo.getInstance().getPackageName());
        map.put("brand", getBrand());
        map.put("devicename", getDeviceName());
        map.put("sdkversion", SdkInfo.getInstance().getSdkVersion());
        map.put("systemversion", getSystemVersion());
        map.put("appversion", getVersionCode());
        map.put("from", "2");
        // Joins width and height with a pipe, e.g. "1080|1920".
        map.put("screensize", getDisplay().x + "|" + getDisplay().y);

        //以下参数为系统参数
        map.put("clientid", getIMEI());
        map.put("idfv", "");
        map.put("androidid", getAndroidId());
        map.put("op", getOP());
        map.put("net", getNet());
        //ua
        map.put("ua", getWebViewUA());

        //time，sign
        map.put("time", time);
        // The signature is computed before appid is replaced below, but because it uses only
        // bodyMap and time, the swap does not change it.
        String sign = getSign(bodyMap,time);
        map.put("sign", sign);

        // appid is overwritten with the game id
        map.put("appid", SdkInfo.getInstance().getGameId());
        map.put("juniorappid", SdkInfo.getInstance().getGameChannelId());
        map.put("juniorid", SdkInfo.getInstance().getChannelId());

        LogUtil.d("head_data = " +new Gson().toJson(MapUtil.sortMapByKey(map)));
        // The map is passed through MapUtil.sortMapByKey, so the JSON key order follows that map
        // rather than HashMap order.
        return new Gson().toJson(MapUtil.sortMapByKey(map));
    }

    private String getOP() {
        // Returns "" when the SIM operator code is null or not one of the codes listed; listed
        // codes map to the fixed carrier labels in the code.
        String op = "";
        TelephonyManager telManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String simOperator = telManager.getSimOperator();
        if (simOperator != null) {
            if (simOperator.equals("46000") || simOperator.equals("46002") || simOperator.equals("46007")) {
                op = "中国移动";
                // 中国移动

            } else if (simOperator.equals("46001")) {
                op = "中国联通";
                // 中国联通

            } else if (simOperator.equals("46003")) {
                op = "中国电信";
                // 中国电信

            }
        }
        return op;
    }

    private String getAndroidId() {
        // Can be null; getAnotherImei then concatenates the text "null" with the package name.
        return Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }
    public String getBrand() {
        return android.os.Build.BRAND;
    }

    private String getSign(Map<String, Object> bodyMap, String time) {
        // sign = md5(BodyJsonJoint(bodyMap) + md5(time + union app key)), so a different time or
        // app key changes the signature even for the same body.
        String HeadSignBefore = SignUtils.BodyJsonJoint(bodyMap);
        Log.d("TAG", "HeadSignBefore==" + HeadSignBefore + "===" + "time=" + time);
        String keySign = SignUtils.md5(time + SdkInfo.getInstance().getUnionAppKey());
        Log.d("TAG", "HeadSignBefore+KeySign==" + HeadSignBefore + keySign);
        String sign = SignUtils.md5(HeadSignBefore + keySign);
        LogUtil.d("sign = "+sign);
        return sign;
    }

    private String getWebViewUA() {
        // Caches the WebView user agent in preferences under "ua". A BaseWebView is built only
        // when the stored value is empty, and later calls reuse the saved string.
        String ua = PreferenceUtil.getString(mContext, "ua");
        if (TextUtils.isEmpty(ua)) {
            ua = new BaseWebView(mContext).getSettings().getUserAgentString();
            PreferenceUtil.putString(mContext, "ua", ua);

        }
        return ua;
    }

    private int getNet() {
        // Encodes the active connection as 0 when there is none or it is neither Wi-Fi nor mobile,
        // 1 for Wi-Fi, and 2, 3 or 4 for the mobile subtype groups below.
        int netType = 0;
        ConnectivityManager mConnMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = mConnMgr.getActiveNetworkInfo();
        if (network == null) {
            return netType;
        }
        int nType = network.getType();
        if (nType == ConnectivityManager.TYPE_WIFI) {
            // wifi
            netType = 1;
        } else if (nType == ConnectivityManager.TYPE_MOBILE) {
            int nSubType = network.getSubtype();
            TelephonyManager mTelephony = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            // Roaming matters only in the LTE, HSPAP and IDEN checks. A roaming LTE or HSPAP link
            // misses both lists and reaches the final else, so it reports 4.
            if (nSubType == TelephonyManager.NETWORK_TYPE_LTE && !mTelephony.isNetworkRoaming()) {
                netType = 4;
//                    4G
            } else if (nSubType == TelephonyManager.NETWORK_TYPE_UMTS
                    || nSubType == TelephonyManager.NETWORK_TYPE_HSDPA
                    || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_0
                    || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_A
                    || nSubType == TelephonyManager.NETWORK_TYPE_HSUPA
                    || nSubType == TelephonyManager.NETWORK_TYPE_HSPA
                    || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_B
                    || nSubType == TelephonyManager.NETWORK_TYPE_EHRPD
                    || (nSubType == TelephonyManager.NETWORK_TYPE_HSPAP && !mTelephony.isNetworkRoaming())) {
                netType = 3;
//                    3G
            } else if (nSubType == TelephonyManager.NETWORK_TYPE_GPRS
                    || nSubType == TelephonyManager.NETWORK_TYPE_EDGE
                    || nSubType == TelephonyManager.NETWORK_TYPE_CDMA
                    || nSubType == TelephonyManager.NETWORK_TYPE_1xRTT
                    || (nSubType == TelephonyManager.NETWORK_TYPE_IDEN && !mTelephony.isNetworkRoaming())) {
                netType = 2;
//                    2G
            } else {
                // Any mobile subtype not listed above, including newer ones, is reported as 4.
                netType = 4;
//                    4G
            }
        }
        return netType;
    }

    public String getTokenSign(Map<String, Object> map, String token_key) {
        // Joins the entries as key=value&, in the order MapUtil.sortMapByKey returns them, then
        // appends md5(token_key) and hashes the whole string. For entries a=1 and b=2 in that
        // order, it hashes "a=1&b=2&" + md5(token_key); the trailing "&" is kept. An empty map
        // hashes only md5(token_key).
        Map<String, Object> mapJson = MapUtil.sortMapByKey(map);
        String bodyKey = SignUtils.md5(token_key);
        String bodyJsonStr = "";
        for (Map.Entry<String, Object> entry : mapJson.entrySet()) {
            bodyJsonStr += entry.getKey() + "=" + entry.getValue() + "&";
        }
        LogUtil.d("mapJson==" + bodyJsonStr);
        bodyJsonStr = bodyJsonStr + bodyKey;
        LogUtil.d("bodyKey==" + bodyJsonStr);

        return SignUtils.md5(bodyJsonStr);
    }

    /**
     * 扩展
     */
     public HashMap<String, Object> getExtraData(){
         // Uses snake_case keys, sends both the version name and the version code, and is neither
         // sorted nor signed, unlike getHeadData.
         HashMap<String, Object> map = new HashMap<>();
         map.put("sdk_version", SdkInfo.getInstance().getSdkVersion());
         map.put("app_id", SdkInfo.getInstance().getAppId());
         map.put("ad_id", SdkInfo.getInstance().getUnionAdId());
         map.put("app_version", getVersionName());
         map.put("app_code", getVersionCode());
         map.put("client_id", getIMEI());
         map.put("pkg", SdkInfo.getInstance().getPackageName());
         map.put("brand", getBrand());
         map.put("devicename", getDeviceName());
         map.put("androidid", getAndroidId());
         map.put("net", getNet());
         map.put("op", getOP());
         map.put("junior_app_id", SdkInfo.getInstance().getGameChannelId());
         map.put("junior_id", SdkInfo.getInstance().getChannelId());
         return  map;
     }
}
