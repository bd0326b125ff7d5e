/*
 * Contract for sending purchase analytics events. Every overload carries the same event type,
 * error code, message and platform. They differ only in the purchase payload: a PurchaseInfo, a
 * plain string map of report parameters, or StorePurchaseData.
 */
package com.lanrato.riversdk.core.purchase.utils;

import android.content.Context;

import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchasePlatformInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.Map;

public interface PurchaseAnalyzeHandler {

    void report(Context context, int eventType, int errorCode, String msg,
                PurchasePlatformInfo.Platform platform, PurchaseInfo purchaseInfo);

    void report(Context context, int eventType, int errorCode, String msg,
                PurchasePlatformInfo.Platform platform, Map<String, String> reportParams);

    void report(Context context, int eventType, int errorCode, String msg,
                PurchasePlatformInfo.Platform platform, StorePurchaseData purchaseData);
}
