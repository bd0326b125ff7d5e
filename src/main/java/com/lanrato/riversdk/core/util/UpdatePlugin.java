/*
 * Asks a server whether a newer game build exists and, if one is reported, shows a confirmation
 * dialog that opens the download link. update checks the URL and calls getGameVersionUpdateStatus,
 * which signs and posts the request and turns the JSON reply into success, failure or error on a
 * ResultCallback. Only success reaches handleCallbackSuccess, which decides on the dialog;
 * failures and errors are only logged. The callbacks keep the activity until the reply arrives,
 * and it is used for the dialog and the final view intent.
 */
package com.lanrato.riversdk.core.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.PackageUtil;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.view.MaterialDialog;

import org.json.JSONObject;

/**
 * 游戏更新类
 */
public class UpdatePlugin {

    public static final String TAG = "UpdatePlugin";

    /**
     * Title, message and confirmText go into the dialog as given.
     */
    public static void update(final Activity activity, String url, final String title, final String message, final String confirmText) {
        LogHelper.i(TAG, "update url = " + url);

        if (StringVerifyUtil.isEmpty(url)) {
            LogHelper.e(TAG, "update url is empty!");
            return;
        }

        getGameVersionUpdateStatus(activity, url, new ResultCallback<JSONObject>() {

            @Override
            public void onSuccess(int code, JSONObject data) {
                handleCallbackSuccess(activity, data, title, message, confirmText);
            }

            @Override
            public void onFailure(int code, String msg) {
                LogHelper.w(TAG, "update onFailure statusCode = " + code + " errorMsg = " + msg);
            }

            @Override
            public void onError(int errorCode, String msg) {
                LogHelper.e(TAG, "update onError code=" + errorCode + " error=" + msg);
            }
        });

    }

    /**
     * 获取游戏更新状态
     */
    private static void getGameVersionUpdateStatus(final Activity activity, String updateUrl, final ResultCallback<JSONObject> callback) {
        LogHelper.i(TAG, "getGameVersionUpdateStatus");
        String packageName = activity.getPackageName();
        String version = SDKInformation.getInstance().getPackageVersion();
        String channel = SDKInformation.getInstance().getDeviceType();
        String timeStamp = CommonUtils.getSystemTimeMillis();
        String productId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        // The sign input joins, with no separators and in this fixed order, package name, channel,
        // product id, timestamp, version and secret key; the server must rebuild it the same way,
        // so changing the order or a part breaks the check.
        String plain = packageName
                + channel
                + productId
                + timeStamp
                + version
                + SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");

        // Only this digest is sent; the secret key itself never goes into the Bundle.
        String sign = MD5Util.getMd5(plain);

        Bundle bundle = new Bundle();
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("gameId", productId);
        bundle.putString("packageName", packageName);
        bundle.putString("packageVersion", version);
        bundle.putString("sign", sign);
        RequestEntity requestEntity = new RequestEntity(bundle);
        NetCallback netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, "getGameVersionUpdateStatus callbackSuccess result:" + (result == null ? "null" : result.toString()));
                // A null result triggers no callback at all.
                if (result != null) {
                    int resultCode = result.optInt("result", 0);
                    String msg = result.optString("msg");
                    // Only result 1 counts as success and passes its data object, which may be
                    // null; a missing result field reads as 0 and becomes onFailure with code 0.
                    if (resultCode == 1) {
                        JSONObject data = result.optJSONObject("data");
                        callback.onSuccess(1, data);
                    } else {
                        callback.onFailure(0, msg);
                    }
                }

            }

            @Override
            public void callbackError(String errorMsg) {
                LogHelper.e(TAG, "getGameVersionUpdateStatus callbackError:" + errorMsg);
                // Transport errors are reported with the fixed code 10001.
                callback.onError(10001, errorMsg);
            }
        };
        DoRequestUtil.getInstance().doPostRequest(activity, updateUrl, requestEntity, netCallback);
    }

    private static void handleCallbackSuccess(Activity activity, JSONObject data, String title, String message, String confirmText) {
        if (data != null) {
            // A missing UPDATE reads as 0, so no dialog is shown.
            int needUpdate = data.optInt("UPDATE");
            if (needUpdate == 1) {
                String serverVersion = data.optString("VERSION");
                String url = data.optString("DOWNLOAD_URL");
                int currVersionCode = Integer.parseInt(PackageUtil.getVersionCode(activity.getApplicationContext()));

                // Stays 0 when VERSION is missing or not an integer, e.g. 1.2.0; both version
                // codes are only logged, and the dialog depends on UPDATE and DOWNLOAD_URL alone.
                int updateVersionCode = 0;
                try {
                    updateVersionCode = Integer.parseInt(serverVersion);
                } catch (Exception e) {

                }
                LogHelper.i(TAG, "getGameVersionUpdateStatus url=" + url);
                LogHelper.i(TAG, "getGameVersionUpdateStatus currVersionCode=" + currVersionCode);
                LogHelper.i(TAG, "getGameVersionUpdateStatus serverVersion=" + serverVersion);
                LogHelper.i(TAG, "getGameVersionUpdateStatus updateVersionCode=" + updateVersionCode);
                LogHelper.i(TAG, "getGameVersionUpdateStatus needUpdate=" + needUpdate);
                if (StringVerifyUtil.isNotEmpty(url)) {
                    showUpdateDialog(activity, title, message, confirmText, url);
                }

            }
        }
    }


    /**
     * 更新前弹框确认
     */
    private static void showUpdateDialog(final Activity activity, final String title, final String message, final String confirmText, final String url) {
        // Skips the dialog when CommonUtils judges the activity not valid, as the reply can arrive
        // after it has closed.
        if (CommonUtils.isValidActivity(activity)) {
            MaterialDialog materialDialog = new MaterialDialog(activity);
            materialDialog.setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(confirmText, new View.OnClickListener() {
                        @Override
                        public void onClick (View v){
                            goUpdate(activity, url);
                        }
                    })
                    .show();
        }
    }

    /**
     * 进入更新操作
     */
    private static void goUpdate(Activity activity, String url) {
        // Lets the system open the URL in whatever app handles ACTION_VIEW for it.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);
    }
}
