/*
 * Declares the payment side of a channel: config loading, initialization, one pay call carrying
 * order, goods and role details, exit, and forwarding of activity results and application events.
 * Outcomes are reported through AnyCallBack rather than return values.
 */
package com.solnevik.anycore;

import android.app.Activity;
import android.content.Intent;

import com.solnevik.anycore.interfaces.AnyCallBack;

public interface IChannelPayAPI {

    void initCfg();

    void init(Activity activity, AnyCallBack anyCallBack);


    void pay(Activity activity, String orderID, String orderInfo,  String goodsID,String goodsName, int count,
             String price, String extInfo, String roleId, String roleLevel, String productId,
             Object instance, String productName, AnyCallBack anyCallBack);




    void exit(Activity activity, AnyCallBack anyCallBack);


    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);


    void onApplicationEvent(int eventId, Object... vars);
}
