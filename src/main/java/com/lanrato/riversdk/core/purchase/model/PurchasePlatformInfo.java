/*
 * Keeps one mutable config object per store platform in a static map that is filled when the class
 * loads. The setters look up the entry, cast it to its concrete config type and overwrite its
 * fields, and this state is shared by the whole process. Google Play uses a config that holds only
 * an API key, while One Store and Huawei use a subclass that also holds an appId and a clientId.
 */
package com.lanrato.riversdk.core.purchase.model;

import com.lanrato.riversdk.common.utils.StringVerifyUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 不同平台的appId,appkey 配置文件
 * 
 */
public class PurchasePlatformInfo {

    /**
     * The setters below cast entries to the types put here, so replacing an entry with another
     * PlatformConfig type makes the matching setter throw ClassCastException.
     */
    public static Map<Platform, PlatformConfig> configs = new HashMap<Platform, PlatformConfig>();

    static {
        configs.put(Platform.GOOGLEPLAY, new ApiKeyPlatformConfig(Platform.GOOGLEPLAY));
        configs.put(Platform.ONESTORE, new APPIDPlatformConfig(Platform.ONESTORE));
        configs.put(Platform.HUAWEI, new APPIDPlatformConfig(Platform.HUAWEI));
    }

    // 设置googlePlay当前支付的api key
    public static void setGooglePlay(String key) {
        // The cast holds because the static block stores an ApiKeyPlatformConfig under GOOGLEPLAY.
        ApiKeyPlatformConfig config = (ApiKeyPlatformConfig) configs.get(Platform.GOOGLEPLAY);
        config.apiKey = key;
    }

    // 设置One Store 平台的appid和api key
    public static void setOneStore(String appId, String key) {
        // Writes the subclass's own public appId and apiKey fields, which are the ones its getters
        // read.
        APPIDPlatformConfig config = (APPIDPlatformConfig) configs.get(Platform.ONESTORE);
        config.appId = appId;
        config.apiKey = key;
    }

    // 设置华为 平台的appid、clientId和api key
    public static void setHuawei(String appId, String clientId, String key) {
        APPIDPlatformConfig config = (APPIDPlatformConfig) configs.get(Platform.HUAWEI);
        config.appId = appId;
        config.clientId = clientId;
        config.apiKey = key;
    }

    public enum Platform {
        GOOGLEPLAY, ONESTORE, HUAWEI;
    }

    /**
     * 需要APPID的平台配置文件
     */
    public static class APPIDPlatformConfig extends ApiKeyPlatformConfig {
        public APPIDPlatformConfig(Platform platform) {
            super(platform);
            this.platform = platform;
        }

        /**
         * These fields hide the parent's platform and apiKey fields of the same name, which is why
         * getName, isConfigured, getApiKey and setApiKey are overridden to use the subclass
         * copies; the parent's apiKey stays null.
         */
        private Platform platform;
        public String appId = null;
        private String clientId = null;
        public String apiKey = null;

        @Override
        public Platform getName() {
            return platform;
        }

        @Override
        public boolean isConfigured() {
            // Configured means only a non-empty apiKey; appId and clientId are not checked.
            return StringVerifyUtil.isNotEmpty(this.apiKey);
        }

        @Override
        public String getApiKey() {
            return this.apiKey;
        }

        @Override
        public void setApiKey(String key) {
            this.apiKey = key;
        }

        public String getAppId() {
            return this.appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getClientId() {
            return this.clientId;
        }

        public void setClientId(String clientId) {
            this.clientId = clientId;
        }

        @Override
        public String toString() {
            return "[" + "APPIDPlatformConfig" + " apiKey=" + apiKey + " appId=" + appId + " clientId=" + clientId + " platform=" + platform + "]";
        }
    }

    /**
     * 只需要apikey的平台配置文件
     */
    public static class ApiKeyPlatformConfig implements PlatformConfig {
        private Platform platform = null;
        public String apiKey = null;

        /**
         * Set once at construction, and no setter changes it later.
         */
        public ApiKeyPlatformConfig(Platform platform) {
            this.platform = platform;
        }

        @Override
        public Platform getName() {
            return platform;
        }

        @Override
        public boolean isConfigured() {
            // Returns false for a null or empty key, for example before setGooglePlay has been
            // called.
            return StringVerifyUtil.isNotEmpty(this.apiKey);
        }

        @Override
        public String getApiKey() {
            return this.apiKey;
        }

        public void setApiKey(String key) {
            this.apiKey = key;
        }

        @Override
        public String toString() {
            return "[" + "ApiKeyPlatformConfig" + " apiKey=" + apiKey + " platform=" + platform + "]";
        }
    }

    /**
     * Common read view over both config types, so callers can check and read any platform's key
     * without knowing whether it also carries an appId.
     */
    public interface PlatformConfig {
        Platform getName();

        boolean isConfigured();

        String getApiKey();
    }
}
