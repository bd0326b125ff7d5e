package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * 读取 AndroidManifest 中 application 的 meta-data
 */
public class ManifestUtil {
    public static final String TAG = "ManifestUtil";

    /**
     * 所有 meta-data; an empty Bundle when there is none.
     */
    public static Bundle getAllMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.e(TAG, "getAllMetaData error:" + e);
        }
        return new Bundle();
    }

    /**
     * 指定 key 的 meta-data, typed as the manifest gives it (e.g. Boolean for "true"); null when
     * absent.
     */
    public static Object getMetaData(Context context, String key) {
        return getAllMetaData(context).get(key);
    }
}
