/*
 * A HashMap from String to Object with lookup helpers that turn empty keys, missing keys and null
 * values into null, "" or a caller default instead of throwing. String reads go through toString,
 * so stored numbers or booleans come back as text. putMap merges another map but skips a null or
 * empty one.
 */
package com.lanrato.riversdk.core.model;

import com.lanrato.riversdk.common.utils.StringVerifyUtil;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 主要用于支持sdk中序列化数据
 *
 */
public class DataMap extends HashMap<String, Object> implements Serializable {

    private static final long serialVersionUID = 98899832910832190L;

    public Object getObjectData(String key) {
        if (StringVerifyUtil.isEmpty(key)) {
            return null;
        }
        if (!containsKey(key)) {
            return null;
        }

        return get(key);
    }

    public String getStringData(String key) {
        if (StringVerifyUtil.isEmpty(key)) {
            return "";
        }
        if (!containsKey(key)) {
            return "";
        }

        // A key that is present with a null value returns "", the same as a missing key.
        return get(key) == null ? "" : get(key).toString();
    }

    public String getStringData(String key, String defaultValue) {
        if (StringVerifyUtil.isEmpty(key)) {
            return defaultValue;
        }
        if (!containsKey(key)) {
            return defaultValue;
        }

        return get(key) != null ? get(key).toString() : defaultValue;
    }

    public void putData(String key, String value) {
        put(key, value);
    }

    public void putMap(HashMap<String, Object> hashMap) {
        if (hashMap == null || hashMap.size() == 0) {
            return;
        }
        putAll(hashMap);
    }

}
