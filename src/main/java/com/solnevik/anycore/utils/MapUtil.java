/*
 * Copies a map into a TreeMap so its keys iterate in natural string order.
 */
package com.solnevik.anycore.utils;

import java.util.Map;
import java.util.TreeMap;

public class MapUtil {

    /**
     * 按key排序的副本
     */
    public static Map<String, Object> sortMapByKey(Map<String, Object> map) {
        return new TreeMap<>(map);
    }
}
