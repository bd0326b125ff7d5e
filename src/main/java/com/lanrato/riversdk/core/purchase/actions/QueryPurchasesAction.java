/*
 * Checks the store for existing purchases of the chain's product before a new purchase starts. If
 * any are found, the chain jumps to the step named ConsumeAction and passes that list. If none are
 * found, or the query fails or errors, the input from the previous step is passed on unchanged, so
 * a query problem does not block the purchase. Only cancel stops the flow.
 */
package com.lanrato.riversdk.core.purchase.actions;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.List;
import java.util.Map;

/**
 * 查询购买的商品
 */
public class QueryPurchasesAction extends PurchaseNameAction<Object> {
    public static final String TAG = "QueryPurchasesAction";
    public QueryPurchasesAction(String name){
        super(name);
    }
    @Override
    public void run(final Chain chain, final Object productDetails) {
        final ActionChain realChain = (ActionChain) chain;
        realChain.purchaseHandler.queryPurchases(realChain.weakReference.get(), realChain.purchaseInfo.getProductId(), new PurchaseListener<List<StorePurchaseData>>() {
            @Override
            public void onFailure(int resultCode, String errorMsg) {
                LogHelper.e(TAG, "queryPurchase error = " + errorMsg);
                // The failure is logged, but it is not reported or forwarded; the flow goes on
                // with the previous step's data.
                chain.proceed(productDetails);
            }

            @Override
            public void onCancel() {
                realChain.purchaseListener.onCancel();
            }

            @Override
            public void onError(int resultCode, String errorMsg, Map<String, Object> extra) {
                LogHelper.e(TAG, "queryPurchase error = " + errorMsg);
                // Error is handled exactly like failure, and the extra map is ignored.
                chain.proceed(productDetails);
            }

            @Override
            public void onSuccess(List<StorePurchaseData> purchaseList) {
                handleQueryPurchaseSuccess(realChain, purchaseList, productDetails);
            }
        });
    }

    /**
     * 处理查询订单成功
     */
    private void handleQueryPurchaseSuccess(ActionChain chain, List<StorePurchaseData> purchaseList, Object productDetails){
        //有未完成的订单时 跳到ConsumeAction 先消耗
        if (purchaseList != null && purchaseList.size() > 0) {
            // The jump target is found by the step name ConsumeAction rather than a fixed index,
            // and the found purchases become that step's input.
            chain.proceed(purchaseList, chain.nameOfActionIndex("ConsumeAction"));
        }else {
            chain.proceed(productDetails);
        }
    }
}
