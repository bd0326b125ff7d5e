package com.lanrato.riversdk.core.config;

/**
 * FacebookShare reads FACEBOOK_APP_ID and PRODUCTID by these exact names from the SDK config map.
 * SDKConstant.SDKCONFIG_PATH names this class by its full path. Keep the field names and the
 * package in step with those strings.
 */
public class SDKConfig{
    /**
     * 用户模式
     */
    public static final String USER_MODE = "1";
    /**
     * 平台语言
     */
    public static final String LANGUAGE = "0";
    /**
     * 接入端口（游戏ID）
     */
    public static final String PRODUCTID = "121";
    /**
     * 产品码
     */
    public static final String PTCODE = "global";
    /**
     * 游戏缩写码
     */
    public static final String GAMECODE = "dbcv";
    /**
     * 通行证key
     */
    public static final String PASSPORTKEY = "YOUR_PASSPORT_KEY";
    /**
     * 私钥
     */
    public static final String SECRETKEY = "YOUR_SECRET_KEY";
    /**
     * 地域位置
     */
    public static final String LOCATION = "";
    /**
     * Google Play的验证key
     */
    public static final String GOOGLE_API_KEY = "YOUR_GOOGLE_PLAY_LICENSE_KEY";
    /**
     * Facebook app_id
     */
    public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
    /**
     * GA user_id
     */
    public static final String GA_USER_ID = "";

    /**
     * Adwords app_id
     */
    public static final String ADWORDS_APP_ID = "";
    /**
     * Adwords app install label
     */
    public static final String ADWORDS_APP_INSTALL_LABEL = "";
    /**
     * Adwords app install value
     */
    public static final String ADWORDS_APP_INSTALL_VALUE = "0.00";
    /**
     * Adwords purchase label
     */
    public static final String ADWORDS_PURCHASE_LABEL = "";
    /**
     * chartboost app_id
     */
    public static final String CHARTBOOST_APP_ID = "";
    /**
     * chartboost app_signature
     */
    public static final String CHARTBOOST_APP_SIGNATURE = "";
    /**
     * inmobi app_id
     */
    public static final String INMOBI_APP_ID = "";
    /**
     * appsflyer apps_flyer_key
     */
    public static final String APPFLYER_KEY = "YOUR_APPSFLYER_KEY";
    /**
     * AppsFlyer deeplink
     */
    public static final String APPSFLYER_DEEPLINK = "";
}
