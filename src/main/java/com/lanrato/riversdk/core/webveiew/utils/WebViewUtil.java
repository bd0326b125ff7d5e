/*
 * Static helpers that build web URLs with query parameters and open pages. The four URL builders
 * share one routine: cut off everything from the first '#', add '?' or '&' depending on whether a
 * query already exists, add each entry as key=URL-encoded value followed by '&', drop the last
 * character, and then re-attach the fragment. The three builders that take only a map or Bundle
 * read the address from the "url" entry and remove it from the caller's object. openBrowser hands
 * a link to an external viewer, and openWebView starts the in-app WebViewActivity.
 */
package com.lanrato.riversdk.core.webveiew.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;

import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

public abstract class WebViewUtil {
    public static final String TAG = "WebViewUtil";

    public enum WebType {
        CUSTOM,
        FAQ,
        RECHARGE,
        SELECT_RECHARGE,
        ACCOUNT,
        UPDATE,
        AUTOCHAT,
        FIND_PWD,
        CHATVIP, // 人工客服
        ANNOUNCEMENT, // SDK 公告
        USERCENTER_BIND, // 游戏中心-账号安全
        FLOATVIEW_MENU, // 浮标
        NOTIFICATION_FUNCTION,
        SERVICE, // 功能：客服支持
        PRIVACY,  // 功能：客服支持- 隐私政策页面
        BBS // 攻略圈
    }

    // 参数名
    public static final String RESULTS = "results";
    public static final String CONTACT = "contact";
    public static final String FAQ = "FAQ";

    public static final String SUBMIT = "submit";

    /**
     * 将Map参数组拼接进url
     *
     * @param baseUrl      要拼接的参数url
     * @param data         参数
     * @return 最后拼接参数后的url
     */
    public static String parseMap2URL(String baseUrl, Map<String, Object> data) {
        // An empty base URL returns an empty string even when parameters are given.
        if (StringVerifyUtil.isEmpty(baseUrl)) {
            return "";
        }

        // params为空不插入
        if (data == null || data.isEmpty()) {
            return baseUrl;
        }

        // 分离出url中#之后的部分，拼接参数后再追加
        String hashString = "";
        // For example, "a/b?x=1#top" with {k: "v w"} becomes "a/b?x=1&k=v+w#top", because
        // URLEncoder turns the space into '+'.
        if (baseUrl.contains("#")) {
            int index = baseUrl.indexOf("#");
            hashString = baseUrl.substring(index);
            baseUrl = baseUrl.substring(0, index);
        }

        StringBuffer params = new StringBuffer();

        params.append(baseUrl);
        if (baseUrl.contains("?")) {
            params.append("&");
        } else {
            params.append("?");
        }

        for (Map.Entry<String, Object> entry : data.entrySet()) {
            try {
                Object value = entry.getValue();
                // A null value produces "key=" with an empty value instead of the text "null".
                if (value == null) {
                    value = "";
                }
                params.append(entry.getKey())
                        .append("=")
                        .append(URLEncoder.encode(value.toString(), "UTF-8"))
                        .append("&");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Because data is non-empty, the last character here is the '&' after the final pair.
        params.deleteCharAt(params.length() - 1);

        params.append(hashString);

        return params.toString();
    }

    public static String parseMap2URL(Map<String, Object> data) {
        // A "url" key is required; without it nothing is built and an empty string is returned.
        if (data == null || data.isEmpty() || !data.containsKey("url")) {
            return "";
        }

        String url = "";
        if (data.get("url") != null) {
            // remove() changes the caller's map, so the address is not sent again as a query
            // parameter. A null "url" value stays in the map, leaves url empty, and produces an
            // empty result.
            url = data.remove("url").toString();
        }

        // 分离出url中#之后的部分，拼接参数后再追加
        String hashString = "";
        if (url.contains("#")) {
            int index = url.indexOf("#");
            hashString = url.substring(index);
            url = url.substring(0, index);
        }

        // This check comes after the fragment is split off, so an address such as "#top" alone
        // also returns an empty string.
        if (StringVerifyUtil.isEmpty(url)) {
            return "";
        }

        StringBuffer params = new StringBuffer();

        params.append(url);
        if (url.contains("?")) {
            params.append("&");
        } else {
            params.append("?");
        }

        for (Map.Entry<String, Object> entry : data.entrySet()) {
            try {
                Object value = entry.getValue();
                if (value == null) {
                    value = "";
                }
                params.append(entry.getKey())
                        .append("=")
                        .append(URLEncoder.encode(value.toString(), "UTF-8"))
                        .append("&");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 去掉最后的&
        params.deleteCharAt(params.length() - 1);

        // If the map held only "url", no pairs were added and the deleteCharAt above removed the
        // '?' just appended, so "a/b" comes back as "a/b".
        params.append(hashString);

        return params.toString();
    }


    public static String parseMap2URLString(Map<String, String> data) {
        if (data == null || data.isEmpty() || !data.containsKey("url")) {
            return "";
        }

        String url = "";
        if (data.get("url") != null) {
            // Same steps as the Object-map version, but values are already Strings and are encoded
            // without toString().
            url = data.remove("url");
        }

        // 分离出url中#之后的部分，拼接参数后再追加
        String hashString = "";
        if (url.contains("#")) {
            int index = url.indexOf("#");
            hashString = url.substring(index);
            url = url.substring(0, index);
        }

        if (StringVerifyUtil.isEmpty(url)) {
            return "";
        }

        StringBuffer params = new StringBuffer();

        params.append(url);
        if (url.contains("?")) {
            params.append("&");
        } else {
            params.append("?");
        }

        for (Map.Entry<String, String> entry : data.entrySet()) {
            try {
                String value = entry.getValue();
                if (value == null) {
                    value = "";
                }
                params.append(entry.getKey())
                        .append("=")
                        .append(URLEncoder.encode(value, "UTF-8"))
                        .append("&");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 去掉最后的&
        params.deleteCharAt(params.length() - 1);

        params.append(hashString);

        return params.toString();
    }

    /**
     * 将Bundle参数组拼接进url
     *
     * @param data         参数
     * @return 最后拼接参数后的url
     */
    public static String parseBundle2URL(Bundle data) {
        if (data == null || data.isEmpty() || !data.containsKey("url")) {
            return "";
        }

        String url = "";
        if (data.get("url") != null) {
            url = data.get("url").toString();
        }

        // The "url" key is removed from the caller's Bundle whether or not its value was null.
        data.remove("url");

        // 分离出url中#之后的部分，拼接参数后再追加
        String hashString = "";
        if (url.contains("#")) {
            int index = url.indexOf("#");
            hashString = url.substring(index);
            url = url.substring(0, index);
        }

        if (StringVerifyUtil.isEmpty(url)) {
            return "";
        }

        StringBuffer params = new StringBuffer();

        params.append(url);
        if (url.contains("?")) {
            params.append("&");
        } else {
            params.append("?");
        }

        Set<String> keys = data.keySet();
        for (String key : keys) {
            Object value = data.get(key);
            try {
                params.append(key)
                        .append("=")
                        .append(value == null ? "" : URLEncoder.encode(value.toString(), "UTF-8"))
                        .append("&");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 去掉最后的&
        params.deleteCharAt(params.length() - 1);

        params.append(hashString);

        return params.toString();
    }

    /**
     * 调用系统浏览器打开链接
     * @param activity
     * @param url
     */
    public static void openBrowser(Activity activity, String url) {
        LogHelper.i(TAG, "openBrowser url = " + url);
        // An empty URL or a null Activity does nothing; otherwise the parsed URI goes out as an
        // ACTION_VIEW intent for whatever app the system chooses.
        if (StringVerifyUtil.isNotEmpty(url) && activity != null) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            activity.startActivity(intent);
        }
    }

    /**
     * 打开Web
     * @param activity
     * @param url
     */
    public static void openWebView(Activity activity, String url) {
        LogHelper.i(TAG, "openWebView url = " + url);

        if (StringVerifyUtil.isEmpty(url)) {
            LogHelper.i(TAG, "openWebView the url is empty!");
            return;
        }

        // Only an empty URL is rejected; the two extras besides "URL" are always sent as empty
        // strings.
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("JS_METHOD_CLASS_PATH", "");
        intent.putExtra("INJECT_OBJECT_NAME",   "");
        intent.putExtra("URL", url);
        activity.startActivity(intent);
    }

    // 通过方法得到手机的版本
    // 0代表非安卓5.0或者以上的手机
    // 1代表安卓5.0或者以上的手机
    public static String getPhoneVersion() {
        // LOLLIPOP is API level 21, so the result is "1" on Android 5.0 and later and "0" on older
        // devices.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return "0";
        }
        return "1";
    }
}
