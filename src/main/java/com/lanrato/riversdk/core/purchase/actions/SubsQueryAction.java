/*
 * Runs the subscription lookup step of a purchase action chain: it asks the chain's purchase
 * handler for the details of the chain's product and turns the asynchronous answer into the next
 * chain step. A successful answer is cached through PurchaseDao and passed on. A failure or error
 * is reported as event 10012 and retried once by stepping the chain back; after that it is served
 * from the cached details if any exist. A cancel is reported and sent straight to the purchase
 * listener. The retry counter lives on the action instance, so every run of the same object shares
 * it.
 */
package com.lanrato.riversdk.core.purchase.actions;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.utils.AnalyzeUtils;
import com.lanrato.riversdk.core.purchase.utils.PurchaseDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class SubsQueryAction extends PurchaseNameAction<Object> {
    public static final String TAG = "SubsQueryAction";
    /**
     * Counts the retries already made. At 0 the next failure triggers a retry; any other value
     * sends failures to the cache fallback. Nothing in this class resets it.
     */
    protected AtomicInteger mQueryRetryTimes = new AtomicInteger(0);

    public SubsQueryAction(String actionName) {
        super(actionName);
    }

    @Override
    public void run(Chain chain, Object input) {
        final ActionChain actionChain = (ActionChain) chain;
        // The callbacks call weakReference.get() and use the result directly, so the activity must
        // still be reachable when any of them runs.
        actionChain.purchaseHandler.querySubscriptionInventory(actionChain.weakReference.get(), actionChain.purchaseInfo.getProductId(), new PurchaseListener<PurchaseProductDetails>() {
            @Override
            public void onSuccess(PurchaseProductDetails productDetails) {
                handleQuerySuccess(actionChain, productDetails);
            }

            @Override
            public void onFailure(int code, String message) {
                String errorMsg = message + " retryTimes=" + mQueryRetryTimes.get();
                LogHelper.w(TAG, "querySubsInventory onFailure[" + actionChain.purchaseInfo.getProductId() + "] statusCode = " + code + " errorMsg = " + errorMsg);
                // The report gets the raw message; errorMsg, with its retry count, only goes to
                // the log.
                AnalyzeUtils.report(actionChain.weakReference.get().getApplicationContext(), 10012, code, message,
                        actionChain.purchaseAction.getPlatform(), actionChain.purchaseInfo);
                handleQueryFailure(actionChain, code, message);
            }

            @Override
            public void onError(int code, String message, Map<String, Object> extraInfo) {
                String errorMsg = message + " retryTimes=" + mQueryRetryTimes.get();
                LogHelper.w(TAG, "querySubsInventory onError[" + actionChain.purchaseInfo.getProductId() + "] statusCode = " + code + " errorMsg = " + errorMsg);
                AnalyzeUtils.report(actionChain.weakReference.get().getApplicationContext(), 10012, code, message,
                        actionChain.purchaseAction.getPlatform(), actionChain.purchaseInfo);
                handleQueryFailure(actionChain, code, message);
            }

            @Override
            public void onCancel() {
                // A cancel is not retried and skips the cache fallback; the listener is told
                // directly.
                AnalyzeUtils.report(actionChain.weakReference.get().getApplicationContext(), 10012, -1, "cancel",
                        actionChain.purchaseAction.getPlatform(), actionChain.purchaseInfo);
                actionChain.purchaseListener.onCancel();
            }
        });
    }

    protected void handleQueryFailure(ActionChain actionChain, int errorCode, String message) {
        // Example: the first failure sees 0, bumps the counter to 1 and re-enters the chain one
        // index back with null input. A second failure sees 1 and takes the else branch.
        if (mQueryRetryTimes.get() == 0) {
            mQueryRetryTimes.getAndIncrement();
            actionChain.proceed(null, actionChain.index - 1);
        } else {
            PurchaseProductDetails productDetails = PurchaseDao.getProductDetails(actionChain.weakReference.get().getApplicationContext(), actionChain.purchaseInfo.getProductId());
            if (productDetails != null) {
                // The fallback hands the next step a one-element List, while the success path
                // hands it a single PurchaseProductDetails, so the next step can receive either
                // shape.
                List<PurchaseProductDetails> productDetailsList = new ArrayList<>();
                productDetailsList.add(productDetails);
                actionChain.proceed(productDetailsList);
            } else {
                String errorMsg = "[ code = " + errorCode + " ] " + message;
                LogHelper.w(TAG, "querySubsInventory onError msg = " + errorMsg);
                actionChain.purchaseListener.onFailure(errorCode, message);
            }
        }
    }

    private void handleQuerySuccess(ActionChain actionChain, PurchaseProductDetails productDetails) {
        // A success callback with no details ends the chain as a failure with code 10012; it is
        // neither retried nor served from cache.
        if (productDetails == null) {
            LogHelper.w(TAG, "query subs inventory error! productDetails is null");
            actionChain.purchaseListener.onFailure(10012, "query subs inventory error! productDetails is null");
            return;
        }

        // Caching here is what lets a later failed query fall back to these details.
        PurchaseDao.saveProductDetails(actionChain.weakReference.get().getApplicationContext(), actionChain.purchaseInfo.getProductId(), productDetails);
        actionChain.proceed(productDetails);
    }
}
