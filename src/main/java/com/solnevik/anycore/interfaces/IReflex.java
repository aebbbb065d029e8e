package com.solnevik.anycore.interfaces;

import android.content.Context;

import com.solnevik.anycore.bean.PayInfo;
import com.solnevik.anycore.bean.UserInfo;

/**
 * 反射类调用 内部处理类的接口
 */
public interface IReflex {
    /**
     * 处理runnable
     * @param activity
     * @param userInfo
     */
    void invokeMain(final Context activity, final UserInfo userInfo);

    /**
     * 支付逻辑处理.
     *
     * @param activity     游戏的Activity
     * @param userInfo     联运用户信息
     * @param payInfo      充值代金信息
     * @param orderStr     联运订单信息
     */
    void invokePay(final Context activity, UserInfo userInfo, PayInfo payInfo, String orderStr);

    /**
     * 退出游戏的弹框
     * @param activity
     */
    void invokeExit(final Context activity);
}
