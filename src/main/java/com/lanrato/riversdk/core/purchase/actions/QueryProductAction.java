/*
 * Queries the store for the chain's product and passes the product details to the next step.
 * Failure and error are both reported under 10001 and share handleQueryFailure. That method
 * retries once by rewinding the chain, then falls back to details cached by PurchaseDao, and only
 * then fails. A successful query saves the details before proceeding, which makes the fallback
 * possible on a later failure. Cancel ends the flow through the listener.
 */
package com.lanrato.riversdk.core.purchase.actions;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.utils.AnalyzeUtils;
import com.lanrato.riversdk.core.purchase.utils.PurchaseDao;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 查询商品 productId
 */
public class QueryProductAction extends PurchaseNameAction<Object> {
    public static final String TAG = "QueryAction";
    /**
     * Counts retries for the life of this action instance. It is only ever incremented, so once it
     * reaches 1, later failures on the same instance go straight to the fallback.
     */
    protected AtomicInteger mQueryRetryTimes = new AtomicInteger(0);

    public QueryProductAction(String name){
        super(name);
    }
    @Override
    public void run(Chain chain, Object input) {
        final ActionChain realChain = (ActionChain) chain;
        // The input is not used; the product id comes from the chain's purchase info.
        realChain.purchaseHandler.queryInventory(realChain.weakReference.get(), realChain.purchaseInfo.getProductId(), new PurchaseListener<PurchaseProductDetails>() {
            @Override
            public void onFailure(int resultCode, String errorMsg) {
                // The retry count is added only to the logged message; the report and
                // handleQueryFailure get the raw errorMsg.
                String msg = errorMsg + " retryTimes=" + mQueryRetryTimes.get();
                LogHelper.w(TAG, "queryInventory onFailure[" + realChain.purchaseInfo.getProductId() +"] statusCode = " + resultCode + " errorMsg = " + msg );

                //上报分析
                AnalyzeUtils.report(realChain.weakReference.get().getApplicationContext(), 10001, resultCode
                        ,  errorMsg, realChain.purchaseAction.getPlatform(), realChain.purchaseInfo);

                handleQueryFailure(realChain, resultCode, errorMsg);
            }

            @Override
            public void onError(int resultCode, String errorMsg, Map<String, Object> extra) {
                String msg = errorMsg + " retryTimes=" + mQueryRetryTimes.get();
                LogHelper.w(TAG, "queryInventory onError[" + realChain.purchaseInfo.getProductId() +"] statusCode = " + resultCode + " errorMsg = " + msg);

                //上报分析
                AnalyzeUtils.report(realChain.weakReference.get().getApplicationContext(), 10001, resultCode
                        ,  errorMsg, realChain.purchaseAction.getPlatform(), realChain.purchaseInfo);

                handleQueryFailure(realChain, resultCode, errorMsg);
            }

            @Override
            public void onCancel() {
                AnalyzeUtils.report(realChain.weakReference.get().getApplicationContext(), 10001, -1
                        ,  "cancel", realChain.purchaseAction.getPlatform(), realChain.purchaseInfo);
                realChain.purchaseListener.onCancel();
            }

            @Override
            public void onSuccess(PurchaseProductDetails productDetails) {
                handleQuerySuccess(realChain, productDetails);
            }
        });
    }

    /**
     * 处理查询Product的失败返回
     */
    protected void handleQueryFailure(ActionChain chain, int errorCode, String errorMsg){
        // On the first failure the count goes from 0 to 1 and the chain runs again from index - 1.
        // A second failure sees 1 and takes the cache fallback.
        if (mQueryRetryTimes.get() == 0){
            // 如果第一次失败了，那么重试一次
            mQueryRetryTimes.getAndIncrement();
            //从index-1 重新执行当前的Action
            chain.proceed(null, chain.index - 1);
        }else {
            // 重试后仍失败时，如果有缓存的ProductDetails，则使用缓存继续
            PurchaseProductDetails productDetails = PurchaseDao.getProductDetails(chain.weakReference.get().getApplicationContext(), chain.purchaseInfo.getProductId());
            // Cached details let the purchase go on even though the store query failed twice.
            if (productDetails != null){
                chain.proceed(productDetails);
            }else {
                // The code-prefixed text is only logged; the listener receives the plain message
                // with the store's code.
                String errorExtra = "[ code = " + errorCode + " ] " + errorMsg;
                LogHelper.w(TAG, "queryInventory onError msg = " + errorExtra);
                chain.purchaseListener.onFailure(errorCode, errorMsg);
            }
        }
    }

    /**
     * 处理查询Product的成功返回
     */
    protected void handleQuerySuccess(ActionChain chain, PurchaseProductDetails productDetails){
        // A null success result is treated as failure 10001 and is neither cached nor passed on.
        if (productDetails == null){
            String errorMsg = "query inventory error! productDetails is null";
            LogHelper.w(TAG, errorMsg);
            chain.purchaseListener.onFailure(10001, errorMsg);
        }else {
            //缓存
            PurchaseDao.saveProductDetails(chain.weakReference.get().getApplicationContext(), chain.purchaseInfo.getProductId(), productDetails);
            // Because the details are saved under the product id first, a later failed query for
            // the same product can recover them.
            chain.proceed(productDetails);
        }
    }
}
