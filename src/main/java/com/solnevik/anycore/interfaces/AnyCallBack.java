package com.solnevik.anycore.interfaces;

/**
 * 联运平台提供给游戏的 接口回调类
 */
public interface AnyCallBack<T> {

    /**
     * 成功时的回调
     * @param t
     */
    void onSuccess(T t);

    /**
     * 失败时的回调
     * @param msg
     */
    void onFailure(String msg);

}
