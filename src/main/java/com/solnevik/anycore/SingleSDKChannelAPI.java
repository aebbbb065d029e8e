/*
 * Lets one channel SDK class act as both the user and the pay API. SingleSDKInstantializer wraps a
 * SingleSDK subclass instance: its constructor puts that instance into both static API fields of
 * AnyApi, loads its config, then hands it the channel ids read from manifest meta-data. Afterwards
 * it forwards init, application events and exit to that instance. SingleSDK supplies default
 * lifecycle hooks and parses a JSON asset into a ChannelConfig. SdkInfo's context has to be set
 * before construction, since the meta-data lookups go through it.
 */
package com.solnevik.anycore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solnevik.anycore.bean.SdkInfo;
import com.solnevik.anycore.bean.UserInfo;
import com.solnevik.anycore.interfaces.AnyCallBack;
import com.solnevik.anycore.utils.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 由一个SDK类同时实现支付和用户接口。
 *
 */
public class SingleSDKChannelAPI {

    /**
     * Generic over the concrete SingleSDK so subclasses reach channel-specific methods through
     * mChannelImp without casts.
     */
    public abstract static class SingleSDKInstantializer<T extends SingleSDK> extends AnyApi {

        protected T mChannelImp;

        public SingleSDKInstantializer(T impInstance) {
            // Both static fields get the same object, which is what makes AnyApi.onActivityResult
            // skip the second delivery.
            mChannelImp = impInstance;
            mUserAPI = mChannelImp;
            mPayAPI = mChannelImp;

            // Config is loaded first, then both ids; a subclass constructor body runs only after
            // all of this, so it already sees config and ids on mChannelImp.
            mChannelImp.initCfg();
            impInstance.setChannelId(getChannelId());
            impInstance.setGameChannelId(getByGameChannelId());
        }

        @Override
        public void init(Activity activity, AnyCallBack anyCallBack) {
            mChannelImp.init(activity, anyCallBack);
        }

        @Override
        public void onApplicationEvent(int event, Object... args) {
            mChannelImp.onApplicationEvent(event, args);
        }

        @Override
        public void exit(Activity activity, AnyCallBack anyCallBack) {
            mChannelImp.exit(activity, anyCallBack);
        }
    }


    /**
     * Abstract because init, pay, exit, logout, onResume, the three-argument login,
     * getGameChannelId, setLogoutCallBack and the RoleInfo upload methods are left to each channel
     * subclass.
     */
    public abstract static class SingleSDK implements
            IChannelPayAPI,
            IChannelUserAPI {

        protected UserInfo userInfo;
        protected ChannelConfig config;

        public UserInfo getUserInfo() {
            return userInfo;
        }

        private static final String CONFIG_FILE_NAME = "channel_config.json";
        /**
         * File.separator is "/" on Android, so this resolves to chameleon/any_channel_config.json
         * under assets.
         */
        private static final String JSON_CONFIG_PATH = "chameleon" + File.separator + "any_channel_config.json";
        @Override
        public void initCfg() {
            LogUtil.i(getClass().getSimpleName() + ", iniCfg: ");
            // Any failure is only logged: with a null JSON, config stays an empty ChannelConfig;
            // with APP_ID and APP_KEY present but LANDSCAPE missing, appID and appKey are set and
            // landscape stays false.
            try {
                JSONObject json = getConfigJson();
                config = new ChannelConfig();
                config.appID = json.getString("APP_ID");
                config.appKey = json.getString("APP_KEY");
                config.landscape = json.getBoolean("LANDSCAPE");
                config.appName = json.getString("APP_NAME");
                LogUtil.i(getClass().getSimpleName() + ", iniCfg: " + config);

            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(getClass().getSimpleName() + ", initCfg exception, error: " + e.getMessage());
            }
        }


        protected String mChannelId;
        /**
         * Holds the getByGameChannelId result: ANY_JUNIORAPPID for game id 63 or above, otherwise
         * the same value as mChannelId.
         */
        protected String mGameChannelId;

        public void setChannelId(String channelId) {
            mChannelId = channelId;
        }


        public void setGameChannelId(String gameChannelId) {
            mGameChannelId = gameChannelId;
        }



        /**
         * Not the interface's login, which also takes a channel game id; subclasses must still
         * implement that one. The JSONObject uploadUserData below is likewise separate from the
         * RoleInfo version.
         */
        public void login(Activity activity, AnyCallBack anyCallBack) {
        }

        @Override
        public void onCreate(Activity activity, Bundle savedInstanceState) {
            LogUtil.d("SingleSDKChannelAPI onCreate");
        }
        
        @Override
        public void onDestroy(Activity activity) {
            LogUtil.d("SingleSDKChannelAPI onDestroy");
        }
        

        
        public void uploadUserData(Activity activity, JSONObject roleInfo) {

        }

        @Override
        public boolean onLoginRsp(Activity activity, final UserInfo userInfo) {
            this.userInfo = userInfo;
            // Replacing null with an empty UserInfo means getUserInfo no longer returns null once
            // any login response has arrived.
            if (this.userInfo == null) {
                this.userInfo = new UserInfo();
            }
            return false;
        }

        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            LogUtil.d(getClass().getName() + " --> onActivityResult");
        }

        @Override
        public void onPause(Activity activity) {

        }
        
        @Override
        public void onStop(Activity activity) {

        }
        
        @Override
        public void onRestart(Activity activity) {

        }

        @Override
        public void onStart(Activity activity) {
            LogUtil.i(getClass().getSimpleName() + ", onStart do nothing");
        }

        @Override
        public void onNewIntent(Activity activity, Intent intent) {
            LogUtil.i(getClass().getSimpleName() + ", onNewIntent do nothing");
        }

        @Override
        public void onWindowFocusChanged(Activity activity, boolean hasFocus, AnyCallBack anyCallBack) {
            LogUtil.i(getClass().getSimpleName() + ", onWindowFocusChanged do nothing");
        }

        @Override
        public void onApplicationEvent(int event, Object... args) {

        }

        /**
         * 读取assets下的渠道配置文件，出错时返回null
         */
        protected final JSONObject getConfigJson(){
            Context context = SdkInfo.getInstance().mContext;
            LogUtil.d("CONTEXT==" + context);
            try {



                InputStream input = context.getAssets().open(JSON_CONFIG_PATH);
                LogUtil.d("JSON_CONFIG_PATH: " + JSON_CONFIG_PATH);

                BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
                String temp = null;
                StringBuilder builder = new StringBuilder();

                // readLine drops line breaks and the lines are joined without separators, which
                // leaves the JSON meaning intact, since newlines are only whitespace there.
                while ((temp = reader.readLine()) != null) {
                    builder.append(temp);
                }
                reader.close();

                LogUtil.d("json from StringBuilder, json string: " + builder.toString());
                return new JSONObject(builder.toString());

            } catch (JSONException e) {
                LogUtil.e("getConfigJson, JSONException. error=" + e.getMessage());
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                LogUtil.e("getConfigJson, IOException. error=" + e.getMessage());
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                LogUtil.e("getConfigJson, Exception. error=" + e.getMessage());
                e.printStackTrace();
                return null;
            }
        }

    }
}
