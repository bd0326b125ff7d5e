package com.lanrato.riversdk.core.purchase.utils;

import android.content.Context;

import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchasePlatformInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.Map;

/**
 * AnalyzeUtils loads its implementation by class name. The overloads differ only in how the
 * purchase is described, and AnalyzeUtils calls only the PurchaseInfo and StorePurchaseData forms.
 */
public interface PurchaseAnalyzeHandler {

    void report(Context context, int actype, int state, String productId,
                PurchasePlatformInfo.Platform payType, PurchaseInfo purchaseInfo);

    void report(Context context, int actype, int state, String productId,
                PurchasePlatformInfo.Platform payType, Map<String, String> map);

    void report(Context context, int actype, int state, String productId,
                PurchasePlatformInfo.Platform payType, StorePurchaseData purchaseData);
}
