/*
 * Gives the current Unix time in whole seconds, dropping milliseconds, either as a long or as its
 * decimal string.
 */
package com.solnevik.anycore.utils;

public class TimeUtil {

    /**
     * 当前unix时间（秒）
     */
    public static long unixTime() {
        return System.currentTimeMillis() / 1000;
    }

    public static String unixTimeString() {
        return String.valueOf(unixTime());
    }
}
