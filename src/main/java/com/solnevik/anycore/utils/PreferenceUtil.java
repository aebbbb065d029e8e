/*
 * Reads and writes one private SharedPreferences file, any_core_sp. The last opened instance is
 * kept in a static field, so later calls with a null context reuse it.
 */
package com.solnevik.anycore.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具，所有数据存放在同一个文件中。
 * 打开过一次后保留，context为空时（如Fragment字段初始化时）仍读写同一份数据。
 */
public class PreferenceUtil {
    private static final String FILE_NAME = "any_core_sp";
    private static SharedPreferences sPreferences;

    private static SharedPreferences get(Context context) {
        if (context != null) {
            sPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        }
        return sPreferences;
    }

    public static String getString(Context context, String key) {
        SharedPreferences sp = get(context);
        // Returns an empty string when the key is missing, or when no context has ever been given
        // and there is no file to read.
        return sp == null ? "" : sp.getString(key, "");
    }

    /**
     * The writers do not check for null like getString does: with a null context and no earlier
     * open, get returns null and the call throws a NullPointerException. apply writes to disk
     * asynchronously.
     */
    public static void putString(Context context, String key, String value) {
        get(context).edit().putString(key, value).apply();
    }

    public static void putInt(Context context, String key, int value) {
        get(context).edit().putInt(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        get(context).edit().putBoolean(key, value).apply();
    }
}
