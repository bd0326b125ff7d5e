package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.lanrato.riversdk.common.log.LogHelper;

import java.security.MessageDigest;

/**
 * 应用包信息
 */
public class PackageUtil {
    public static final String TAG = "PackageUtil";

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 应用版本号 (versionCode) as text, "" when the package info cannot be read.
     */
    public static String getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return String.valueOf(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.e(TAG, "getVersionCode error:" + e);
            return "";
        }
    }

    /**
     * 应用名称 (the application label).
     */
    public static String getApplicationName(Context context) {
        PackageManager pm = context.getPackageManager();
        return pm.getApplicationLabel(context.getApplicationInfo()).toString();
    }

    /**
     * 应用图标资源 id, used as the notification's small icon.
     */
    public static int getIconResID(Context context) {
        return context.getApplicationInfo().icon;
    }

    /**
     * 启动 Activity 的类名, "" when the app has no launcher activity.
     */
    public static String getLauncherActivity(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null || intent.getComponent() == null) {
            return "";
        }
        return intent.getComponent().getClassName();
    }

    /**
     * Facebook 所需的 key hash: Base64 of the SHA-1 of the first signing certificate; "" when the
     * app carries no signature.
     */
    public static String getKeyHash(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            MessageDigest md = MessageDigest.getInstance("SHA");
            md.update(signatures[0].toByteArray());
            return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
        } catch (Exception e) {
            LogHelper.e(TAG, "getKeyHash error:" + e);
            return "";
        }
    }
}
