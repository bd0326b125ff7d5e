/*
 * Builds the query parameters and full URLs that the SDK's web pages open with. Most builders
 * start from getPublicParams, which reads the current game, role, device and login values from the
 * SDKInformation and UserInformation singletons into a new Bundle. Callers then add a "url" key
 * and any page-specific keys, and wrap the Bundle in a RequestEntity map. They either return that
 * map or turn it into a URL string with parseMap2URLString. getDirLoginParamsMap builds a separate
 * signed direct-login request, and its optional "forward" value lets another page be reached
 * through the login endpoint. Values are read from the singletons on every call, so each URL
 * reflects the user and role stored at that moment.
 */
package com.lanrato.riversdk.global.webview.utils;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.ad.ADPlugin;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.global.constant.GlobalUrlConstant;
import com.lanrato.riversdk.global.webview.view.GlobalWebContentView;

import java.util.Map;

/**
 * 拼接各个需要打开链接的参数
 *
 */
public class GlobalWebParamsWrapper {

    public static final String TAG = "GlobalWebParamsWrapper";

    /**
     * 帮助与反馈
     *
     * @return
     */
    public static Map<String, String> getFAQMap() {
        // The FAQ page is first turned into a complete URL that carries the public parameters.
        // That string then becomes the forward target of a direct-login request, so the returned
        // map points at the login endpoint, not at the FAQ page itself.
        Bundle bundle = getPublicParams();
        bundle.putString("url", GlobalUrlConstant.getAbresHost() + "platform/support.html#/mylist");
        return getDirLoginParamsMap(WebViewUtil.parseMap2URLString(new RequestEntity(bundle)));
    }

    /**充值参数
     * @param context
     * @param bundle
     * @return
     */
    public static Map<String, String> getRechargeParams(Context context, Bundle bundle) {
        // The caller must store a PurchaseInfo under PURCHASE_INFO. If it is absent, the cast
        // yields null and getPublicRechargeParams throws a NullPointerException when it reads the
        // fields.
        PurchaseInfo purchaseInfo = (PurchaseInfo) bundle.getSerializable(GlobalWebContentView.PURCHASE_INFO);//充值信息
        Bundle params = getPublicRechargeParams(GlobalUrlConstant.getAbresHost() + "platform/store.html#/pay", purchaseInfo);
        return new RequestEntity(params);
    }

    /**
     * 选择充值界面
     *
     * @param context
     * @param bundle
     * @return
     */
    public static Map<String, String> getSelectRechargeParams(Context context, Bundle bundle) {
        PurchaseInfo purchaseInfo = (PurchaseInfo) bundle.getSerializable(GlobalWebContentView.PURCHASE_INFO);//充值信息
        // Identical to getRechargeParams except that the store route is the selection screen
        // instead of the pay screen.
        Bundle params = getPublicRechargeParams(GlobalUrlConstant.getAbresHost() + "platform/store.html#/select", purchaseInfo);
        return new RequestEntity(params);
    }


    /**
     * 用户隐私
     *
     * @return
     */
    public static String getPrivacyUrl() {
        String passportHost = GlobalUrlConstant.getPassportHost();
        Bundle bundle = getPublicParams();
        // Privacy and service pages sit on the passport host, while the store, FAQ and install
        // pages use the abres host.
        bundle.putString("url", passportHost + "center/servicePrivicy/privicy");

        return GlobalWebViewUtil.parseMap2URLString(new RequestEntity(bundle));
    }

    /**
     * 服务条款
     *
     * @return
     */
    public static String getServiceUrl() {
        String passportHost = GlobalUrlConstant.getPassportHost();
        Bundle bundle = getPublicParams();
        bundle.putString("url", passportHost + "center/servicePrivicy/service");
        return GlobalWebViewUtil.parseMap2URLString(new RequestEntity(bundle));
    }

    /**
     * 安装服务
     *
     * @return
     */
    public static String getInstallServicesUrl() {
        String abresHost = GlobalUrlConstant.getAbresHost();
        Bundle bundle = getPublicParams();
        bundle.putString("url", abresHost + "platform/passport.html#/installService");
        return GlobalWebViewUtil.parseMap2URLString(new RequestEntity(bundle));
    }

    /**
     * 找回密码的 Uri
     *
     * @return
     */
    public static String getFindPwdUrl() {
        String url = GlobalUrlConstant.getAbresHost() + "platform/passport.html#/findPwd";
        return GlobalWebViewUtil.parseMap2URLString(getUserCenterMap(url));
    }

    /**
     * 包含通用的请求参数的请求 map
     * @param url
     * @return
     */
    public static Map<String, String> getUserCenterMap(String url) {
        // The result is still a map, not a URL string, so callers such as getUrl and getFindPwdUrl
        // pass it through parseMap2URLString.
        Bundle bundle = getPublicParams();
        bundle.putString("url", url);
        return new RequestEntity(bundle);
    }

    /**
     * Builds a signed request to the passport host's login/dirLogin path from the stored login
     * state and from the SDK config entries PRODUCTID, GAMECODE and SECRETKEY.
     */
    public static Map<String, String> getDirLoginParamsMap(String url) {
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");//GameID
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");//加密key
        String zone = UserInformation.getInstance().getAppLanguage();//语言code值
        String serverId = UserInformation.getInstance().getServerId();//区服id
        // The timestamp is read once, so the value that is signed and the value sent as timeStamp
        // are identical. Two separate reads could differ by a millisecond and the pair would no
        // longer match.
        String timestamp = CommonUtils.getSystemTimeMillis();
        String user_userName = UserInformation.getInstance().getLoginAccount();//用户登录的帐号
        String user_userID = UserInformation.getInstance().getUserId();//用户ID
        String user_token = UserInformation.getInstance().getLoginToken();//,用户token
        String passportKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("PASSPORTKEY");
        String oldSign = user_userName + "*" + gameId + "*" + serverId;

        Bundle bundle = new Bundle();
        // The sign is the MD5 of the five values joined with no separator, with the secret key
        // last; the key is never sent itself. For example, uid "42", token "t", gameCode "g",
        // timestamp "1000" and key "k" hash the string "42tg1000k".
        String newSign = MD5Util.getMd5(user_userID + user_token + gameCode + timestamp + secretKey);//登录认证加密串
        bundle.putString("url", GlobalUrlConstant.getPassportHost() + "login/dirLogin");
        bundle.putString("loginName", user_userName);
        bundle.putString("loginToken", user_token);
        bundle.putString("uid", user_userID);
        bundle.putString("sign", newSign);
        bundle.putString("timeStamp", timestamp);
        bundle.putString("zone", zone);
        bundle.putString("serverId", serverId);
        bundle.putString("gameId", gameId);
        bundle.putString("gameCode", gameCode);

        if (StringVerifyUtil.isNotEmpty(url)) {
            bundle.putString("forward", url);
        }

        return new RequestEntity(bundle);
    }

    /**
     * 这个方法一般用于充值参数。能统一到 getPublicParams() 方法的都封装到该方法里
     * @param url
     * @param purchaseInfo
     * @return
     */
    private static Bundle getPublicRechargeParams(String url, PurchaseInfo purchaseInfo) {
        // Public parameters go in first, and the purchase values then overwrite serverId, roleId,
        // roleName and roleLevel. Keep this order so the purchase's role wins over the role in
        // UserInformation. purchaseInfo must not be null.
        Bundle bundle = getPublicParams();
        //充值有特有的参数需要在此添加
        bundle.putString("url", url);
        bundle.putString("productId", purchaseInfo.getProductId());
        bundle.putString("serverId", purchaseInfo.getServerId());
        bundle.putString("roleId", purchaseInfo.getRoleId());
        bundle.putString("roleName", purchaseInfo.getRoleName());
        bundle.putString("roleLevel", purchaseInfo.getRoleLevel());
        bundle.putString("cpOrderId", purchaseInfo.getCpOrderId());
        bundle.putString("cpProductId", purchaseInfo.getCpProductId());
        bundle.putString("remark", purchaseInfo.getRemark());

        // The public parameters carry only loginTimestamp, so the time of this request is added
        // under its own key.
        bundle.putString("timeStamp", CommonUtils.getSystemTimeMillis());//当前时间戳（单位毫秒）

        return bundle;
    }

    /**
     * 传给各 WebView 页面的公共参数
     * @return bundle
     */
    private static Bundle getPublicParams() {


        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");//GameID
        String zone = UserInformation.getInstance().getAppLanguage();//语言code值

        String country = SDKInformation.getInstance().getCountry();//用户地区


        String serverId = UserInformation.getInstance().getServerId();//区服id
        String roleId = UserInformation.getInstance().getRoleId();//角色id
        String roleName = UserInformation.getInstance().getRoleName();
        String roleLevel = UserInformation.getInstance().getRoleLevel();//角色级别
        String devicePlate = SDKInformation.getInstance().getDeviceType();

        // userName and loginAccount come from the same getter, and so do loginUID and userId. The
        // only difference is that userName has a prefix stripped below.
        String userName = UserInformation.getInstance().getLoginAccount();
        String gpid = SDKInformation.getInstance().getGpid();
        String loginUID = UserInformation.getInstance().getUserId();
        String loginSign = UserInformation.getInstance().getLoginToken();
        String loginTimestamp= UserInformation.getInstance().getLoginTimeStamp();//登录的时间戳
        String loginAccount = UserInformation.getInstance().getLoginAccount();//用户帐户登录帐号
        String userId = UserInformation.getInstance().getUserId();

        Bundle bundle = new Bundle();
        //公共参数
        bundle.putString("devicePlate", devicePlate);
        bundle.putString("gameId", gameId);
        bundle.putString("serverId", serverId);
        bundle.putString("roleId", roleId);
        bundle.putString("roleName", roleName);
        bundle.putString("roleLevel", roleLevel);
        bundle.putString("zone", zone);//语言
        bundle.putString("country", country);//国家
        // Removes every "MVFN:" occurrence, so "MVFN:abc" becomes "abc". getLoginAccount must not
        // return null here, or replace throws a NullPointerException.
        bundle.putString("userName", userName.replace("MVFN:", ""));
        bundle.putString("apps", ADPlugin.getInstance().getApps());//已安装三方应用包名列表
        bundle.putString("gpid", gpid);//设备ID
        bundle.putString("loginUID", loginUID);//登录的userId
        bundle.putString("loginSign", loginSign);//登录的token
        bundle.putString("loginTimestamp", loginTimestamp);
        bundle.putString("loginAccount", loginAccount);
        bundle.putString("userId", userId);
        // sdkToken comes from the app metadata entry "RiverSDK.DeepLink", not from the login
        // state.
        bundle.putString("sdkToken", SDKInformation.getInstance().getMetaDataBundle().getStringData("RiverSDK.DeepLink"));

        return bundle;
    }

    /**
     * 全球渠道直接登录后台
     *
     */
    public static String getDirLoginURL() {
        // Passing an empty string leaves the forward parameter out of the dirLogin URL.
        return GlobalWebViewUtil.parseMap2URLString(getDirLoginParamsMap(""));
    }

    /**
     * 获取带有forwar参数的dirLogin参数
     */
    public static String getDirLoginURL(String url) {
        return GlobalWebViewUtil.parseMap2URLString(getDirLoginParamsMap(url));
    }

    /**
     * 将用户公共参数拼接到 地址上
     */
    public static String putPublicParams2URL(String url) {
        // Same bundle shape as getUserCenterMap, but returned as a URL string for any page address
        // the caller supplies.
        Bundle bundle = getPublicParams();
        bundle.putString("url", url);
        return GlobalWebViewUtil.parseMap2URLString(new RequestEntity(bundle));
    }
}
