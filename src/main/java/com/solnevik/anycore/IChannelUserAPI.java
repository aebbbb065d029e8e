/*
 * Declares the account side of a channel: config loading and init, login with a channel game id,
 * handling of the login response, logout with a separately registered logout callback, and
 * uploading role or prop data. It also receives the host Activity's lifecycle calls, new intents,
 * focus changes and activity results so the channel SDK can follow them. SingleSDK implements this
 * together with IChannelPayAPI, so one object can serve both roles.
 */
package com.solnevik.anycore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solnevik.anycore.bean.RoleInfo;
import com.solnevik.anycore.bean.UserInfo;
import com.solnevik.anycore.interfaces.AnyCallBack;

public interface IChannelUserAPI {

    void initCfg();

    void setLogoutCallBack(AnyCallBack logoutCallBack);


    void  init(Activity activity, AnyCallBack anyCallBack);

    String getGameChannelId();

    /***
     * @param channelGameId 渠道游戏id
     */
    void login(Activity activity, AnyCallBack anyCallBack, String channelGameId);

    /**
     * SingleSDK's version stores the user info, substituting an empty UserInfo for null, and
     * returns false.
     */
    boolean onLoginRsp(Activity activity, UserInfo userInfo);

    void logout(Activity activity);

    void onResume(Activity activity);


    void onPause(Activity activity);

    void onCreate(Activity activity, Bundle savedInstanceState);

    void onDestroy(Activity activity);

    void onStop(Activity activity);

    void onRestart(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);


    void onApplicationEvent(int eventId, Object... vars);

    void exit(Activity activity, AnyCallBack anyCallBack);

    void uploadUserData(Activity activity, RoleInfo roleInfo, AnyCallBack anyCallBack);

    void uploadPropData(Activity activity, RoleInfo roleInfo, AnyCallBack anyCallBack);

    void onStart(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onWindowFocusChanged(Activity activity, boolean hasFocus, AnyCallBack anyCallBack);
}
