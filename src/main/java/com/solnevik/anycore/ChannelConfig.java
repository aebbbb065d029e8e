/*
 * Holds one channel's settings as public fields; SingleSDK.initCfg fills appID, appKey, landscape
 * and appName from the asset JSON.
 */
package com.solnevik.anycore;

import com.google.gson.Gson;

public class ChannelConfig {
    public String channelSDKVersion;
    public String channelName;
    public String cpID;
    public String publicKey;
    public String channelID;
    public String code;
    public String productName;
    public String TT_AID;
    public String TT_CHANNEL;
    public String TT_NAME;
    public String MerchantId;
    public String rate;

    public String appID;
    public String appKey;
    public boolean landscape; //为true 为横屏
    public String appName;
    public boolean showExit;//是否显示退出界面
    public String channelGameID;//渠道游戏id

    @Override
    public String toString() {
        // Gson serializes every field, and null strings are left out by default, so an unset
        // config prints as little more than its two booleans.
        return new Gson().toJson(this);
    }
}
