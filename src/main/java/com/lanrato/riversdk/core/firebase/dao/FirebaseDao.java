/*
 * Keeps the SDK's Firebase-related values in one named preference file through
 * ApplicationPrefUtils. These are the time and count of permission dialog shows, the FCM token,
 * and pending notification data held as JSON. Each getter returns a default when nothing is
 * stored: 0 for the time and count, and an empty string for the token and data. The SharePrefUtil
 * methods at the end return constants and do not touch any storage.
 */
package com.lanrato.riversdk.core.firebase.dao;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.ApplicationPrefUtils;
import com.lanrato.riversdk.core.model.SharePrefUtil;

public class FirebaseDao implements SharePrefUtil {
    private static final String TAG = "FirebaseDao";

    /**
     * This is the name of the preference file that every accessor in this class reads and writes.
     */
    protected static String RIVERSDK_FIREBASE_SP_STORAGE = "RIVERSDK_FIREBASE_SP_STORAGE";

    /**
     * FirebaseManager writes System.currentTimeMillis() here each time it shows the permission
     * dialog.
     */
    public void setLastShowPermissionDialogTime(Context ctx, long value) {
        ApplicationPrefUtils.setLong(ctx, RIVERSDK_FIREBASE_SP_STORAGE, "PREF_LAST_SHOW_PERMISSION_DIALOG_TIME", value);
    }

    /**
     * 获取上次显示权限申请弹窗的时间点
     *
     * @param ctx
     * @return
     */
    public long getLastShowPermissionDialogTime(Context ctx) {
        return ApplicationPrefUtils.getLong(ctx, RIVERSDK_FIREBASE_SP_STORAGE, "PREF_LAST_SHOW_PERMISSION_DIALOG_TIME", 0L);
    }

    public void setLastShowPermissionDialogCount(Context ctx, int value) {
        ApplicationPrefUtils.setInt(ctx, RIVERSDK_FIREBASE_SP_STORAGE, "PREF_LAST_SHOW_PERMISSION_DIALOG_COUNT", value);
    }

    /**
     * 获取上次显示权限申请弹窗的次数
     *
     * @param ctx
     * @return
     */
    public int getLastShowPermissionDialogCount(Context ctx) {
        // The default of 0 means the dialog has never been shown, and FirebaseManager treats that
        // as a first prompt.
        return ApplicationPrefUtils.getInt(ctx, RIVERSDK_FIREBASE_SP_STORAGE, "PREF_LAST_SHOW_PERMISSION_DIALOG_COUNT", 0);
    }

    public void setFirebaseToken(Context ctx, String value) {
        ApplicationPrefUtils.setString(ctx, RIVERSDK_FIREBASE_SP_STORAGE, "PREF_FCM_TOKEN", value);
    }

    /**
     * 获取firebase token
     *
     * @param ctx
     * @return
     */
    public String getFirebaseToken(Context ctx) {
        // Returns an empty string when no token has been saved.
        return ApplicationPrefUtils.getString(ctx,RIVERSDK_FIREBASE_SP_STORAGE,"PREF_FCM_TOKEN","");
    }

    /**
     * Holds the JSON of string extras saved by FirebaseManager.onCreate; handleRoute resets it to
     * an empty string after routing.
     */
    public void setNotificationData(Context ctx,String value) {
        ApplicationPrefUtils.setString(ctx,RIVERSDK_FIREBASE_SP_STORAGE,"PREF_NOTIFICATION_DATA",value);
    }

    public String getNotificationData(Context ctx) {
        return ApplicationPrefUtils.getString(ctx,RIVERSDK_FIREBASE_SP_STORAGE,"PREF_NOTIFICATION_DATA","");
    }


    @Override
    public void setBundle(Context ctx, Bundle bundle) {

    }

    @Override
    public String getString(Context ctx, String strKey, String defaultValue) {
        // Returns null whatever the key or default, without reading the preference file.
        return null;
    }

    @Override
    public void setString(Context ctx, String strKey, String value) {

    }

    @Override
    public boolean getBool(Context ctx, String boolKey, boolean defaultValue) {
        return false;
    }

    @Override
    public void setBool(Context ctx, String key, boolean value) {

    }

    @Override
    public int getInt(Context ctx, String strKey, int defaultValue) {
        return 0;
    }

    @Override
    public void setInt(Context ctx, String strKey, int value) {

    }
}
