/*
 * Starts an in-app purchase screen. It checks the inputs, picks the store from metadata and writes
 * that store's keys into the shared static PurchasePlatformInfo config. It then launches
 * GooglePlayV3Activity with the platform, view class path and purchase info as extras. It also
 * saves the purchase fields through PurchaseDao, and delivers error results as a code plus an
 * optional "msg" entry, either at once or when a webview is dismissed.
 */
package com.lanrato.riversdk.core.purchase.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.purchase.activity.GooglePlayV3Activity;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchasePlatformInfo;

import java.util.HashMap;
import java.util.Map;

public class PurchaseManager {

    public static final String TAG = "PurchaseManager";

    public static void openPurchase(final Activity activity, final String viewClassPath, final PurchaseInfo purchaseInfo) {

        // An empty path or a null purchase info only logs and returns, so the caller's flow gets
        // no result or callback at all.
        if (StringVerifyUtil.isEmpty(viewClassPath)) {
            LogHelper.e(TAG, "viewClassPath is empty!!!!");
            return;
        }

        if (purchaseInfo == null) {
            LogHelper.e(TAG, "purchaseInfo is null!!!!");
            return;
        }

        // Only the exact, case-sensitive value "oneStore" selects One Store; any other value,
        // including null, falls through to Google Play.
        String store = SDKInformation.getInstance().getMetaDataBundle().getStringData("RiverSDK.Store");
        // 设置不同平台对应的appId和appKey
        PurchasePlatformInfo.Platform platform = PurchasePlatformInfo.Platform.GOOGLEPLAY;
        if ("oneStore".equals(store)) {
            String appkey = SDKInformation.getInstance().getSdkConfigMap().getStringData("ONESTORE_API_KEY");
            // This overwrites the process-wide One Store entry in PurchasePlatformInfo.configs, so
            // later readers see these values until they are set again.
            PurchasePlatformInfo.setOneStore(SDKInformation.getInstance().getSdkConfigMap()
                    .getStringData("ONESTORE_APPID"), appkey);
            platform = PurchasePlatformInfo.Platform.ONESTORE;
        } else {
            String appKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("GOOGLE_API_KEY");

            PurchasePlatformInfo.setGooglePlay(appKey);
            platform = PurchasePlatformInfo.Platform.GOOGLEPLAY;

        }

        PurchasePlatformInfo.Platform activityPlatform = platform;
        // If the activity is not valid, the platform keys have already been written but nothing is
        // launched and no error is reported.
        if (CommonUtils.isValidActivity(activity)) {
            Intent intent = new Intent(activity, GooglePlayV3Activity.class);
            // These extra keys must match the ones PurchasePresenter.startPurchase reads back from
            // its bundle ("PURCHASE_PLATFORM", "PURCHASEINFO").
            intent.putExtra("PURCHASE_PLATFORM", activityPlatform);
            intent.putExtra("IVIEW_CLASS_PATH", viewClassPath);
            intent.putExtra("PURCHASEINFO", purchaseInfo);
            activity.startActivity(intent);
        }
    }

    /**
     * purchaseInfo and activity must be non-null, because the getters and getApplicationContext
     * are called on them directly; the purchase type is stored as an int and the other fields as
     * strings under PREF_ keys.
     */
    public static void savePurchaseInfo(Activity activity, PurchaseInfo purchaseInfo) {

        PurchaseDao purchaseDao = new PurchaseDao();
        Bundle bundle = new Bundle();
        bundle.putString("PREF_PRODUCTID", purchaseInfo.getProductId());
        bundle.putString("PREF_SERVER_CODE", purchaseInfo.getServerId());
        bundle.putString("PREF_ROLE_ID", purchaseInfo.getRoleId());
        bundle.putString("PREF_ROLE_NAME", purchaseInfo.getRoleName());
        bundle.putString("PREF_ROLE_LEVEL", purchaseInfo.getRoleLevel());
        bundle.putString("PREF_CP_ORDERID", purchaseInfo.getCpOrderId());
        bundle.putString("PREF_REMARK", purchaseInfo.getRemark());
        bundle.putInt("PREF_PURCHASE_TYPE", purchaseInfo.getPurchaseType());
        purchaseDao.setBundle(activity.getApplicationContext(), bundle);
    }

    /**
     * Defers the error result: code and msg are captured now and sent through errorCallback only
     * when the registered WEBVIEW view reports dismissal; showing the view does nothing.
     */
    protected static void setWebviewCallback(int code, String msg, SDKCallback callback) {

        ShowViewCallback showViewCallback = new ShowViewCallback() {

            @Override
            public void onViewDismiss() {
                errorCallback(code, msg, callback);
            }

            @Override
            public void onViewShow() {

            }
        };
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, showViewCallback);
    }

    /**
     * A null callback makes this a no-op. An empty msg leaves the map without "msg", so
     * errorCallback(-1, "", cb) calls cb.onResult(-1, {}).
     */
    protected static void errorCallback(int code, String msg, SDKCallback callback) {
        if (callback != null) {
            Map<String, String> datas = new HashMap<>();

            if (StringVerifyUtil.isNotEmpty(msg)) {
                datas.put("msg", msg);
            }

            callback.onResult(code, datas);
        }
    }
}
