/*
 * Implements the IAPBase channel interface for the "ujoy" channel, where only purchasing does any
 * work. Setup registers the class under CHANNEL. Purchase parses a JSON order description, passes
 * its fields to RiverSDKApi.sqSDKInAppPurchase, and routes the SDK result back into IAPBase as
 * OnPurchase or OnPurchaseFailed. The other interface methods are empty. Purchase depends on
 * AppDelegater having a RiverSDKApi and on Unity's current activity, and it returns after only a
 * debug log when either is null.
 */
package com.welmelin.fci.ujoy;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.welmelin.fci.AppDelegater;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.unity3d.player.UnityPlayer;

import iap.iapbase.IAPBase;
import iap.iapbase.IAPInterface;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IAPUjoy implements IAPInterface
{
    public static final String CHANNEL = "ujoy";

    /**
     * Passes the class object, not an instance, to IAPBase under the key CHANNEL.
     */
    public static void Setup()
    {
        IAPBase.Instance().Register(CHANNEL, IAPUjoy.class);
    }

    @Override
    public void Init()
    {
    }

    @Override
    public void Uninit()
    {

    }

    @Override
    public void SetUserInfo(String playerInfo)
    {

    }

    @Override
    public void GetInfo(String productcodes)
    {
    }

    @Override
    public void RequestRemoteProduct(String productcodes)
    {
    }

    /**
     * Despite its name, productcode must be a JSON object. All seven keys read below are required:
     * getString throws on a missing key, the outer catch only prints the stack trace, and IAPBase
     * then gets neither a success nor a failure callback.
     */
    @Override
    public void Purchase(String productcode) {
        Activity activity = UnityPlayer.currentActivity;
        RiverSDKApi riverSDKApi = AppDelegater.getRiverSDKApi();
        if (riverSDKApi == null || activity == null) {
            Log.d("UJOY", "purchase null-check return :riverSDKApi=" + riverSDKApi + " activity=" + activity);
            return;
        }
        /*
        values
        roleId: 角色Id
        roleName: 角色名
        roleLevel: 角色等级
        serverId: 服务器Id
        productId: 商品Id
        cpOrderId: CP游戏内部订单号
        remark: 订单备注描述
        */

        try {
            JSONObject jsonRole = new JSONObject(productcode);
            riverSDKApi.sqSDKInAppPurchase(activity,
                    jsonRole.getString("roleId"),
                    jsonRole.getString("roleName"),
                    jsonRole.getString("roleLevel"),
                    jsonRole.getString("serverId"),
                    jsonRole.getString("productId"),
                    jsonRole.getString("cpOrderId"),
                    jsonRole.getString("remark"),
                    new SDKCallback() {
                @Override
                public void onResult(final int code, Map<String, String> data) {
                    Log.d("UJOY", "KOR IAP onResult (" + code + "):" + data.toString());

                    // Copies every entry of the SDK result map, so IAPBase receives all of the
                    // SDK's fields plus the status fields added below.
                    JSONObject resultSub = new JSONObject(data);
                    IAPBase iapBase = IAPBase.Instance();

                    try {
                        // Stored as a string, so SDK code 1 arrives as "1".
                        resultSub.put("ujoyStatusCode", String.valueOf(code));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Only code 1 counts as success; any other code, for example 0 or -1, is
                    // reported as a failure. The SDK's "msg" value is copied to "reason", and
                    // because org.json's put with a null value removes the key, "reason" is absent
                    // when the map has no "msg".
                    if (1 == code) {
                        iapBase.OnPurchase(resultSub.toString());
                    } else {
                        try {
                            resultSub.put("reason", data.get("msg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        iapBase.OnPurchaseFailed(resultSub.toString());
                    }

                 }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnActivityResult(int requestCode, int resultCode, Intent data)
    {

    }

    @Override
    public void Refresh()
    {

    }

    @Override
    public void Finish(String finishinfo)
    {

    }
}
