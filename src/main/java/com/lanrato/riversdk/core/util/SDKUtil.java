/*
 * Groups SDK helpers for language and parameter reporting. configSDKLocale maps an integer code to
 * a Locale and applies it to the context's resources. configAppLanguage stores an app language
 * code on the UserInformation singleton, picked from a locale string. uploadADParams collects
 * SDKConfig field values and package details into a Bundle and posts them, then toasts the
 * outcome.
 */
package com.lanrato.riversdk.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.PackageUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;

import java.lang.reflect.Field;
import java.util.Locale;

import org.json.JSONObject;

public class SDKUtil {
    public static final String TAG = "SDKUtil";

    /**
     * Codes 1 to 13 each select a locale, e.g. 2 gives Locale.US and 4 builds vi_VN; any other
     * code keeps the current locale but still pushes the configuration back. The Configuration
     * taken from resources is changed in place, and that same object is returned.
     */
    public static Configuration configSDKLocale(Context context, int locale) {
        LogHelper.i(TAG, "configSDKLocale sdkLocale:" + locale);
        Resources resources = context.getResources();;
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics metrics = resources.getDisplayMetrics();

        switch (locale) {
            case 1:
                configuration.locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case 2:
                configuration.locale = Locale.US;
                break;
            case 3:
                configuration.locale = Locale.TRADITIONAL_CHINESE;
                break;
            case 8:
                configuration.locale = Locale.JAPAN;
                break;
            case 4:
                configuration.locale = new Locale("vi", "VN");
                break;
            case 5:
                configuration.locale = new Locale("th", "TH");
                break;
            case 6:
                configuration.locale = Locale.KOREA;
                break;
            case 7:
                configuration.locale = new Locale("tr","TR");
                break;
            case 9:
                configuration.locale = Locale.FRANCE;
                break;
            case 10:
                configuration.locale = Locale.GERMANY;
                break;
            case 11:
                configuration.locale = new Locale("pt","PT");
                break;
            case 12:
                configuration.locale = new Locale("es","ES");
                break;
            case 13:
                configuration.locale = new Locale("ru","RU");
                break;
        }

        resources.updateConfiguration(configuration, metrics);

        return configuration;
    }


    /**
     * Does nothing when locale is empty, so language alone is never used then. Branches use
     * substring tests in order and the first hit wins: zh_TW, zh_HK and zh_MO all give tw, any
     * locale containing en gives en, and ko_KR matches none and falls back to the language
     * argument.
     */
    public static void configAppLanguage(String language, String locale) {
        LogHelper.i(TAG, "configAppLanguage language:" + language + " locale:" + locale);
        if (StringVerifyUtil.isNotEmpty(locale)) {
            //如果language和locale字段都返回，则以locale优先
            if (locale.contains("zh") && locale.contains("TW")) {
                UserInformation.getInstance().setAppLanguage("tw");
            } else if (locale.contains("zh") && locale.contains("HK")) {
                UserInformation.getInstance().setAppLanguage("tw");
            } else if (locale.contains("zh") && locale.contains("MO")) {
                UserInformation.getInstance().setAppLanguage("tw");
            } else if (locale.contains("en")) {
                UserInformation.getInstance().setAppLanguage("en");
            } else if(locale.contains("th")) {
                UserInformation.getInstance().setAppLanguage("th");
            } else if(locale.contains("vi")) {
                UserInformation.getInstance().setAppLanguage("vi");
            } else if( locale.contains("zh") && locale.contains("CN")) {
                UserInformation.getInstance().setAppLanguage("zh");
            } else if( locale.contains("ja") && locale.contains("JP")) {
                UserInformation.getInstance().setAppLanguage("jp");
            } else {
                UserInformation.getInstance().setAppLanguage(language);
            }
        }
    }

    /**
     * 上传广告相关的参数
     */
    public static void uploadADParams(final Activity activity,String PLATFORM_ID) {
        // Reads every declared field of SDKConfig by reflection; the field name prefixed with
        // PARAMS_ names a string resource whose text becomes the Bundle key, so each field needs a
        // matching resource.
        Field[] fields = SDKConfig.class.getDeclaredFields();
        int length = fields.length;
        Field field = null;
        String fieldName = "";
        String fieldValue = "";

        Bundle bundle = new Bundle();
        try {
            for(int i = 0; i < length; i++) {
                field = fields[i];
                fieldName = field.getName();
                if (field.get(fieldName) == null) {
                    fieldValue = "";
                } else {
                    fieldValue = field.get(field).toString();
                }

                String filedVal = activity.getString(ResourceUtils.getStringId(activity, "PARAMS_" + fieldName));
                bundle.putString(filedVal, fieldValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String APP_PACKAGE_NAME = activity.getPackageName();
        // The fixed entries are added after the reflected ones, so an equal key here replaces a
        // reflected value; platformId and curPlatformId both carry PLATFORM_ID.
        bundle.putString("platformId",PLATFORM_ID);
        bundle.putString("appType", "2");
        bundle.putString("curPlatformId", PLATFORM_ID);
        bundle.putString("appPackageName", APP_PACKAGE_NAME);
        bundle.putString("gameId", SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID"));

        bundle.putString("APP_PACKAGE_NAME",APP_PACKAGE_NAME);
        bundle.putString("APP_NAME",PackageUtil.getApplicationName(activity));

        // The keys for the key hash and launcher activity also come from string resources.
        bundle.putString(activity.getString(ResourceUtils.getStringId(activity, "PARAMS_FACEBOOK_KEYHASH")), PackageUtil.getKeyHash(activity));
        bundle.putString(activity.getString(ResourceUtils.getStringId(activity, "PARAMS_LAUNCHER_ACTIVITY")),PackageUtil.getLauncherActivity(activity));
        RequestEntity requestEntity = new RequestEntity(bundle);
        // Both callbacks toast on the given activity: a fixed text on success, the error message
        // on failure, which is also logged.
        DoRequestUtil.getInstance()
                .doPostRequest(
                        activity
                        , "http://params.example/index.php?c=gameParams-checkParams&a=receiveParams"
                        , requestEntity
                        , new NetCallback<JSONObject>() {
                            @Override
                            public void callbackSuccess(JSONObject jsonObject) {
                                ToastUtil.toastByData(activity, "上报成功！");
                            }

                            @Override
                            public void callbackError(String errorMsg) {
                                ToastUtil.toastByData(activity, errorMsg);
                                LogHelper.e(TAG, "uploadADParams callbackError msg=" + errorMsg);
                            }
                        });
    }

}
