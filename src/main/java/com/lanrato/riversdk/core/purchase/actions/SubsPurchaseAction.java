/*
 * Subscription counterpart of the in-app purchase step: it launches the store's subscription
 * purchase flow for the OrderInfo from the previous step. A null order fails with 10012 without
 * calling the store. Failure, cancel and error are reported to analytics under 10012 and forwarded
 * to the listener. Success wraps the purchase in a one-element list for the next step.
 */
package com.lanrato.riversdk.core.purchase.actions;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.utils.AnalyzeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 拉起订阅购买
 */
public class SubsPurchaseAction extends PurchaseNameAction<OrderInfo> {
    public static final String TAG = "SubsPurchaseAction";
    public SubsPurchaseAction(String name){
        super(name);
    }

    @Override
    public void run(Chain chain, OrderInfo orderInfo) {
        final ActionChain realChain = (ActionChain) chain;
        if (orderInfo == null) {
            String errorMsg = "launchSubscriptionPurchaseFlow error! orderId is null!";
            LogHelper.e(TAG, errorMsg);

            // Returning without proceeding ends the chain here.
            realChain.purchaseListener.onFailure(10012, errorMsg);
            return;
        }

        realChain.purchaseHandler.launchSubscriptionPurchaseFlow(realChain.weakReference.get(), orderInfo, new PurchaseListener<StorePurchaseData>() {
            @Override
            public void onFailure(int statusCode, String errorMsg) {
                // The product id in the log comes from the chain's purchase info, not from the
                // order.
                LogHelper.w(TAG, "subsPurchase onFailure[" + realChain.purchaseInfo.getProductId() +"] statusCode = " + statusCode + " errorMsg = " + errorMsg);

                AnalyzeUtils.report(realChain.weakReference.get().getApplicationContext(), 10012,
                        statusCode, errorMsg, realChain.purchaseAction.getPlatform(), realChain.purchaseInfo);
                realChain.purchaseListener.onFailure(statusCode, errorMsg);
            }

            @Override
            public void onCancel() {
                // Cancel is reported with status -1 and the text cancel, and unlike the failure
                // and error paths it is not logged.
                AnalyzeUtils.report(realChain.weakReference.get().getApplicationContext(), 10012,
                        -1, "cancel", realChain.purchaseAction.getPlatform(), realChain.purchaseInfo);
                realChain.purchaseListener.onCancel();
            }

            @Override
            public void onError(int statusCode, String errorMsg, Map<String, Object> extra) {
                LogHelper.w(TAG, "subsPurchase onError[" + realChain.purchaseInfo.getProductId() +"] statusCode = " + statusCode + " errorMsg = " + errorMsg);

                AnalyzeUtils.report(realChain.weakReference.get().getApplicationContext(), 10012,
                        statusCode, errorMsg, realChain.purchaseAction.getPlatform(), realChain.purchaseInfo);
                // The handler's extra map reaches the listener unchanged.
                realChain.purchaseListener.onError(statusCode, errorMsg, extra);
            }

            @Override
            public void onSuccess(StorePurchaseData purchaseData) {
                // This is the same one-element list shape that the in-app purchase step produces,
                // so later steps take subscription and one-time purchases the same way.
                List<StorePurchaseData> purchases = new ArrayList<StorePurchaseData>();
                purchases.add(purchaseData);
                realChain.proceed(purchases);
            }

        });
    }
}
