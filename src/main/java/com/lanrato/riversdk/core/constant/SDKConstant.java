/*
 * Holds fixed identifiers: the class name of the configuration holder, the publish platform names
 * and a web content view class path.
 */
package com.lanrato.riversdk.core.constant;

import java.util.ArrayList;
import java.util.List;

public final class SDKConstant {

    public static final String SDKCONFIG_PATH = "com.lanrato.riversdk.core.config.SDKConfig";

    public static final String ONESTORE_PUBLISH_PLATFORM = "oneStore";
    public static final String GOOGLE_PLAY_PUBLISH_PLATFORM = "googlePlay";
    public static final String HUAWEI_PUBLISH_PLATFORM = "huawei";
    /**
     * Filled once by the static block in the order Google Play, oneStore, Huawei; the list itself
     * can still be changed.
     */
    public static final List<String> publishPlatformList = new ArrayList<String>();

    public static final String PLAT_WEBVIEW_CONTENTVIEW_CLASS_PATH = "com.lanrato.riversdk.core.webveiew.view.DefaultWebContentView";

    static {
        publishPlatformList.add(GOOGLE_PLAY_PUBLISH_PLATFORM);
        publishPlatformList.add(ONESTORE_PUBLISH_PLATFORM);
        publishPlatformList.add(HUAWEI_PUBLISH_PLATFORM);
    }
}
