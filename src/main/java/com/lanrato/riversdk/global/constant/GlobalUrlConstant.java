package com.lanrato.riversdk.global.constant;

import com.lanrato.riversdk.core.constant.CommonURLConstant;

public class GlobalUrlConstant extends CommonURLConstant {
    public static final String SCHEME = "https://";
    public static final String GPASSPORT = "gpassport.";
    public static final String GFBAPPS = "gfbapps.";
    public static final String GSTORE = "gstore.";
    public static final String GSUPPORT = "gsupport.";
    public static final String GABRES = "gabres.";
    /**
     * Ends with "/" so a path such as SDK_LOGIN can be appended directly to a host.
     */
    public static final String TLD = ".com/";

    public static final String SEPARATOR = "/";

    public static final String DOT = ".";

    /**
     * Mutable and volatile so a new value set at runtime is seen by every later getter call; URL
     * strings built before the change keep the old value.
     */
    public static volatile String SLD = "37games";

    public static final String GAME_VERIFY = "game_verify";
    public static final String INSTALLINFO = "install_info";
    public static final String CHECK_VERSION = "check_version";

    public static final String FACEBOOK_LOGIN = "facebook/sdk_login";
    public static final String BIND_FACEBOOK = "facebook/sdk_bind";
    public static final String UNBUND_FACEBOOK = "facebook/sdk_unbind";
    public static final String BIND_GOOOGLE = "google/sdk_bind";
    public static final String UNBUND_GOOOGLE = "google/sdk_unbind";
    public static final String ADD_SERVER = "add_server";
    public static final String DIRECT_LOGIN = "direct_login";
    public static final String GOOGLEPLAY_LOGIN = "google/sdk_login";
    public static final String TWITTER_LOGIN = "twitter/sdk_login";
    public static final String BIND_TWITTER = "twitter/sdk_bind";
    public static final String UNBUND_TWITTER = "twitter/sdk_unbind";
    public static final String GOOGLEPLAY_DELIVER = "google_play/callback";    // 发货
    public static final String GOOGLE_PLAY_SUBMIT = "google_play/submit";    // 和客户端约定好的商品信息，付费前请求服务器去google下单
    public static final String ONESTORE_DELIVER = "one_store/callback_v5";
    public static final String ONESTORE_SUBMIT = "one_store/submit";
    public static final String MIGRATE_CODE = "migrate_code";   // MIGRATE_CODE

    public static final String DIRLOGIN = "login/dirLogin";
    public static final String SDK_LOGIN = "login/sdk_login";
    public static final String SDK_REGISTER = "register/sdk_register";

    //客户端需要打开的网页地址
    public static final String INSTALL_SERVICE = "platform/passport.html#/installService";
    public static final String FIND_PWD = "platform/passport.html#/findPwd";
    public static final String PRIVACY = "center/servicePrivicy/privicy";
    public static final String TERMS = "center/servicePrivicy/service";
    public static final String FAQ = "platform/support.html#/mylist";
    public static final String USERCENTER = "platform/passport.html#/home";
    public static final String STORE_SELECT = "platform/store.html#/select";
    public static final String STORE_PAY = "platform/store.html#/pay";
    public static final String ISMOBILEOPEN2 = "isMobileOpen2";

    /**
     * Built fresh on every call from the current SLD rather than cached, so it follows any change
     * to SLD.
     */
    public static String getPassportHost() {
        return SCHEME + GPASSPORT + SLD + TLD;
    }

    public static String getSupportHost() {
        return SCHEME + GSUPPORT + SLD + TLD;
    }

    public static String getAbresHost() {
        return SCHEME + GABRES + SLD + TLD;
    }

    public static String getFBAppsHost() {
        return SCHEME + GFBAPPS + SLD + TLD;
    }

    public static String getStoreHost() {
        return SCHEME + GSTORE + SLD + TLD;
    }
}
