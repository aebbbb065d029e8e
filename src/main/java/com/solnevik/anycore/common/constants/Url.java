package com.solnevik.anycore.common.constants;

/**
 * 地址常量
 */
public class Url {
    /** 没有传入h5Url时，AnyWebActivity 加载的页面（库的assets中） */
    public static final String WebJs_URL = "file:///android_asset/any_web/index.html";
}
