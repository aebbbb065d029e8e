/*
 * Reads the host app's manifest meta-data and package facts, caching most values in fields after
 * the first read, and builds a URL parameter string for online calls. Like DeviceInfo, it is a
 * lazily created singleton that needs init(context) called on it before use, because every lookup
 * goes through mContext. The private meta-data readers each fetch ApplicationInfo with
 * GET_META_DATA and differ in how they convert the value and what they return on failure.
 */
package com.solnevik.anycore.bean;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.solnevik.anycore.utils.LogUtil;
import com.solnevik.anycore.utils.PreferenceUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SdkInfo {
    /**
     * Manifest meta-data names read by the getters below; SDK_VERSION is the only constant
     * returned as is.
     */
    private static final String SDK_VERSION = "1.2";
    private static final String UNION_APP_KEY = "ANY_APPKEY";
    private static final String UNION_APP_ID = "ANY_APPID";
    private static final String UNION_AD_ID = "ZK_AdId";
    private static final String UNION_DEBUG = "ZK_DEBUG";
    private static final String UNION_ANALYSIS_ID = "ZK_ANALYSIS_ID";

    private static SdkInfo sInstance =null;

    private String mUnionAppId;
    private String mUnionAdId;
    private String mAnalysisId;
    private String mUnionAppKey;
    private String mPackageName;
    private Boolean mDebugEnable;
    /**
     * Set by init to the application context; every lookup in this class and in getOnlineParams
     * depends on it.
     */
    public Context mContext;
    private String gameId;
    private String gameChannelId;
    private String channelId;

    public String getGameId() {
        // Reads the same meta-data key as getAppId. If metaData is null, the resulting
        // NullPointerException is caught and null is returned without caching, so the next call
        // tries again. A missing key gives the text "null", which is cached.
        try {
            if (gameId != null) {
                return gameId;
            } else {
                ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
                gameId = String.valueOf(appInfo.metaData.get("ANY_APPID"));
                return gameId;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("GameId meta-data not found: " + e.getMessage());
            return null;
        }
    }

    public String getGameChannelId() {
        // Same lookup and caching pattern as getGameId, for the key ANY_JUNIORAPPID.
        try {
            if (gameChannelId != null) {
                return gameChannelId;
            } else {
                ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
                gameChannelId = String.valueOf(appInfo.metaData.get("ANY_JUNIORAPPID"));
                return gameChannelId;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("GameId meta-data not found: " + e.getMessage());
            return null;
        }
    }

    public String getChannelId() {
        // Same pattern as getGameId, for the key ANY_JUNIORID.
        try {
            if (channelId != null) {
                return channelId;
            } else {
                ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
                channelId = String.valueOf(appInfo.metaData.get("ANY_JUNIORID"));
                return channelId;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("ANY_JUNIORID meta-data not found: " + e.getMessage());
            return null;
        }
    }
    /**
     * Sets the context only when the shared instance already exists and returns null otherwise, so
     * call it as getInstance().init(context).
     */
    public SdkInfo init(Context context) {
        if (sInstance != null) {
            mContext = context.getApplicationContext();
            return sInstance;
        }else{
            return null ;
        }
    }

    public static SdkInfo getInstance() {
        if (sInstance == null) {
            sInstance = new SdkInfo();
        }
        return sInstance;
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }
    public String getAppId() {
        // The cache test is for null, and getMetaData returns null only when the lookup fails or
        // metaData is absent, so those cases are retried on the next call. A missing key comes
        // back as "null" text and stays cached.
        if (mUnionAppId == null) {
            mUnionAppId = getMetaData(UNION_APP_ID);
        }
        return mUnionAppId;
    }
    public String getUnionAdId() {
        if (mUnionAdId == null) {
            mUnionAdId = getMetaData(UNION_AD_ID);
        }
        return mUnionAdId;
    }

    public String getUnionAnalysisId() {
        if (mAnalysisId == null) {
            mAnalysisId = getMetaData(UNION_ANALYSIS_ID);
        }
        return mAnalysisId;
    }

    public String getPackageName() {
        if (mPackageName == null) {
            mPackageName = mContext.getPackageName();
        }
        return mPackageName;
    }
    public String getPackages () {
        // Lists the package names of installed non-system apps as a JSON array string, e.g.
        // ["a.b","c.d"].
        List<PackageInfo> packages = mContext.getPackageManager().getInstalledPackages(0);
        List<String> packageList = new ArrayList<>();
        for(int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            // 判断系统/非系统应用
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0){
                packageList.add(packageInfo.packageName);
            }
        }
        Gson g = new Gson();
        String jsonString = g.toJson(packageList);
        LogUtil.d( "TAG=====",jsonString);
        return jsonString;
    }

    public boolean isDebugEnable() {
        // Cached as a Boolean so that a stored false still counts as already read.
        // getBooleanMetaData never returns null, so the unboxing on return does not throw.
        if (mDebugEnable == null) {
            mDebugEnable = getBooleanMetaData(UNION_DEBUG);
        }
        return mDebugEnable;
    }

    public String getUnionAppKey()
    {
        if(mUnionAppKey == null){
            mUnionAppKey = getMetaData(UNION_APP_KEY);
        }
        return mUnionAppKey;
    }

    /**
     * Bundle.getString returns null when the key is missing or its value is not a String, for
     * example a numeric meta-data value. getMetaData instead converts any value with
     * String.valueOf.
     */
    public String getStringMetaData(String itemName)
    {
        ApplicationInfo appInfo = null;
        try {
            appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("sdkinfo getMetaData catch exception, error message:" + e.getMessage());
            e.printStackTrace();
            return "";
        }
        if (appInfo.metaData != null) {
           return appInfo.metaData.getString(itemName);
        } else {
            LogUtil.w("sdkinfo metaData is null");
        }
        return "";
    }

    /**
     * Bundle.getInt gives 0 for a missing key, so -1 appears only when the package lookup fails or
     * metaData is null.
     */
    private Integer getIntegerMetaData(String itemName)
    {
        ApplicationInfo appInfo = null;
        try {
            appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("sdkinfo getMetaData catch exception, error message:" + e.getMessage());
            e.printStackTrace();
            return -1;
        }
        if (appInfo.metaData != null) {
            return appInfo.metaData.getInt(itemName);
        } else {
            LogUtil.w("sdkinfo metaData is null");
        }
        return -1;
    }

    private Boolean getBooleanMetaData(String itemName)
    {
        ApplicationInfo appInfo = null;
        try {
            appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("sdkinfo getMetaData catch exception, error message:" + e.getMessage());
            e.printStackTrace();
            return false;
        }
        if (appInfo.metaData != null) {
            return appInfo.metaData.getBoolean(itemName);
        } else {
            LogUtil.w("sdkinfo metaData is null");
        }
        return false;
    }

    /**
     * Unlike getStringMetaData, this converts any value type to text and returns null rather than
     * "" on failure.
     */
    private String getMetaData(String itemName)
    {
        ApplicationInfo appInfo = null;
        try {
            appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("sdkinfo getMetaData catch exception, error message:" + e.getMessage());
            e.printStackTrace();
            return null;
        }
        if (appInfo.metaData != null) {
            return String.valueOf(appInfo.metaData.get(itemName));
        } else {
            LogUtil.w("sdkinfo metaData is null");
        }
        return null;
    }

    /**
     * Entries come out in HashMap order, each preceded by "&", with values URL-encoded. The
     * result looks like "&id=...&from=2...".
     */
    public String getOnlineParams() {
        // Values come from DeviceInfo and SdkInfo, plus the username, server_id, roleid and
        // rolename preference keys, so both singletons must already have a Context.
        Map<String, Object> map = new HashMap<>();
        map.put("id",DeviceInfo.getInstance().getIMEI());
        map.put("username",PreferenceUtil.getString(mContext,"username"));
        map.put("serverid",PreferenceUtil.getString(mContext,"server_id"));
        map.put("roleid",PreferenceUtil.getString(mContext,"roleid"));
        map.put("rolename",PreferenceUtil.getString(mContext,"rolename"));
        map.put("packagename",SdkInfo.getInstance().getPackageName());
        map.put("appid",SdkInfo.getInstance().getAppId());
        map.put("appversion",DeviceInfo.getInstance().getVersionCode());
        map.put("sdkversion",SdkInfo.getInstance().getSdkVersion());
        map.put("systemversion",DeviceInfo.getInstance().getSystemVersion());
        map.put("from","2");
        map.put("brand",DeviceInfo.getInstance().getBrand());
        map.put("devicename",DeviceInfo.getInstance().getDeviceName());
        Set<Map.Entry<String, Object>> set = map.entrySet();
        String param_url = "" ;
        for (Map.Entry<String, Object> me : set) {
            // Only values are URL-encoded; keys are added as written. A null value would be sent
            // as the text "null".
            param_url =  param_url +"&"+me.getKey() + "=" + Uri.encode(String.valueOf(me.getValue()));
        }
        return param_url;
    }
}
