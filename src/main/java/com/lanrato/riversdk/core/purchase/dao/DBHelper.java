/*
 * Writes purchase diagnostics to the Firebase Realtime Database through one lazily created shared
 * instance. Every write or removal targets the node packageName/Android/key. Dots and the other
 * characters Firebase forbids in keys are stripped from both the package name and the key. init
 * must run before the first write so that the default Firebase app exists. Empty keys and null
 * values are skipped silently after logging.
 */
package com.lanrato.riversdk.core.purchase.dao;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DBHelper {
    public static final String TAG = "DBHelper";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private volatile static DBHelper instance;

    public static final String ANDROID_TAG = "Android";

    public static DBHelper getInstance() {
        if(instance == null) {
            synchronized (DBHelper.class) {
                // The second check inside the lock means two threads that both pass the first
                // check still create only one instance.
                if (instance == null) {
                    instance = new DBHelper();
                }
            }
        }

        return instance;
    }

    private DBHelper(){

    }

    public void init(Context context) {
        FirebaseApp.initializeApp(context);
    }

    public void saveData(Context context, String key, String value) {
        LogHelper.i(TAG, "saveData key=" + key + " string value=" + value);
        // setValue replaces whatever is already stored at the node rather than merging with it.
        if(StringVerifyUtil.isNotEmpty(key) && value != null) {
            FirebaseDatabase.getInstance().getReference()
                    .child(replaceKey(context.getPackageName())).child(ANDROID_TAG)
                    .child(replaceKey(key))
                    .setValue(value);
        }
    }

    public void saveData(Context context, String key, Map<String, String> value) {
        LogHelper.i(TAG, "saveData key=" + key + " map value=" + CommonUtils.map2JSONString(value));
        if(StringVerifyUtil.isNotEmpty(key) && value != null) {
            FirebaseDatabase.getInstance().getReference()
                    .child(replaceKey(context.getPackageName())).child(ANDROID_TAG)
                    .child(replaceKey(key))
                    .setValue(value);
        }
    }

    public void saveData(Context context, String key, Bundle value) {
        LogHelper.i(TAG, "saveData key=" + key + " bundle value=" + CommonUtils.bundle2JSONString(value));
        if(StringVerifyUtil.isNotEmpty(key) && value != null) {
            Map<String, Object> bundleMap = new HashMap<>();

            Set<String> bundleKeys = value.keySet();
            for (String bundleKey : bundleKeys) {
                Object bundleValue = value.get(bundleKey);
                // Null values and values whose String.valueOf is empty are stored as ""; other
                // values such as 0 or false are kept as they are.
                if (bundleValue == null || String.valueOf(bundleValue).isEmpty()) {
                    bundleMap.put(bundleKey, "");
                } else {
                    bundleMap.put(bundleKey, bundleValue);
                }
            }

            FirebaseDatabase.getInstance().getReference()
                    .child(replaceKey(context.getPackageName())).child(ANDROID_TAG)
                    .child(replaceKey(key))
                    .setValue(bundleMap);
        }
    }

    public void removeData(Context context, String key) {
        LogHelper.i(TAG, "removeData key=" + key);
        // Removal deletes the whole node under the sanitized key, including every field of a map
        // or bundle written there.
        if(StringVerifyUtil.isNotEmpty(key)) {
            FirebaseDatabase.getInstance().getReference()
                    .child(replaceKey(context.getPackageName())).child(ANDROID_TAG)
                    .child(replaceKey(key))
                    .removeValue();
        }
    }

    // 避免出现DatabaseException: Invalid token in key path异常
    private String replaceKey(String key) {
        // Example: "com.sample.game" becomes "comsamplegame". Distinct inputs can map to the same
        // key, such as "a.b" and "ab".
        return key.replace(".", "").replace("#", "").replace("$", "").replace("[", "").replace("]", "");
    }
}
