/*
 * Launches the store's in-app purchase flow for the OrderInfo handed over by the previous step of
 * an action chain. A null order ends the flow with failure 10004 before the store is called. The
 * store handler's callbacks are mapped back onto the chain. Failure, cancel and error are reported
 * to analytics under event code 10004, together with the chain's platform and purchase info, and
 * then forwarded to the chain's purchase listener. Success wraps the one purchase in a list and
 * passes it on with proceed.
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
 * 拉起购买
 */
public class InAppPurchaseAction extends PurchaseNameAction<OrderInfo> {
    public static final String TAG = "InAppPurchaseAction";
    public InAppPurchaseAction(String name){
        super(name);
    }
    @Override
    public void run(final Chain chain, OrderInfo orderInfo) {
        final ActionChain realChain = (ActionChain) chain;

        if (orderInfo == null) {
            String errorMsg = "launchPurchaseFlow error! orderId is null!";
            LogHelper.e(TAG, errorMsg);

            // Returning without calling proceed stops the chain here, so no later step runs for
            // this purchase.
            realChain.purchaseListener.onFailure(10004, errorMsg);
            return;
        }

        realChain.purchaseHandler.launchPurchaseFlow(realChain.weakReference.get(), orderInfo, new PurchaseListener<StorePurchaseData>() {
            @Override
            public void onFailure(int statusCode, String errorMsg) {
                LogHelper.w(TAG, "purchase onFailure[" + realChain.purchaseInfo.getProductId() +"] statusCode = " + statusCode + " errorMsg = " + errorMsg);

                // The store's own status code is reported as the detail, while 10004 marks which
                // step failed.
                AnalyzeUtils.report(realChain.weakReference.get().getApplicationContext(), 10004,
                        statusCode, errorMsg, realChain.purchaseAction.getPlatform(), realChain.purchaseInfo);
                realChain.purchaseListener.onFailure(statusCode, errorMsg);
            }

            @Override
            public void onCancel() {
                LogHelper.w(TAG, "purchase onCancel!!");

                // Cancel has no store status, so it is reported with status -1 and the text cancel
                // in place of a code and message.
                AnalyzeUtils.report(realChain.weakReference.get().getApplicationContext(), 10004,
                        -1, "cancel", realChain.purchaseAction.getPlatform(), realChain.purchaseInfo);

                realChain.purchaseListener.onCancel();
            }

            @Override
            public void onError(int statusCode, String errorMsg, Map<String, Object> extra) {
                LogHelper.w(TAG, "purchase onError[" + realChain.purchaseInfo.getProductId() +"] statusCode = " + statusCode + " errorMsg = " + errorMsg);

                AnalyzeUtils.report(realChain.weakReference.get().getApplicationContext(), 10004,
                        statusCode, errorMsg, realChain.purchaseAction.getPlatform(), realChain.purchaseInfo);

                // The extra map from the handler is passed through to the listener unchanged.
                realChain.purchaseListener.onError(statusCode, errorMsg, extra);
            }

            @Override
            public void onSuccess(StorePurchaseData purchaseData) {
                // The single purchase is wrapped in a list so that later steps take one purchase
                // or several through the same List<StorePurchaseData> input.
                List<StorePurchaseData> purchases = new ArrayList<StorePurchaseData>();
                purchases.add(purchaseData);
                realChain.proceed(purchases);
            }
        });
    }
}
