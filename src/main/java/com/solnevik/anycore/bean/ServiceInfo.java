/*
 * Static helpers for server requests: an empty sorted parameter map for callers to fill, and an
 * MD5 signature over key-sorted parameters followed by the union app key.
 */
package com.solnevik.anycore.bean;

import com.solnevik.anycore.utils.EncryptUtil;
import com.solnevik.anycore.utils.LogUtil;
import com.solnevik.anycore.utils.MapUtil;

import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

public class ServiceInfo {
    public static Map<String,Object> getServerPublicParams() {
        // A TreeMap keeps its keys in natural order as callers add parameters.
        return new TreeMap<>();
    }

    public static String getSign(Map<String, Object> map) {
        //排序
        Map<String, Object> map2 = MapUtil.sortMapByKey(map);
        StringBuilder tmpSign = new StringBuilder();
        Set<Entry<String, Object>> set = map2.entrySet();
        for (Entry<String, Object> me : set) {
            tmpSign.append(me.getKey() + "=" + me.getValue() + "&");
        }
        // An empty map leaves nothing to delete, so deleteCharAt(-1) throws
        // StringIndexOutOfBoundsException; callers must pass at least one entry.
        tmpSign.deleteCharAt(tmpSign.length() - 1);  //删除最后一个"&"
        tmpSign.append(SdkInfo.getInstance().getUnionAppKey());
        return EncryptUtil.md5(tmpSign.toString());
    }
}
