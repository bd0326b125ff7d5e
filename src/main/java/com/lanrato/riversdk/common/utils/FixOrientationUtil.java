package com.lanrato.riversdk.common.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;

import com.lanrato.riversdk.common.log.LogHelper;

import java.lang.reflect.Field;

/**
 * Android 8.0 (API 26) throws "Only fullscreen opaque activities can request orientation" when a
 * translucent or floating activity declares a fixed orientation. Call before super.onCreate.
 */
public class FixOrientationUtil {
    public static final String TAG = "FixOrientationUtil";

    /**
     * On API 26 only: a translucent or floating activity gets its requested orientation reset to
     * unspecified. Other versions and opaque activities are left as they are.
     */
    public static void FixOrientionBug(Activity activity) {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O || !isTranslucentOrFloating(activity)) {
            return;
        }
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo info = (ActivityInfo) field.get(activity);
            info.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        } catch (Exception e) {
            LogHelper.e(TAG, "FixOrientionBug error:" + e);
        }
    }

    private static boolean isTranslucentOrFloating(Activity activity) {
        return getThemeBoolean(activity, android.R.attr.windowIsTranslucent)
                || getThemeBoolean(activity, android.R.attr.windowIsFloating);
    }

    private static boolean getThemeBoolean(Activity activity, int attr) {
        TypedArray ta = activity.obtainStyledAttributes(new int[]{attr});
        boolean value = ta.getBoolean(0, false);
        ta.recycle();
        return value;
    }
}
