/*
 * Chooses the SDK's display language. initSDKLocale takes the first available of a locale id
 * cached in UserInformation, a numeric LANGUAGE entry in the SDK config (which it then caches), or
 * the device language and country. The first two sources also apply the locale through
 * SDKUtil.configSDKLocale. Each path ends in configAppLanguage, which maps the language and
 * country through SDKLanguage.fromLanguage, stores the result, and falls back to en-US when
 * nothing matches.
 */
package com.lanrato.riversdk.global.utils;

import android.app.Activity;
import android.content.res.Configuration;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.DevicesUtil;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.util.SDKUtil;
import com.lanrato.riversdk.global.model.SDKLanguage;

public class GlobalSDKUtils {

    public static final String TAG = "GlobalSDKUtils";


    /**
     * Returns the SDKLanguage code for the device settings without storing it, and en-US when no
     * SDKLanguage matches.
     */
    public static String matchSDKLanguage() {
        SDKLanguage sdkLanguage = SDKLanguage.fromLanguage(DevicesUtil.getSystemLanguage(), DevicesUtil.getSystemCountry());
        return sdkLanguage == null ? getDefaultLanguage() : sdkLanguage.getLanguage();
    }


    public static void initSDKLocale(Activity context) {
        // 获取sdk缓存的语言设置
        int appLocale = UserInformation.getInstance().getAppLocale();
        // Zero is treated as no cached locale, so the config and device fallbacks run only in that
        // case.
        if (appLocale != 0) {
            Configuration localeConfig = SDKUtil.configSDKLocale(context, appLocale);
            configAppLanguage(localeConfig.locale.getLanguage(), localeConfig.locale.getCountry());
            return;
        }

        // 获取配置中的语言，存在则设置为sdk语言
        String language = SDKInformation.getInstance().getSdkConfigMap().getStringData("LANGUAGE");
        if (StringVerifyUtil.isNotEmpty(language)) {
            // LANGUAGE must hold an integer locale id, because a non-numeric value makes
            // Integer.valueOf throw NumberFormatException.
            int localeId = Integer.valueOf(language);
            UserInformation.getInstance().setAppLocale(localeId);
            Configuration localeConfig = SDKUtil.configSDKLocale(context, localeId);
            configAppLanguage(localeConfig.locale.getLanguage(), localeConfig.locale.getCountry());
        } else { // 获取手机的语言
            configAppLanguage(DevicesUtil.getSystemLanguage(), DevicesUtil.getSystemCountry());
        }
    }

    public static void configAppLanguage(String language, String country) {
        LogHelper.i(TAG, "configAppLanguage language:" + language);
        SDKLanguage sdkLanguage = SDKLanguage.fromLanguage(language, country);
        if (sdkLanguage != null) {
            UserInformation.getInstance().setAppLanguage(sdkLanguage.getLanguage());
        } else {
            UserInformation.getInstance().setAppLanguage(getDefaultLanguage());
        }
    }

    /**
     * Joins the device language and country with a hyphen; for example, en and US give en-US, the
     * same form as the default.
     */
    public static String getSystemLan() {
        return DevicesUtil.getSystemLanguage() + "-" + DevicesUtil.getSystemCountry();
    }

    public static String getDefaultLanguage() {
        return "en-US";
    }
}
