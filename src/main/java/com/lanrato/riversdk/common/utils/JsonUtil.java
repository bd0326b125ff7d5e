package com.lanrato.riversdk.common.utils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * JSON 转换工具类
 */
public class JsonUtil {

    /**
     * 把 JSONObject 的第一层转成 Map: each value as its text (nested objects and arrays as JSON text,
     * JSON null as ""). A null object gives an empty map.
     */
    public static Map<String, String> jsonObject2Map(JSONObject jsonObject) {
        Map<String, String> map = new HashMap<String, String>();
        if (jsonObject == null) {
            return map;
        }
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, jsonObject.isNull(key) ? "" : jsonObject.opt(key).toString());
        }
        return map;
    }
}
