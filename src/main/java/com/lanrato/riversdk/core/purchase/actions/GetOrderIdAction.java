/*
 * Requests an SDK order id from the server for the product found by the query step and hands the
 * resulting OrderInfo to the purchase step. Any outcome other than success is reported to
 * analytics with code 10003 and ends the flow through the purchase listener, passing on the
 * server's status and message where there is one.
 */
package com.lanrato.riversdk.core.purchase.actions;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.utils.AnalyzeUtils;

import java.util.Map;

/**
 * 获取订单id.
 */
public class GetOrderIdAction extends PurchaseNameAction<PurchaseProductDetails> {

    public static final String TAG = "GetOrderIdAction";

    public GetOrderIdAction(String name) {
        super(name);
    }

    /***
     * 获取订单id
     *
     * @param chain
     * @param productDetails 本次内购的商品属性数据
     */
    @Override
    public void run(Chain chain, final PurchaseProductDetails productDetails) {
        final ActionChain actionChain = (ActionChain) chain;

        // A null product details value stops the flow at once with status 10003 and is not
        // reported to analytics.
        if (null == productDetails) {
            String showMessage = "getSDKOrderId request store server error！the productDetails is null!";
            LogHelper.w(TAG, showMessage);
            actionChain.purchaseListener.onFailure(10003,
                    "request store server error！the productDetails is null!");
            return;
        }

        // 向服务器请求订单号
        actionChain.serverAction.getSDKOrderId(actionChain.weakReference.get(),
                actionChain.purchaseInfo,
                productDetails,
                new PurchaseListener<OrderInfo>() {
                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        String showMessage = "getSDKOrderId onFailure[" + productDetails.toString()
                                + "] statusCode = " + statusCode + " errorMsg = " + errorMsg;
                        LogHelper.w(TAG, showMessage);

                        // Reported under the purchase info rather than the product details.
                        AnalyzeUtils.report(actionChain.weakReference.get().getApplicationContext(),
                                10003, statusCode, errorMsg,
                                actionChain.purchaseAction.getPlatform(), actionChain.purchaseInfo);

                        actionChain.purchaseListener.onFailure(statusCode, errorMsg);
                    }

                    @Override
                    public void onCancel() {
                        // 取消时直接结束整个支付流程
                        AnalyzeUtils.report(actionChain.weakReference.get().getApplicationContext(),
                                10003, -1, "cancel",
                                actionChain.purchaseAction.getPlatform(), actionChain.purchaseInfo);

                        actionChain.purchaseListener.onCancel();
                    }

                    @Override
                    public void onError(int statusCode, String errorMsg, Map<String, Object> map) {
                        AnalyzeUtils.report(actionChain.weakReference.get().getApplicationContext(),
                                10003, statusCode, errorMsg,
                                actionChain.purchaseAction.getPlatform(), actionChain.purchaseInfo);

                        // The server's extra map is forwarded unchanged to the listener's onError.
                        actionChain.purchaseListener.onError(statusCode, errorMsg, map);
                    }

                    @Override
                    public void onSuccess(OrderInfo orderInfo) {
                        // OrderInfo becomes the data of the next step, the in-app or subscription
                        // purchase.
                        actionChain.proceed(orderInfo);
                    }
                });
    }
}
