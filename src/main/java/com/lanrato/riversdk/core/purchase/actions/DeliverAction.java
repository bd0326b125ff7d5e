/*
 * Asks the server to deliver each purchase in the list and turns the server answers into the final
 * result of the flow. All delivery requests are started inside the loop; copyList shrinks by one
 * before each request, and a callback acts on its outcome only when copyList is empty at the time
 * it runs. Server errors collect the purchase in deliverFailDataList and pass that list on through
 * the chain, while success, failure and cancel go straight to the purchase listener.
 */
package com.lanrato.riversdk.core.purchase.actions;

import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.DeliverInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.utils.AnalyzeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 发货动作.
 */
public class DeliverAction extends PurchaseNameAction<List<StorePurchaseData>> {

    public static final String TAG = "DeliverAction";

    public DeliverAction(String name) {
        super(name);
    }

    @Override
    public void run(Chain chain, final List<StorePurchaseData> storePurchaseDataList) {
        final ActionChain actionChain = (ActionChain) chain;

        // A null or empty list ends the flow here with an unknown error 10004; an empty list from
        // the consume step leads here.
        if (null == storePurchaseDataList || storePurchaseDataList.size() == 0) {
            String showMessage = "deliver error! the originalPurchase is empty!";
            LogHelper.e(TAG, showMessage);
            unKnownErrorCallback(10004, actionChain.purchaseListener);
            return;
        }

        /* 保存发货出错的商品，交给链中的下一步处理 */
        final List<StorePurchaseData> deliverFailDataList = new ArrayList<>();

        // 尚未发起发货的商品，为空时表示已处理到最后一笔
        List<StorePurchaseData> copyList = new ArrayList<>();
        // A copy, so removing from copyList leaves the passed-in list intact; for three purchases
        // it holds 2, 1 and then 0 items as the three requests are sent.
        copyList.addAll(storePurchaseDataList);

        // The bound is the size of the original list, so every purchase gets exactly one request
        // even though copyList shrinks.
        for(int i =0; i < storePurchaseDataList.size(); i++){
            final StorePurchaseData purchaseData = copyList.remove(0);

            actionChain.serverAction.deliver(actionChain.weakReference.get(),
                    actionChain.purchaseInfo,
                    purchaseData,
                    new PurchaseListener<DeliverInfo>() {
                        @Override
                        public void onFailure(int statusCode, String errorMsg) {
                            String showMessage = "devliver onFailure[" + purchaseData.toString()
                                    + "] statusCode = " + statusCode + " errorMsg = " + errorMsg;
                            LogHelper.w(TAG, showMessage);

                            // Reported to analytics with code 10006 and the purchase itself rather
                            // than the purchase info.
                            AnalyzeUtils.report(actionChain.weakReference.get().getApplicationContext(),
                                    10006, statusCode, errorMsg,
                                    actionChain.purchaseAction.getPlatform(), purchaseData);

                            if (copyList.size() == 0) {
                                actionChain.purchaseListener.onFailure(statusCode, errorMsg);
                            }
                        }

                        @Override
                        public void onCancel() {
                            AnalyzeUtils.report(actionChain.weakReference.get().getApplicationContext(),
                                    10006, -1, "cancel",
                                    actionChain.purchaseAction.getPlatform(), purchaseData);

                            if (copyList.size() == 0) {
                                actionChain.purchaseListener.onCancel();
                            }
                        }

                        @Override
                        public void onError(int statusCode, String errorMsg, Map<String, Object> map) {
                            String showMessage = "devliver onError[" + purchaseData.toString()
                                    + "] statusCode = " + statusCode + " errorMsg = " + errorMsg;
                            LogHelper.e(TAG, showMessage);

                            AnalyzeUtils.report(actionChain.weakReference.get().getApplicationContext(),
                                    10006, statusCode, errorMsg,
                                    actionChain.purchaseAction.getPlatform(), purchaseData);

                            // When passed on, the failed list reaches the next step or, with no
                            // after-actions, the chain end, which hands it to netErrorCallback.
                            deliverFailDataList.add(purchaseData);

                            if (copyList.size() == 0) {
                                actionChain.proceed(deliverFailDataList);
                            }
                        }

                        @Override
                        public void onSuccess(DeliverInfo deliverInfo) {
                            // 发货成功，回调商品id
                            if (copyList.size() == 0) {
                                // Only the productId from the answer that arrives once copyList is
                                // empty reaches the listener.
                                Bundle bundle = new Bundle();
                                bundle.putString("productId", deliverInfo.getProductId());

                                actionChain.purchaseListener.onSuccess(bundle);
                            }
                        }
                    });
        }
    }
}
