package com.lanrato.riversdk.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.Locale;
import java.util.TimeZone;

/**
 * 设备信息。Values that cannot be read come back as "".
 */
public class DevicesUtil {
    public static final String TAG = "DevicesUtil";

    /**
     * 设备类型, the platform name sent as device/devicePlate.
     */
    public static String getDeviceType() {
        return "android";
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 系统的 Android ID
     */
    public static String getAndroidID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    /**
     * IMEI; needs READ_PHONE_STATE, and newer systems refuse it to apps.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = tm == null ? null : tm.getDeviceId();
            return deviceId == null ? "" : deviceId;
        } catch (Exception e) {
            LogHelper.w(TAG, "getDeviceId error:" + e);
            return "";
        }
    }

    /**
     * 时区 id, e.g. "Asia/Shanghai".
     */
    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /**
     * 电量百分比, e.g. "85", from the sticky battery broadcast.
     */
    public static String getBatteryStatus(Context context) {
        Intent battery = context.getApplicationContext()
                .registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return "";
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level < 0 || scale <= 0) {
            return "";
        }
        return String.valueOf(level * 100 / scale);
    }

    /**
     * 系统语言, e.g. "en". Read from the system configuration, so the SDK's own locale setting
     * does not change it.
     */
    public static String getSystemLanguage() {
        return getSystemLocale().getLanguage();
    }

    /**
     * 系统地区, e.g. "US".
     */
    public static String getSystemCountry() {
        return getSystemLocale().getCountry();
    }

    private static Locale getSystemLocale() {
        Configuration config = Resources.getSystem().getConfiguration();
        Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? config.getLocales().get(0) : config.locale;
        return locale == null ? Locale.getDefault() : locale;
    }
}
