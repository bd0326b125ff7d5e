// Stand-in for the ad SDK's ADConfig: which ad/attribution networks to start, with their keys.
package com.ad.sdk.config;

/**
 * The settings that ADManager.init takes.
 */
public class ADConfig {

    private boolean adWords;
    private String adWordsAppId;
    private String adWordsInstallLabel;
    private String adWordsInstallValue;

    private boolean appsFlyer;
    private String appsFlyerKey;
    private String senderId;

    public void setAdWords(boolean enable, String appId, String installLabel, String installValue) {
        adWords = enable;
        adWordsAppId = appId;
        adWordsInstallLabel = installLabel;
        adWordsInstallValue = installValue;
    }

    public void setAppsFlyer(boolean enable, String key, String senderId) {
        appsFlyer = enable;
        appsFlyerKey = key;
        this.senderId = senderId;
    }

    public boolean isAppsFlyerEnabled() {
        return appsFlyer;
    }

    @Override
    public String toString() {
        return "adWords=" + adWords + " (" + adWordsAppId + ", " + adWordsInstallLabel + ", "
                + adWordsInstallValue + "), appsFlyer=" + appsFlyer + " (" + appsFlyerKey + ", " + senderId + ")";
    }
}
