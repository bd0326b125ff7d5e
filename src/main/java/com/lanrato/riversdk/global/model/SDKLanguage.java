package com.lanrato.riversdk.global.model;

/**
 * The languages of the SDK's screens and pages, as "language-COUNTRY" codes (the locales that
 * SDKUtil.configSDKLocale can set). Chinese is told apart by country; every other language is
 * matched by its language code alone.
 */
public enum SDKLanguage {
    ZH_CN("zh", "zh-CN", "CN", "SG"),
    ZH_TW("zh", "zh-TW", "TW", "HK", "MO"),
    EN_US("en", "en-US"),
    JA_JP("ja", "ja-JP"),
    KO_KR("ko", "ko-KR"),
    VI_VN("vi", "vi-VN"),
    TH_TH("th", "th-TH"),
    TR_TR("tr", "tr-TR"),
    FR_FR("fr", "fr-FR"),
    DE_DE("de", "de-DE"),
    PT_PT("pt", "pt-PT"),
    ES_ES("es", "es-ES"),
    RU_RU("ru", "ru-RU");

    private final String languageCode;
    private final String language;
    private final String[] countries;

    SDKLanguage(String languageCode, String language, String... countries) {
        this.languageCode = languageCode;
        this.language = language;
        this.countries = countries;
    }

    /**
     * The SDK language code, e.g. "en-US".
     */
    public String getLanguage() {
        return language;
    }

    /**
     * The SDK language of a device language and country (e.g. "zh" and "HK" give ZH_TW, "en" and
     * "GB" give EN_US), or null when the SDK has none for them.
     */
    public static SDKLanguage fromLanguage(String language, String country) {
        for (SDKLanguage sdkLanguage : values()) {
            if (sdkLanguage.languageCode.equalsIgnoreCase(language) && sdkLanguage.matchCountry(country)) {
                return sdkLanguage;
            }
        }
        return null;
    }

    private boolean matchCountry(String country) {
        if (countries.length == 0) {
            return true;
        }
        for (String c : countries) {
            if (c.equalsIgnoreCase(country)) {
                return true;
            }
        }
        return false;
    }
}
