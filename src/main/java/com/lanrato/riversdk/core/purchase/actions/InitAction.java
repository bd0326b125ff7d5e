/*
 * Initializes the store-side purchase handler with the platform config given as this step's input,
 * and is the entry step of a purchase chain. A null config fails with 10000 before the handler is
 * touched. If init fails, errors or is cancelled, the outcome is reported to analytics under 10000
 * and forwarded to the chain's listener. On success the Integer result from the handler becomes
 * the input of the next step.
 */
package com.lanrato.riversdk.core.purchase.actions;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.PurchasePlatformInfo;
import com.lanrato.riversdk.core.purchase.utils.AnalyzeUtils;

import java.util.Map;

/**
 * 初始化 商店相关的Config
 */
public class InitAction extends PurchaseNameAction<PurchasePlatformInfo.PlatformConfig> {
    public static final String TAG = "InitAction";
    public InitAction(String name){
        super(name);
    }

    @Override
    public void run(final Chain chain, PurchasePlatformInfo.PlatformConfig platformConfig) {
        // The config is logged before the null check, so a missing config still shows up in the
        // log as null.
        LogHelper.i(TAG, "PlatformConfig : " + (platformConfig == null ? "null" : platformConfig.toString()));
        final ActionChain realChain = (ActionChain) chain;
        if (platformConfig == null) {
            String errorMsg = "can't not start purchase! the params is null!";
            LogHelper.w(TAG, errorMsg);

            // 10000 is the code this step uses both for its own failures and for its analytics
            // reports. Returning without proceeding ends the chain.
            realChain.purchaseListener.onFailure(10000, errorMsg);
            return;
        }

        realChain.purchaseHandler.init(realChain.weakReference.get(), platformConfig, new PurchaseListener<Integer>() {
            @Override
            public void onFailure(int statusCode, String errorMsg) {
                LogHelper.w(TAG, "init onFailure statusCode = " + statusCode + " errorMsg = " + errorMsg);
                //上报分析
                AnalyzeUtils.report(realChain.weakReference.get().getApplicationContext(), 10000, statusCode
                        , errorMsg, realChain.purchaseAction.getPlatform(), realChain.purchaseInfo);
                // The handler's status code and message reach the listener as they are; 10000
                // appears only in the report.
                realChain.purchaseListener.onFailure(statusCode, errorMsg);
            }

            @Override
            public void onError(int statusCode, String errorMsg, Map<String, Object> extra) {
                LogHelper.w(TAG, "init onError statusCode = " + statusCode + " errorMsg = " + errorMsg);
                //上报分析
                AnalyzeUtils.report(realChain.weakReference.get().getApplicationContext(), 10000, statusCode
                        , errorMsg, realChain.purchaseAction.getPlatform(), realChain.purchaseInfo);
                realChain.purchaseListener.onError(statusCode, errorMsg, extra);
            }

            @Override
            public void onCancel() {
                // Unlike the failure and error paths, cancel is reported without a log line, with
                // status -1 and the text cancel.
                AnalyzeUtils.report(realChain.weakReference.get().getApplicationContext(), 10000, -1
                        , "cancel", realChain.purchaseAction.getPlatform(), realChain.purchaseInfo);
                realChain.purchaseListener.onCancel();
            }

            @Override
            public void onSuccess(Integer result) {
                // Whatever Integer the handler returns is passed on unchanged as the next step's
                // input.
                realChain.proceed(result);
            }
        });
    }
}
