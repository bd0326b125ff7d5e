/*
 * Maps a channel name to the fully qualified class names of that channel's API and Application
 * implementations, which are held in two static DataBundle tables filled once when the class
 * loads. The two getters look up a name, create the class by reflection through ReflectUtil and
 * cast the result to the shared base type. If no object comes back, they throw a RuntimeException
 * instead. Both tables register the same eight channel keys, so one name selects a matching API
 * and Application pair.
 */
package com.lanrato.riversdk.core.route;

import com.lanrato.riversdk.common.utils.ReflectUtil;
import com.lanrato.riversdk.core.api.BaseApplication;
import com.lanrato.riversdk.core.api.RiverSDKBaseApi;
import com.lanrato.riversdk.core.model.DataBundle;

/**
 * RiverSDKTransfer<p>
 * 该类下面都是些静态方法<p>
 * 过渡提供RiverSDK的API对象及其Application对象<p>
 */

public class RiverSDKTransfer {
    /**
     * Holds channel keys mapped to API class names, filled by initApiPathConfig. These field
     * declarations must stay above the static block, because static initializers run in text order
     * and the block would otherwise see null fields.
     */
    private static final DataBundle API_PATH_CONFIG = new DataBundle();
    private static final DataBundle APPLICATION_PATH_CONFIG = new DataBundle();

    static {
        initApiPathConfig();
        initApplicationPathConfig();
    }

    /**
     * 初始化API路径配置信息
     */
    private static void initApiPathConfig() {
        //99games
        API_PATH_CONFIG.putStringData("gm99", "com.lanrato.riversdk.gm99.GM99SDKApi");
        //jp37
        API_PATH_CONFIG.putStringData("jp37", "com.lanrato.riversdk.jp37.JPSDKApi");
        //ujoy
        API_PATH_CONFIG.putStringData("ujoy", "com.lanrato.riversdk.ujoy.UjoySDKApi");
        //gmthai
        API_PATH_CONFIG.putStringData("gmthai", "com.lanrato.riversdk.gmthai.GMThaiSDKApi");
        //vgm
        API_PATH_CONFIG.putStringData("vgm", "com.lanrato.riversdk.vgm.VGMSDKApi");
        //37games
        API_PATH_CONFIG.putStringData("37games", "com.lanrato.riversdk.games37.Games37SDKApi");
        //kr37
        API_PATH_CONFIG.putStringData("kr37", "com.lanrato.riversdk.kr37.KoreaSDKApi");
        //global
        API_PATH_CONFIG.putStringData("global", "com.lanrato.riversdk.global.GlobalSDKApi");
    }

    /**
     * 初始化Application路径配置信息
     */
    private static void initApplicationPathConfig() {
        //99games
        APPLICATION_PATH_CONFIG.putStringData("gm99", "com.lanrato.riversdk.gm99.GM99Application");
        //jp37
        APPLICATION_PATH_CONFIG.putStringData("jp37", "com.lanrato.riversdk.jp37.JPApplication");
        //ujoy
        APPLICATION_PATH_CONFIG.putStringData("ujoy", "com.lanrato.riversdk.ujoy.UjoyApplication");
        //gmthai
        APPLICATION_PATH_CONFIG.putStringData("gmthai", "com.lanrato.riversdk.gmthai.GMThaiSDKApplication");
        //vgm
        APPLICATION_PATH_CONFIG.putStringData("vgm", "com.lanrato.riversdk.vgm.VGMApplication");
        //37games
        APPLICATION_PATH_CONFIG.putStringData("37games", "com.lanrato.riversdk.games37.Games37Application");
        //kr37
        APPLICATION_PATH_CONFIG.putStringData("kr37", "com.lanrato.riversdk.kr37.KoreaSDKApplication");
        //global
        APPLICATION_PATH_CONFIG.putStringData("global", "com.lanrato.riversdk.global.GlobalSDKApplication");
    }

    /**
     * 获取外部的RiverSDKApi实例对象
     *
     * @param targetSDKName 游戏指定的渠道
     * @return RiverSDKApi固有的方法体实例化对象
     */
    public static RiverSDKBaseApi getRiverSDKApi(String targetSDKName) {
        // The key must match a registered string exactly; for example "kr37" selects the
        // KoreaSDKApi class name, which is passed straight to ReflectUtil.
        String javaPathName = API_PATH_CONFIG.getStringData(targetSDKName);
        Object targetAPI = ReflectUtil.getObject(javaPathName);
        if (targetAPI == null) {
            // The exception names both the class path and the channel, so callers either get an
            // object or an exception, never null. The cast below still throws ClassCastException
            // if the created class is not a RiverSDKBaseApi.
            throw new RuntimeException(javaPathName + " RiverSDK:Create " + targetSDKName + " RiverSDKBaseApi Object Failed");
        }
        return (RiverSDKBaseApi) targetAPI;
    }

    /**
     * 获取外部的RiverSDKApplication实例对象
     *
     * @param targetSDKName 游戏指定的渠道
     * @return Application固有的方法体实例化对象
     */
    public static BaseApplication getRiverSDKApplication(String targetSDKName) {
        // Same flow as getRiverSDKApi but against the Application table; for example "global"
        // selects GlobalSDKApplication, and a null result raises the exception below.
        String javaPathName = APPLICATION_PATH_CONFIG.getStringData(targetSDKName);
        Object targetApplication = ReflectUtil.getObject(javaPathName);
        if (targetApplication == null) {
            throw new RuntimeException(javaPathName + " RiverSDK:Create " + targetSDKName + " Application Object Failed");
        }
        return (BaseApplication) targetApplication;
    }
}
