package com.lanrato.riversdk.core.purchase.dao;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.lanrato.riversdk.common.log.LogHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends login and purchase error reports to AppsFlyer as in-app events. The event name is the
 * kind of error plus the caller's key (e.g. "login_error_facebook", "purchase_error_googleplay"),
 * and the report's JSON text goes under "info".
 */
public class AFSDKHelper {
    public static final String TAG = "AFSDKHelper";

    public static void reportLoginErrorInfo(Context context, String eventKey, String info) {
        trackError(context, "login_error_" + eventKey, info);
    }

    public static void reportPurchaseErrorInfo(Context context, String eventKey, String info) {
        trackError(context, "purchase_error_" + eventKey, info);
    }

    private static void trackError(Context context, String eventName, String info) {
        LogHelper.i(TAG, "trackError eventName=" + eventName + " info=" + info);
        Map<String, Object> values = new HashMap<>();
        values.put("info", info);
        AppsFlyerLib.getInstance().trackEvent(context, eventName, values);
    }
}
