/*
 * Holds one process-wide snapshot of device, app and configuration values, which the rest of the
 * SDK reads through plain getters. A caller runs init, or reInitData, once with a Context and a
 * JSON config string. init fills every field from the utility classes, then sets isInit, so
 * reInitData skips later calls until clearData resets the flag. The advertising ID is the one
 * value that may arrive later: it comes either from LoginDao storage or from a background task
 * that also stores it.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.DeviceUUIDFactory;
import com.lanrato.riversdk.common.utils.DevicesUtil;
import com.lanrato.riversdk.common.utils.DisPlayUtil;
import com.lanrato.riversdk.common.utils.MacAddressUtil;
import com.lanrato.riversdk.common.utils.ManifestUtil;
import com.lanrato.riversdk.common.utils.NetUtil;
import com.lanrato.riversdk.common.utils.PackageUtil;
import com.lanrato.riversdk.common.utils.ReflectUtil;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.executors.SDKExecutorService;
import com.lanrato.riversdk.core.login.dao.LoginDao;

/**
 * SDK关联的不变或者很少变的信息。
 */
public class SDKInformation {

    public static final String TAG = "SDKInformation";

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference before construction has finished.
     */
    private static volatile SDKInformation instance = null;

    private SDKInformation() {
    }

    /**
     * 获取实例
     *
     * @return
     */
    public static SDKInformation getInstance() {
        // The unlocked check keeps the common path free of locking. The second check inside the
        // lock stops two threads that both saw null from building two instances.
        if (instance == null) {
            synchronized (SDKInformation.class) {
                if (instance == null) {
                    instance = new SDKInformation();
                }
            }
        }
        return instance;
    }

    /**
     * Guards reInitData. It is true once init has run to its end, and false again after clearData.
     */
    private boolean isInit = false;

    // 设备类型
    private String deviceType = "";

    // 设备Model，如名字
    private String deviceModel = "";

    // 设备唯一标识, 由原始设备标识MD5得到
    private String deviceID = "";

    // 原始设备唯一标识
    private String ueDeviceID = "";

    /**
     * Filled from DevicesUtil.getDeviceId and kept apart from deviceID, which is derived from the
     * Android ID instead.
     */
    private String imei = "";

    // googlePlay服务提供的每设备的广告id
    private String gpid = "";

    // 网络类型
    private String netType = "";

    // mac address
    private String mac = "";

    // time zone
    private String timeZone = "";

    // 分辨率
    private String ratio = "";

    // 电池信息
    private String battery = "";

    // 所在地区的区域语言
    private String language = "";

    // 当前国家的显示信息
    private String country = "";

    // 手机系统版本
    private String osVersion = "";

    // 自生成的设备UUID
    private String customUserID = "";

    // SDK 中配置的PTCODE
    private String advertiser = "";

    // 敏感信息，本地配置项集合
    private DataMap sdkConfigMap = new DataMap();

    // 应用的nanifestMetaData中的信息
    private DataBundle metaDataBundle = new DataBundle();

    // 应用包名
    private String packageName = "";

    // 应用当前的版本吗
    private String packageVersion = "";

    /**
     * Storage used here only for the advertising ID: initGPId reads it and setGpid writes it.
     */
    private LoginDao loginDao = new LoginDao();

    /**
     * SDKInformation 初始化函数
     *
     * @param context
     * @param jsonSDKConfig 敏感信息配置
     */
    public void init(Context context, String jsonSDKConfig) {
        // Each field is overwritten in place, so a second init replaces every value rather than
        // merging with the old ones.
        deviceType = DevicesUtil.getDeviceType();
        deviceModel = DevicesUtil.getDeviceModel();
        ueDeviceID = DevicesUtil.getAndroidID(context);
        // deviceID is computed from ueDeviceID, so the Android ID must be read first.
        deviceID = MD5Util.getMd5(ueDeviceID);
        imei = DevicesUtil.getDeviceId(context);
        netType = NetUtil.getNetWorkType(context);
        mac = MacAddressUtil.getMacAddress(context);
        timeZone = DevicesUtil.getTimeZone();
        ratio = DisPlayUtil.getScreenResolution(context);
        battery = DevicesUtil.getBatteryStatus(context);
        language = DevicesUtil.getSystemLanguage();
        country = DevicesUtil.getSystemCountry();
        osVersion = DevicesUtil.getOSVersion();
        customUserID = new DeviceUUIDFactory(context).getDeviceUUID().toString();
        // Clearing before putAll drops keys from an earlier config that the new JSON no longer
        // contains.
        sdkConfigMap.clear();
        sdkConfigMap.putAll(ReflectUtil.getAllFileldAndValue(jsonSDKConfig));
        packageName = PackageUtil.getPackageName(context);
        // Same clear-then-fill step for the manifest meta-data, so stale entries from a previous
        // init do not survive.
        metaDataBundle.clear();
        metaDataBundle.putBundle(ManifestUtil.getAllMetaData(context));
        packageVersion = PackageUtil.getVersionCode(context);
        // 从SDK配置中读取PTCODE
        advertiser = sdkConfigMap.getStringData("PTCODE");

        // Runs before isInit is set, but the ID may be filled later on the executor thread, so
        // getGpid can still return an empty value right after init.
        initGPId(context);

        // Set last, so an exception from any step above leaves isInit false and the next
        // reInitData runs the whole init again.
        isInit = true;
    }

    /**
     * 设备类型
     *
     * @return
     */
    public String getDeviceType() {
        return this.deviceType;
    }

    /**
     * 设备唯一标识
     *
     * @return
     */
    public String getDeviceID() {
        return this.deviceID;
    }

    /**
     * 原始设备唯一标识
     *
     * @return
     */
    public String getUeDeviceID() {
        return this.ueDeviceID;
    }

    /**
     * 设备id
     *
     * @return
     */
    public String getImei() {
        return this.imei;
    }

    /**
     * googlePlay服务提供的每设备的广告id
     *
     * @return
     */
    public String getGpid() {
        return gpid;
    }

    /**
     * 网络类型
     *
     * @return
     */
    public String getNetType() {
        return netType;
    }

    /**
     * mac address
     *
     * @return
     */
    public String getMac() {
        return mac;
    }

    /**
     * time zone
     *
     * @return
     */
    public String getTimeZone() {
        return timeZone;
    }

    /**
     * 分辨率
     *
     * @return
     */
    public String getRatio() {
        return ratio;
    }

    /**
     * 电池信息
     *
     * @return
     */
    public String getBattery() {
        return battery;
    }

    /**
     * 所在地区的区域语言
     *
     * @return
     */
    public String getLanguage() {
        return language;
    }

    /**
     * 当前国家的显示信息
     *
     * @return
     */
    public String getCountry() {
        return country;
    }

    /**
     * 手机系统版本
     *
     * @return
     */
    public String getOsVersion() {
        return osVersion;
    }

    /**
     * 应用包名
     *
     * @return
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * 敏感信息，本地配置项集合
     *
     * @return
     */
    public DataMap getSdkConfigMap() {
        return sdkConfigMap;
    }

    /**
     * 应用的nanifestMetaData中的信息
     *
     * @return
     */
    public DataBundle getMetaDataBundle() {
        return metaDataBundle;
    }

    /**
     * 应用当前的版本吗
     *
     * @return
     */
    public String getPackageVersion() {
        return packageVersion;
    }

    /**
     * 自生成的设备UUID
     *
     * @return
     */
    public String getCustomUserID() {
        return customUserID;
    }

    /**
     * SDK 中配置的PTCODE
     *
     * @return
     */
    public String getAdvertiser() {
        return advertiser;
    }

    /**
     * 设备Model，如名字
     */
    public String getDeviceModel() {
        return deviceModel;
    }


    /**
     * 设置当前设备Gpid
     *
     * @param gpid
     */
    public void setGpid(Context context, String gpid) {
        // Updates memory and storage together, so later starts can take the stored copy in
        // initGPId.
        this.gpid = gpid;
        loginDao.setGPId(context, gpid);
    }

    /**
     * 初始化GPID
     *
     * @param context
     */
    private void initGPId(final Context context) {
        String savedGpid = loginDao.getGPId(context);
        // Example: on a first start with nothing stored, the lookup is submitted to the executor.
        // On the next start the stored value is used directly, with no background work.
        if (StringVerifyUtil.isEmpty(savedGpid)) {
            SDKExecutorService.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    // Runs on the SDK executor, so the Google Play services lookup stays off the
                    // caller's thread. Its result is passed to setGpid as returned.
                    String tempGpid = CommonUtils.getGoogleAdvertisingId(context);
                    setGpid(context, tempGpid);
                }
            });
        } else {
            gpid = savedGpid;
        }
    }

    /**
     * 重新初始化SDKInformation
     */
    public void reInitData(Context context, String jsonSDKConfig) {

        // Only the isInit flag decides. A new jsonSDKConfig passed after init has completed is
        // ignored until clearData is called.
        if (!isInit) {
            init(context, jsonSDKConfig);
        }
    }

    /**
     * 实时更新语言信息
     *
     * @param language
     */
    public void setLanguage(String language) {
        // Replaces the locale value read in init. The next init overwrites it again.
        this.language = language;
    }

    /**
     * 清除SDK信息
     */
    public void clearData() {
        // Clears only the flag. Every field keeps its value, so the getters still return the old
        // data until reInitData runs init again.
        isInit = false;
    }

}
