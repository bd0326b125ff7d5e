/*
 * Sends three signed POST requests: one reports the chosen game server and role, one queries
 * payment status, and one requests game verification. Each method reads the game code, product id
 * and secret key from the SDK config map. It signs with an MD5 over a method-specific
 * concatenation that includes a millisecond timestamp, and packs the fields into a Bundle wrapped
 * in a RequestEntity. A NetCallback adapter turns the JSON reply into calls on the caller's
 * ResultCallback. Transport errors always reach onError with code 10001.
 */
package com.lanrato.riversdk.global.utils;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.global.constant.GlobalUrlConstant;

import org.json.JSONObject;

public class BusinessCallUtil {

    public static final String TAG = "BusinessCallUtil";

    /**
     * The login account and user id are read from UserInformation when the call is made, and they
     * go into both the signature and the request body.
     */
    public static void reportServerCodeAndRoleInfo(final Activity activity, final String serverCode, final String roleId, final String roleName, final ResultCallback<JSONObject> callback) {
        LogHelper.i(TAG, "reportServerCode serverCode=" + serverCode + " roleId=" + roleId + " roleName=" + roleName);

        final String loginName = UserInformation.getInstance().getLoginAccount();
        final String userId = UserInformation.getInstance().getUserId();
        final String timeStamp = CommonUtils.getSystemTimeMillis();
        final String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        final String productId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        final String signKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        // The hash order is login name, user id, game code, timestamp, then secret key; the key
        // enters only the hash and is never put in the bundle, and reordering the concatenation
        // changes the signature.
        final String sign = MD5Util.getMd5(loginName + userId + gameCode + timeStamp + signKey);
        final NetCallback<JSONObject> callbackImpl = new NetCallback<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject object) {
                LogHelper.w(TAG, "reportServerCodeAndRoleInfo callbackSuccess result:" + (object == null ? "null" : object.toString()));
                if (object != null) {
                    int result = object.optInt("result");
                    String msg = object.optString("msg");
                    // Only result 1 counts as success. A reply {"result":1,"data":{...}} calls
                    // onSuccess(1, data), and data is null if the reply has none; a reply without
                    // result reads as 0 through optInt and ends in onFailure(0, msg).
                    if (result == 1) {
                        LogHelper.i(TAG, "reportServerCodeAndRoleInfo Enter Server Success!");
                        JSONObject data = object.optJSONObject("data");
                        callback.onSuccess(1, data);
                    } else {
                        LogHelper.i(TAG, "reportServerCodeAndRoleInfo fail msg = " + msg);
                        callback.onFailure(0, msg);
                    }
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "reportServerCodeAndRoleInfo error :" + msg);
                callback.onError(10001, msg);
            }
        };

        Bundle bundle = new Bundle();
        bundle.putString("gameId", productId);
        bundle.putString("gameCode", gameCode);
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("sign", sign);
        bundle.putString("gameServerId", serverCode);
        bundle.putString("loginName", loginName);
        bundle.putString("uid", userId);
        bundle.putString("roleId", roleId);
        bundle.putString("roleName", roleName);

        RequestEntity params = new RequestEntity(bundle);
        // Posts to the passport host's add_server path, using the doPostRequest overload without
        // the boolean flag that the other two methods pass.
        String url = GlobalUrlConstant.getPassportHost() + "add_server";
        DoRequestUtil.getInstance().doPostRequest(activity, url, params, callbackImpl);
    }

    /**
     * 获取再充提示的一些参数
     *
     * @param activity
     * @param serverId
     * @param productId
     * @param roleId
     * @param roleName
     * @param roleLevel
     * @param callback
     */
    public static void doGetThirdPaymentStatus(Activity activity, String serverId, String productId, String roleId, String roleName, String roleLevel, ResultCallback<JSONObject> callback) {
        LogHelper.i(TAG, "doGetThirdPaymentStatus serverId = " + serverId + " productId = " + productId + " roleId = " + roleId + " roleName = " + roleName + " roleLevel:" + roleLevel);
        String timeStamp = CommonUtils.getSystemTimeMillis();
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String signKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        String deviceType = SDKInformation.getInstance().getDeviceType();
        String loginName = UserInformation.getInstance().getLoginAccount();
        // Here the secret key comes first, followed by game id, server id, role level, device
        // type, network type, product id and timestamp. Device and network type are signed but not
        // sent, while roleId, roleName, gameCode and loginAccount are sent but not signed.
        String sign = MD5Util.getMd5(signKey + gameId + serverId + roleLevel + deviceType + SDKInformation.getInstance().getNetType() + productId + timeStamp);
        Bundle bundle = new Bundle();
        bundle.putString("gameId", gameId);
        bundle.putString("serverId", serverId);
        bundle.putString("roleLevel", roleLevel);

        bundle.putString("gameCode", gameCode);
        bundle.putString("timeStamp", timeStamp
        );
        bundle.putString("roleId", roleId);
        bundle.putString("roleName", roleName);
        bundle.putString("productId", productId);
        // The account travels under the key loginAccount here, whereas reportServerCodeAndRoleInfo
        // sends it as loginName.
        bundle.putString("loginAccount", loginName);
        bundle.putString("sign", sign);

        RequestEntity params = new RequestEntity(bundle);
        final NetCallback<JSONObject> callbackImpl = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject object) {
                LogHelper.w(TAG, "doGetThirdPaymentStatus callbackSuccess result:" + (object == null ? "null" : object.toString()));
                if (object != null) {
                    int result = object.optInt("result");
                    String msg = object.optString("msg");
                    // data is read before the branch, but only the success path uses it.
                    JSONObject data = object.optJSONObject("data");
                    if (result == 1) {
                        callback.onSuccess(1, data);
                    } else {
                        callback.onFailure(0, msg);
                    }
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "doGetThirdPaymentStatus error :" + msg);
                callback.onError(10001, msg);
            }
        };
        // Unlike the other two requests, this one goes to the store host, and it passes false as
        // the doPostRequest flag.
        String url = GlobalUrlConstant.getStoreHost() + "isMobileOpen2";
        DoRequestUtil.getInstance().doPostRequest(activity, url, params, false, callbackImpl);
    }


    /**
     * 请求游戏验证
     *
     * @param activity
     * @param callback
     */
    public static void requestServerGameVerify(Activity activity, final ResultCallback<JSONObject> callback) {
        LogHelper.i(TAG, "requestServerGameVerify");
        String timeStamp = CommonUtils.getSystemTimeMillis();
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String signKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        // The simplest signature of the three, covering only the game id, the timestamp and the
        // secret key.
        String sign = MD5Util.getMd5(gameId + timeStamp + signKey);
        Bundle bundle = new Bundle();
        bundle.putString("gameId", gameId);
        bundle.putString("gameCode", gameCode);
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("sign", sign);

        RequestEntity params = new RequestEntity(bundle);
        final NetCallback<JSONObject> callbackImpl = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject object) {
                LogHelper.w(TAG, "requestServerGameVerify callbackSuccess result:" + (object == null ? "null" : object.toString()));

                if (object != null) {
                    int result = object.optInt("result");
                    String msg = object.optString("msg");
                    JSONObject data = object.optJSONObject("data");
                    // Any reply other than result 1 with a data object, including result 1 with no
                    // data, goes to onFailure(0, msg).
                    if (result == 1 && data != null) {

                        String version = data.optString("version");

                    } else {
                        callback.onFailure(0, msg);
                    }
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "requestServerGameVerify error :" + msg);
                callback.onError(10001, msg);
            }
        };

        String url = GlobalUrlConstant.getPassportHost() + "game_verify";
        DoRequestUtil.getInstance().doPostRequest(activity, url, params, true, callbackImpl);
    }
}
