/*
 * Holds a static, mutable registry of per-platform credentials that the social handlers read. When
 * the class loads, every Platform constant gets an unconfigured APPIDPlatformConfig. Each static
 * setter fills the fields its platform uses and sets that platform's configured flag, and
 * RiverSocialHandler refuses to open a platform until that flag is true. The setters change the
 * shared objects in place, so any holder of a config sees later changes.
 */
package com.lanrato.riversdk.core.social.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 详细说明：社交平台配置信息类
 */
public class SocialPlatformInfo {
    /**
     * One entry per Platform value, so a lookup by any constant returns non-null; the setters'
     * casts rely on every value being an APPIDPlatformConfig.
     */
    public static Map<Platform, PlatformConfig> configs = new HashMap<Platform, PlatformConfig> ();

    static {
        configs.put(Platform.FACEBOOK, new APPIDPlatformConfig(Platform.FACEBOOK));
        configs.put(Platform.TWITTER, new APPIDPlatformConfig(Platform.TWITTER));
        configs.put(Platform.LINE, new APPIDPlatformConfig(Platform.LINE));
        configs.put(Platform.KAKAO, new APPIDPlatformConfig(Platform.KAKAO));
        configs.put(Platform.NAVER, new APPIDPlatformConfig(Platform.NAVER));
    }


    //---------------------------------------配置的每个平台必须实现PlatformConfig接口---start-------------------------------

    //desc:平台配置接口
    public interface PlatformConfig {
        Platform getName();

        /**
         * True only after a setter has run for that platform, whatever values it was given,
         * including null.
         */
        boolean isConfigured();

        String getAppId();

        String getAppKey();

    }


    //desc:平台类型
    public static enum Platform {
        FACEBOOK, TWITTER, LINE, KAKAO, NAVER
    }

    //desc:以appId方式注册的平台配置，实现接口PlatformConfig
    public static class APPIDPlatformConfig implements PlatformConfig {
        private Platform platform;
        public String appId = null;
        public String appKey = null;
        public String appSecret = null;
        public String host = null;
        /**
         * Private, yet the outer class's setters can write it because they belong to the same
         * enclosing class.
         */
        private boolean isConfigured;

        public APPIDPlatformConfig(Platform platform) {
            this.platform = platform;
        }

        @Override
        public Platform getName() {
            return platform;
        }

        @Override
        public boolean isConfigured() {
            return isConfigured;
        }

        @Override
        public String getAppId() {
            return appId;
        }

        @Override
        public String getAppKey() {
            return appKey;
        }

        public String getAppSecret() {
            return appSecret;
        }

        public String getHost() {
            return host;
        }

        @Override
        public String toString() {
            return "APPIDPlatformConfig{" +
                    "appId='" + appId + '\'' +
                    ", appKey='" + appKey + '\'' +
                    ", appSecret='" + appSecret + '\'' +
                    ", host='" + host + '\'' +
                    ", isConfigured='" + isConfigured + '\'' +
                    ", platform=" + platform +
                    '}';
        }
    }
    //---------------------------------------为每个平台配置的信息---start-----------------------------------------------


    public static void setFacebook(String fbAppId) {
        APPIDPlatformConfig config = (APPIDPlatformConfig) configs.get(Platform.FACEBOOK);
        config.appId = fbAppId;
        // The host is the app id with an fb prefix, e.g. id 12345 gives host fb12345.
        config.host = "fb" + fbAppId;
        config.isConfigured = true;
    }

    public static void setTwitter(String twAppKey, String twAppSecret) {
        // Twitter fills key and secret only; appId and host stay null.
        APPIDPlatformConfig config = (APPIDPlatformConfig) configs.get(Platform.TWITTER);
        config.appKey = twAppKey;
        config.appSecret = twAppSecret;
        config.isConfigured = true;
    }
    public static void setNaver(String naverAppId, String naverConsumerKey, String naverConsumerSecret) {
        // Naver fills id, key and secret; host stays null.
        APPIDPlatformConfig config = (APPIDPlatformConfig) configs.get(Platform.NAVER);
        config.appId = naverAppId;
        config.appKey = naverConsumerKey;
        config.appSecret = naverConsumerSecret;
        config.isConfigured = true;
    }

    public static void setKakao(String kakaoAppKey, String kakaoAppSecret, String kakaoHostName) {
        APPIDPlatformConfig config = (APPIDPlatformConfig) configs.get(Platform.KAKAO);
        // Unlike Facebook, Kakao's host comes straight from the caller.
        config.appKey = kakaoAppKey;
        config.appSecret = kakaoAppSecret;
        config.host = kakaoHostName;
        config.isConfigured = true;
    }

    public static void setLine(String lineAppId) {
        APPIDPlatformConfig config = (APPIDPlatformConfig) configs.get(Platform.LINE);
        // Line fills only appId.
        config.appId = lineAppId;
        config.isConfigured = true;
    }

}
