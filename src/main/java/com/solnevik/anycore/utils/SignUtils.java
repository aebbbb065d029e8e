/*
 * Signing helpers: md5 delegates to EncryptUtil, and BodyJsonJoint joins a map's entries after
 * sorting them by key.
 */
package com.solnevik.anycore.utils;

import java.util.Map;

/**
 * 签名工具
 */
public class SignUtils {

    public static String md5(String str) {
        return EncryptUtil.md5(str);
    }

    /**
     * 按key排序后拼接为 key=value&key=value
     */
    public static String BodyJsonJoint(Map<String, Object> map) {
        StringBuilder joint = new StringBuilder();
        for (Map.Entry<String, Object> entry : MapUtil.sortMapByKey(map).entrySet()) {
            if (joint.length() > 0) {
                joint.append("&");
            }
            // Values go through StringBuilder.append, so a null value is written as null. For
            // example, {b=2, a=1} gives a=1&b=2.
            joint.append(entry.getKey()).append("=").append(entry.getValue());
        }
        return joint.toString();
    }
}
