/*
 * Defines the abstract entry point that channel integrations extend: subclasses supply init,
 * application-event handling and exit, while the class holds the user and pay API objects in
 * static fields shared by every instance. The helper methods read channel identifiers from the
 * app's manifest meta-data through the context held by SdkInfo. getByGameChannelId uses the game
 * id from SdkInfo to choose which meta-data key to read. Activity results go to the user API and,
 * when it is a different object, to the pay API as well.
 */
package com.solnevik.anycore;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.solnevik.anycore.bean.SdkInfo;
import com.solnevik.anycore.interfaces.AnyCallBack;
import com.solnevik.anycore.utils.LogUtil;

public abstract class AnyApi {

    /**
     * Static, so one assignment (the SingleSDKInstantializer constructor sets both) is seen by
     * every AnyApi instance; the getters return null until a subclass assigns them.
     */
    protected static IChannelUserAPI mUserAPI;
    public IChannelUserAPI getUserAPI() { return mUserAPI; }
    protected static IChannelPayAPI mPayAPI;
    public IChannelPayAPI getPayAPI() { return mPayAPI; }


    public abstract void init(Activity activity, AnyCallBack anyCallBack);


    public abstract void onApplicationEvent(int event, Object... args);


    public abstract void exit(Activity activity, AnyCallBack anyCallBack );


    /**
     * gameId >= 63 时读取meta-data中的ANY_JUNIORAPPID，否则使用渠道Id
     * @return
     */
    public String getByGameChannelId() {
        // The game id is parsed as a decimal integer: 63 or 70 reads ANY_JUNIORAPPID, while 62
        // falls back to the ANY_JUNIORID value from getChannelId.
        if (Integer.valueOf(SdkInfo.getInstance().getGameId()) >= 63) {
            ApplicationInfo appInfo;
            try {
                appInfo = SdkInfo.getInstance().mContext.getPackageManager().getApplicationInfo(SdkInfo.getInstance().mContext.getPackageName(), PackageManager.GET_META_DATA);
                // String.valueOf turns a missing key into the string "null" rather than a null
                // reference; null is only returned after the package lookup fails.
                return String.valueOf(appInfo.metaData.get("ANY_JUNIORAPPID"));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                LogUtil.e("ANY_JUNIORAPPID meta-data not found: " + e.getMessage());
            }
        } else {
            return getChannelId();
        }
        return null;
    }

    /**
     * 读取meta-data中的ANY_JUNIORID
     * @return
     */
    public String getChannelId() {
        ApplicationInfo appInfo;
        try {
            appInfo = SdkInfo.getInstance().mContext.getPackageManager().getApplicationInfo(SdkInfo.getInstance().mContext.getPackageName(), PackageManager.GET_META_DATA);
            return String.valueOf(appInfo.metaData.get("ANY_JUNIORID"));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            LogUtil.e("ANY_JUNIORID meta-data not found: " + e.getMessage());
        }
        return null;
    }

    /**
     * 读取meta-data中的ANY_APPID
     * @return
     */
    public String getAnyAppId() {
        ApplicationInfo appInfo;
        try {
            appInfo = SdkInfo.getInstance().mContext.getPackageManager().getApplicationInfo(SdkInfo.getInstance().mContext.getPackageName(),
                    PackageManager.GET_META_DATA);
            return String.valueOf(appInfo.metaData.get("ANY_APPID"));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            LogUtil.e("ANY_JUNIORID meta-data not found: " + e.getMessage());
        }
        return null;
    }

    
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

        mUserAPI.onActivityResult(activity, requestCode, resultCode, data);
        // Reference comparison: when one object implements both interfaces, it receives each
        // result once instead of twice.
        if (mUserAPI != mPayAPI) {
            mPayAPI.onActivityResult(activity, requestCode, resultCode, data);
        }
    }


}
