/*
 * Opens SDK screens: invokePay packs the user info, order and URL into a bundle under
 * PayActivity's keys and starts PayActivity, and invokeKFFragment starts the support activity.
 * invokeMain and invokeExit do nothing.
 */
package com.solnevik.anycore.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solnevik.anycore.bean.PayInfo;
import com.solnevik.anycore.bean.UserInfo;
import com.solnevik.anycore.interfaces.IReflex;

/**
 * 反射类，调用ui
 */
public class InvokeUi implements IReflex {

    @Override
    public void invokeMain(Context context, UserInfo unionUserInfo) {
    }

    @Override
    public void invokePay(Context context, UserInfo unionUserInfo, PayInfo payInfo, String url) {
        Intent intent = new Intent();
        intent.setClass(context,PayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(PayActivity.PAY_USER_INFO,unionUserInfo);
        bundle.putSerializable(PayActivity.PAY_INFO,payInfo);
        // The URL is a String, so it can be stored as Serializable and still be read back with
        // getStringExtra.
        bundle.putSerializable(PayActivity.PAY_URL,url);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void invokeExit(Context context) {
    }

    public void invokeKFFragment(Context context){
        Intent intent = new Intent();
        intent.setClass(context,AnyShowKFActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is not set, so this relies on context being an Activity.
        context.startActivity(intent);
    }
}
