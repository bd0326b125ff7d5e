/*
 * Turns purchase failures into error reports sent to two places: a Firebase node written through
 * DBHelper and a JSON payload passed to AFSDKHelper. The three public report overloads first map
 * the platform enum to a string key. They then build a Bundle of purchase, user and game fields
 * from a PurchaseInfo or StorePurchaseData, or take a ready map. All of them end in one private
 * step that stamps the message and fans out. Platforms other than GOOGLEPLAY and ONESTORE produce
 * no report. reportFirstPurchase separately logs a purchase event to Facebook once per stored
 * first-purchase flag.
 */
package com.lanrato.riversdk.core.purchase.dao;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchasePlatformInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.utils.PurchaseAnalyzeHandler;
import com.lanrato.riversdk.functions.facebook.FacebookWrapper;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseAnalyzeHandlerImpl implements PurchaseAnalyzeHandler {
    private static final String TAG = "PurchaseAnalyzeHandlerImpl";

    public static final String GOOGLE_PLAY = "googleplay";
    public static final String ONESTORE = "onestore";

    /**
     * Holds the first-purchase flag in the purchase preferences store.
     */
    private PurchaseDao purchaseDao = null;

    public PurchaseAnalyzeHandlerImpl() {
        purchaseDao = new PurchaseDao();
    }

    public void reportFirstPurchase(Context context){
        // The flag defaults to true, so the first call with nothing stored sees true.
        boolean isFirstPurchase = purchaseDao != null ? purchaseDao.getFirstPurchase(context) : false;
        if(isFirstPurchase){
            if (purchaseDao != null) {
                // Clearing the flag first means the event is logged at most once until the flag is
                // set back to true.
                purchaseDao.setFirstPurchase(context, false);
            }

            SDKInformation.getInstance().getSdkConfigMap().getStringData("ADWORDS_APP_ID");
            SDKInformation.getInstance().getSdkConfigMap().getStringData("ADWORDS_PURCHASE_LABEL");

            FacebookWrapper.getInstance().logPurchaseEvent(context);
        }
    }

    @Override
    public void report(Context context, int eventType, int errorCode, String msg, PurchasePlatformInfo.Platform platform, PurchaseInfo purchaseInfo) {
        // Any other platform value, including null, falls through both checks and nothing is
        // reported.
        if(platform == PurchasePlatformInfo.Platform.GOOGLEPLAY) {
            report(context, eventType, msg, GOOGLE_PLAY, purchaseInfo);
        } else if(platform == PurchasePlatformInfo.Platform.ONESTORE) {
            report(context, eventType, msg, ONESTORE, purchaseInfo);
        }
    }

    @Override
    public void report(Context context, int eventType, int errorCode, String msg, PurchasePlatformInfo.Platform platform, StorePurchaseData storePurchaseData) {
        if(platform == PurchasePlatformInfo.Platform.GOOGLEPLAY) {
            report(context, eventType, msg, GOOGLE_PLAY, storePurchaseData);
        } else if(platform == PurchasePlatformInfo.Platform.ONESTORE) {
            report(context, eventType, msg, ONESTORE, storePurchaseData);
        }
    }

    @Override
    public void report(Context context, int eventType, int errorCode, String msg, PurchasePlatformInfo.Platform platform, Map<String, String> reportParams) {
        if(platform == PurchasePlatformInfo.Platform.GOOGLEPLAY) {
            report(context, eventType, msg, GOOGLE_PLAY, reportParams);
        } else if(platform == PurchasePlatformInfo.Platform.ONESTORE) {
            report(context, eventType, msg, ONESTORE, reportParams);
        }
    }

    private void report(Context context, int eventType, String msg, String platform, PurchaseInfo purchaseInfo) {
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");

        Bundle bundle = new Bundle();
        // With a null purchaseInfo only the account and game fields are sent.
        if (purchaseInfo != null) {
            bundle.putString("productId", purchaseInfo.getProductId());
            bundle.putString("serverId", purchaseInfo.getServerId());
            bundle.putString("roleId", purchaseInfo.getRoleId());
            bundle.putString("roleName", purchaseInfo.getRoleName());
            bundle.putString("roleLevel", purchaseInfo.getRoleLevel());
            bundle.putString("cpOrderId", purchaseInfo.getCpOrderId());
            bundle.putString("remark", purchaseInfo.getRemark());
            bundle.putString("serverId", purchaseInfo.getServerId());
        }
        bundle.putString("loginAccount", loginAccount);
        bundle.putString("gameId", gameId);
        bundle.putString("gameCode", gameCode);

        // The finished Bundle is wrapped in a RequestEntity and goes through the same final step
        // as a caller-supplied map.
        report(context, eventType, msg, platform, new RequestEntity(bundle));
    }

    private void report(Context context, int eventType, String msg, String platform, StorePurchaseData storePurchaseData) {
        String userId = UserInformation.getInstance().getUserId();
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");

        Bundle bundle = new Bundle();
        if (storePurchaseData != null) {
            bundle.putString("productId", storePurchaseData.getProductId());
            // Only this builder sets purchaseData, which the final step copies into the JSON
            // payload when present.
            bundle.putString("purchaseData", storePurchaseData.getOriginPurchaseData());
            bundle.putString("dataSignature", storePurchaseData.getSignature());
            // The developer payload is reported under the orderId name.
            bundle.putString("orderId", storePurchaseData.getDeveloperPayload());
        }
        bundle.putString("loginAccount", loginAccount);
        bundle.putString("userId", userId);
        bundle.putString("gameId", gameId);
        bundle.putString("gameCode", gameCode);

        report(context, eventType, msg, platform, new RequestEntity(bundle));
    }

    private void report(Context context, int eventType, String msg, String platform, Map<String, String> reportParam) {
        LogHelper.i(TAG, "report eventKey=" + platform + " flag=" + eventType + " msg=" + msg);
        // A null map ends the report after logging; neither Firebase nor AFSDKHelper is called.
        if(reportParam == null) {
            LogHelper.w(TAG, "report eventKey=" + platform + " flag=" + eventType + " reportMap is null！");
            return;
        }

        String userId = UserInformation.getInstance().getUserId();
        // Example: event 10012 for user u1 at millisecond 5000 gives key 10012-u1-5000. The
        // timestamp keeps repeated failures from overwriting each other unless they fall in the
        // same millisecond.
        String key = eventType + "-" + userId + "-" + CommonUtils.getSystemTimeMillis();
        String errMsg = eventType + " fail msg=" + msg;
        // This writes into the caller's map, so the stored record and any later use of that map
        // see the msg entry.
        reportParam.put("msg", errMsg);
        
        DBHelper.getInstance().saveData(context, key, reportParam);

        JSONObject jsonObject =new JSONObject();
        try {
            jsonObject.put("msg", errMsg);
            jsonObject.put("errorCode", eventType);
            jsonObject.put("userId", userId);
            // Absent keys yield null, and JSONObject.put with a null value stores nothing. Fields
            // such as packageName, which none of the builders above set, are therefore left out of
            // the payload.
            jsonObject.put("gameId", reportParam.get("gameId"));
            jsonObject.put("gameCode", reportParam.get("gameCode"));
            jsonObject.put("packageName", reportParam.get("packageName"));
            jsonObject.put("loginAccount", reportParam.get("loginAccount"));
            if (reportParam.containsKey("purchaseData")) {
                jsonObject.put("purchaseData", reportParam.get("purchaseData"));
            }
        } catch (JSONException e) {
            // On a JSONException the partly filled object is still sent below.
            e.printStackTrace();
        }
        // The platform string is also what the log lines above call the event key.
        AFSDKHelper.reportPurchaseErrorInfo(context, platform, jsonObject.toString());
    }

}
