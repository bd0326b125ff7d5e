/*
 * Blocks subscription flows when the store does not support them. If the purchase handler reports
 * no subscription support, the localized message is reported under 10011 and sent to the listener
 * as failure 10011. Otherwise the input passes through unchanged.
 */
package com.lanrato.riversdk.core.purchase.actions;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.purchase.utils.AnalyzeUtils;

/**
 * 检查商店是否支持订阅
 */
public class SubsInitAction extends PurchaseNameAction<Object> {
    public static final String TAG = "SubsInitAction";
    public SubsInitAction(String name){
        super(name);
    }

    @Override
    public void run(Chain chain, Object input) {
        ActionChain realChain = (ActionChain) chain;

        // The check is synchronous; no store callback is involved.
        if (!realChain.purchaseHandler.isSubscriptionsSupported()){
            String errorMsg = realChain.weakReference.get().getString(ResourceUtils.getStringId(realChain.weakReference.get(), "r1_gp_subscriptions_are_not_available"));
            AnalyzeUtils.report(realChain.weakReference.get().getApplicationContext(), 10011
                    , 10011, errorMsg, realChain.purchaseAction.getPlatform(), realChain.purchaseInfo);
            realChain.purchaseListener.onFailure(10011, errorMsg);
        }else {
            realChain.proceed(input);
        }
    }
}
