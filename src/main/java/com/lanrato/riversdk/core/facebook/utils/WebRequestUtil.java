/*
 * Sends signed POST requests to the game server and reads its JSON replies, here to fetch the
 * server timestamp. getRequestEntity adds a clock-corrected timestamp, the logged-in account, the
 * game code and the product id to the caller's params. It then signs every entry with
 * getSignature. paraseResultAndCallback checks the reply's result flag and reports failures, and
 * the caller reports success with the parsed data.
 */
package com.lanrato.riversdk.core.facebook.utils;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 网络请求工具类
 */

public class WebRequestUtil {

    public static final String TAG = "WebRequestUtil";

    /**
     * 获取服务端时间戳
     * @param activity 上下文
     * @param url api请求地址
     * @param appsecret 签名key
     * @param params 请求参数
     * @param callback 结果回调
     */
    public void requestServerTimestamp(Activity activity, String url, String appsecret, Bundle params, final ResultCallback<Long> callback) {

        // The params Bundle must be non-null; its "difference" value shifts the local clock toward
        // the server's.
        RequestEntity requestEntity = getRequestEntity(appsecret, params);
        DoRequestUtil.getInstance().doPostRequest(activity, url,requestEntity,true
                , new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {

                LogHelper.i(TAG, "requestServerTimestamp callbackSuccess result=" + (result != null ? result.toString() : "null"));
                // On a failed flag the helper has already called onFailure, so only the success
                // path is handled below.
                boolean isSuccess = paraseResultAndCallback(result, callback);
                JSONObject jsonData = result != null ? result.optJSONObject("data") : null;
                if (isSuccess && jsonData != null) {
                    // optLong returns 0 when "timestamp" is missing, so a reply without it yields
                    // 0.
                    long timestamp = jsonData.optLong("timestamp");

                    callback.onSuccess(1, timestamp);
                }

            }

            @Override
            public void callbackError(String errorMsg) {

                LogHelper.e(TAG, "requestServerTimestamp callbackError msg=" + errorMsg);
                // Transport errors are reported with the fixed code 10001, apart from the 0 used
                // for server-side failures.
                callback.onError(10001, errorMsg);
            }
        });
    }

    /**
     * Api 签名方法
     * @param map
     * @param appsecret
     * @return
     */
    protected String getSignature(HashMap<String, String> map, String appsecret) {

        // 对参数进行签名
        Set<Map.Entry<String, String>> entrys = new TreeMap<>(map).entrySet();
        // TreeMap orders keys alphabetically, so the signature does not depend on insertion order.
        // For {b=2, a=1} and secret S the input string is "a=1b=2S", with no separators between
        // pairs.
        StringBuilder sb = new StringBuilder();
        Iterator<Map.Entry<String, String>> it = entrys.iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> en = it.next();
            sb.append(en.getKey()).append("=").append(en.getValue().toString());
        }
        sb.append(appsecret);
        return MD5Util.getMd5(sb.toString());
    }

    /**
     * 解析结果并回调
     * @param result
     * @param callback
     * @return
     */
    protected boolean paraseResultAndCallback(JSONObject result, ResultCallback callback) {
        if (result == null) {
            return false;
        }
        // A missing "result" field reads as 0 and is treated as a failure.
        int flag = result.optInt("result");
        int SUCCESS = 1;
        if (SUCCESS == flag) {
            // 请求成功
            return true;
        } else {
            // 请求失败
            String message = result.optString("msg");
            LogHelper.w(TAG, "paraseJsonData message=" + message);
            if (callback != null) {
                callback.onFailure(0, message);
            }
        }
        return false;
    }

    /**
     * api 请求实体
     * @param appsecret
     * @param params
     * @return
     */
    protected RequestEntity getRequestEntity(String appsecret, Bundle params) {
        // RequestEntity is passed to getSignature, so it must be a HashMap of String to String.
        RequestEntity entry = new RequestEntity(params);

        // 获取当前时间戳与服务端时间戳的差值
        long diff = params.getLong("difference");

        // 用户时间戳
        long time = System.currentTimeMillis() / 1000;
        // Bundle.getLong gives 0 when "difference" is absent. For a local time of 1000 s and a
        // difference of -5, the sent timestamp is 995.
        long userTimestamp = time + diff;
        entry.put("timestamp", String.valueOf(userTimestamp));

        // 获取游戏userId
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        entry.put("loginAccount", loginAccount);

        // 获取gamecode
        String gamecode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        entry.put("gameCode", gamecode);

        // 获取productId
        String productId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        entry.put("gameId", productId);

        // The signature is computed before "sign" is added, so the sign value is never part of its
        // own input.
        String sign = getSignature(entry, appsecret);
        entry.put("sign", sign);
        return entry;
    }

}
