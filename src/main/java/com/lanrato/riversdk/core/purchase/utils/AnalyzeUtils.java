/*
 * Forwards purchase analytics events to a PurchaseAnalyzeHandler that is created by reflection
 * from a fixed class name. When that class cannot be obtained, each report call is silently
 * dropped. Both report overloads go through getHandler, which stores the handler in a static field
 * after the first successful lookup.
 */
package com.lanrato.riversdk.core.purchase.utils;

import android.content.Context;

import com.lanrato.riversdk.common.utils.ReflectUtil;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchasePlatformInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

public class AnalyzeUtils {

    private static final String HANDLER_CLASS_PATH = "com.lanrato.riversdk.core.purchase.dao.PurchaseAnalyzeHandlerImpl";
    private static PurchaseAnalyzeHandler handler;

    public static void report(Context context, int eventType, int errorCode, String msg,
                              PurchasePlatformInfo.Platform platform, PurchaseInfo purchaseInfo) {
        if (getHandler() != null) {
            getHandler().report(context, eventType, errorCode, msg, platform, purchaseInfo);
        }
    }

    public static void report(Context context, int eventType, int errorCode, String msg,
                              PurchasePlatformInfo.Platform platform, StorePurchaseData purchaseData) {
        if (getHandler() != null) {
            getHandler().report(context, eventType, errorCode, msg, platform, purchaseData);
        }
    }

    /**
     * While ReflectUtil.getObject keeps returning null, the lookup is retried on every call. Once
     * a handler is found, it is reused for all later reports.
     */
    private static PurchaseAnalyzeHandler getHandler() {
        if (handler == null) {
            Object obj = ReflectUtil.getObject(HANDLER_CLASS_PATH);
            if (obj != null) {
                handler = (PurchaseAnalyzeHandler) obj;
            }
        }
        return handler;
    }

}
