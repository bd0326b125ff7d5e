/*
 * Wraps the ad manager for the app as one shared instance. initAdSdk checks the SDK config and
 * first-start request bundle, builds an ADConfig that turns on AdWords and AppsFlyer only when
 * their keys are present, and keeps both inputs. The lifecycle methods forward each Activity
 * callback to ADManager and refresh the cached AppsFlyer id. onCreate also starts the install
 * report through SDKTrackerManager, and onResume activates Facebook app events. initAdSdk must run
 * before onCreate and onResume, because they read what it stored.
 */
package com.lanrato.riversdk.core.ad;

import android.app.Activity;
import android.os.Bundle;

import com.ad.sdk.ADManager;
import com.ad.sdk.config.ADConfig;
import com.appsflyer.AFLogger;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.model.DataMap;

public class ADPlugin {

    public static final String TAG = "ADPlugin";

    public static final String FIRST_RUN_FLAG = "FirstRunFlag";

    /**
     * Marked volatile so the double-checked lock in getInstance hands other threads a fully built
     * object.
     */
    private volatile static ADPlugin instance;

    /**
     * Static, so the bundle kept by initAdSdk is still there when onCreate passes it to the
     * install tracker.
     */
    private static Bundle mRequestBundle;

    private DataMap mSdkConfigMap;

    /**
     * Last AppsFlyer unique id read from ADManager; initAdSdk, onCreate and onResume refresh it,
     * and getApps reads it.
     */
    private static String mApps;

    public static ADPlugin getInstance() {
        if(instance == null) {
            synchronized (ADPlugin.class) {
                if(instance == null) {
                    instance = new ADPlugin();
                }
            }
        }

        return instance;
    }

    /**
     * init the ad sdk, and keep the params used by the first start report.
     * @param activity
     * @param sdkConfigMap sdk config value
     * @param requestBundle first start report need params.
     */
    public void initAdSdk(Activity activity, DataMap sdkConfigMap, Bundle requestBundle) {
        // 检查入参是否有效
        if(sdkConfigMap == null || sdkConfigMap.size() == 0) {
            throw new IllegalArgumentException("the sdk config map is null!");
        }
        if(requestBundle == null || requestBundle.size() == 0) {
            throw new IllegalArgumentException("the request bundle is null!");
        }

        // 内部存储配置参数
        mRequestBundle = requestBundle;
        mSdkConfigMap = sdkConfigMap;

        // 构建adconfig
        ADConfig config = new ADConfig();

        // 设置adwords参数
        String adWordsKey = sdkConfigMap.getStringData("ADWORDS_APP_ID");
        String install_label = sdkConfigMap.getStringData("ADWORDS_APP_INSTALL_LABEL");
        String install_value = sdkConfigMap.getStringData("ADWORDS_APP_INSTALL_VALUE");
        // The install label and value are used only when the app id is set; an empty id leaves
        // AdWords off in the config.
        if(!StringVerifyUtil.isEmpty(adWordsKey)) {
            config.setAdWords(true, adWordsKey, install_label, install_value);
        }

        // 设置appsflyer参数
        String appsflayerKey = sdkConfigMap.getStringData("APPFLYER_KEY");
        // The sender id is read from the app's string resource named gcm_defaultSenderId and
        // handed to AppsFlyer together with the key.
        String senderId = activity.getString(ResourceUtils.getStringId(activity, "gcm_defaultSenderId"));
        LogHelper.d(TAG, "-----report senderId:" + senderId);
        if(!StringVerifyUtil.isEmpty(appsflayerKey)) {
            config.setAppsFlyer(true, appsflayerKey, senderId);
        }

        ADManager.init(config);


        // ADManager.init has to come first, since the unique id is read from the instance it
        // configures.
        mApps = ADManager.getInstance().getAppsFlyerUniqueId(activity.getApplicationContext());

        AppsFlyerLib.getInstance().setDebugLog(true);
        AppsFlyerLib.getInstance().setLogLevel(AFLogger.LogLevel.VERBOSE);
    }

    /*
    生命周期
     */

    public void onCreate(Activity activity) {
        ADManager.getInstance().onCreate(activity);

        mApps = ADManager.getInstance().getAppsFlyerUniqueId(activity);


        SDKTrackerManager.onCreate(activity, mRequestBundle);
    }

    public void onStart(Activity activity) {
        ADManager.getInstance().onStart(activity);
    }

    /**
     * The Facebook app id is read from mSdkConfigMap, which only initAdSdk sets.
     */
    public void onResume(Activity activity) {
        ADManager.getInstance().onResume(activity);

        mApps = ADManager.getInstance().getAppsFlyerUniqueId(activity);


        // 激活 Facebook 应用事件
        AppEventsLogger.activateApp(activity, mSdkConfigMap.getStringData("FACEBOOK_APP_ID"));
    }

    public void onPause(Activity activity) {
        ADManager.getInstance().onPause(activity);
    }

    public void onStop(Activity activity) {
        ADManager.getInstance().onStop(activity);
    }

    public void onDestroy(Activity activity) {
        ADManager.getInstance().onDestroy(activity);
    }


    /**
     * 获取AppsFlyer的唯一id，未获取时返回空字符串
     */
    public String getApps() {
        // A null id becomes an empty string, so callers never receive null.
        return mApps == null ? "" : mApps;
    }
}
