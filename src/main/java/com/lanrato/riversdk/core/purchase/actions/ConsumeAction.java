/*
 * Consumes the one-time purchases handed on by the buy step through the platform handler, then
 * passes the same purchase list to the next step, which is delivery in the one-time chain.
 * Consumption failures are reported with code 10005 and logged, but they do not stop delivery;
 * only a cancel ends the flow, through the purchase listener. Per-purchase consume failures
 * returned inside a successful result are written to the log entry by entry.
 */
package com.lanrato.riversdk.core.purchase.actions;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.utils.AnalyzeUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 消耗行为处理类.
 * <p>
 * 仅适用一次性商品
 */
public class ConsumeAction extends PurchaseNameAction<List<StorePurchaseData>> {

    public static final String TAG = "ConsumeAction";

    public ConsumeAction(String name) {
        super(name);
    }

    /***
     * 商品消耗（仅适用一次性商品）
     *
     * @param chain
     * @param storePurchaseDataList 待消耗的购买数据
     */
    @Override
    public void run(Chain chain, final List<StorePurchaseData> storePurchaseDataList) {
        final ActionChain actionChain = (ActionChain) chain;

        // With a null or empty list the step is skipped and the same value is passed on;
        // DeliverAction then ends the flow with an unknown error 10004.
        if (null == storePurchaseDataList || storePurchaseDataList.size() == 0) {
            String showMessage = "comsumeAsyn error! the purchases is empty!";
            LogHelper.w(TAG, showMessage);

            actionChain.proceed(storePurchaseDataList);

            return;
        }

        // The handler receives the activity from the chain's weak reference together with every
        // purchase in the list.
        actionChain.purchaseHandler.consumeAsync(actionChain.weakReference.get(),
                storePurchaseDataList, new PurchaseListener<Map<String, Object>>() {
                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        String showMessage = "comsumeAsyn error! code=" + statusCode
                                + " errorMsg=" + errorMsg;
                        LogHelper.w(TAG, showMessage);

                        // Reported to analytics, and the flow still continues, so goods are
                        // delivered even when consumption failed.
                        AnalyzeUtils.report(actionChain.weakReference.get().getApplicationContext(),
                                10005, statusCode, errorMsg,
                                actionChain.purchaseAction.getPlatform(), actionChain.purchaseInfo);

                        actionChain.proceed(storePurchaseDataList);
                    }

                    @Override
                    public void onSuccess(Map<String, Object> map) {
                        // A null map still proceeds; otherwise the CONSUME_FAIL_MAP entries are
                        // logged, and in both cases the full original list, not only the consumed
                        // items, is passed to delivery.
                        if (null != map) {
                            List<StorePurchaseData> consumeSuccessDataList = (List<StorePurchaseData>) map.get("CONSUME_SUCCESS_LIST");
                            Map<StorePurchaseData, PurchaseResult> consumeFailDataMap = (Map<StorePurchaseData, PurchaseResult>) map.get("CONSUME_FAIL_MAP");
                            // 记录消耗失败的数据
                            handleConsumeFailed(consumeFailDataMap);
                        }
                        // 启动发货流程
                        actionChain.proceed(storePurchaseDataList);
                    }

                    @Override
                    public void onError(int statusCode, String errorMsg, Map<String, Object> map) {
                        String showMessage = "comsumeAsyn error! code=" + statusCode
                                + " errorMsg=" + errorMsg;
                        LogHelper.w(TAG, showMessage);

                        // Handled like onFailure; the extra map from the handler is not read.
                        AnalyzeUtils.report(actionChain.weakReference.get().getApplicationContext(),
                                10005, statusCode, errorMsg,
                                actionChain.purchaseAction.getPlatform(), actionChain.purchaseInfo);

                        actionChain.proceed(storePurchaseDataList);
                    }

                    @Override
                    public void onCancel() {
                        String showMessage = "comsumeAsyn cancel!";
                        LogHelper.w(TAG, showMessage);

                        // Cancel is the one outcome that does not proceed: it is reported with
                        // status -1 and ends the flow through the purchase listener's onCancel.
                        AnalyzeUtils.report(actionChain.weakReference.get().getApplicationContext(),
                                10005, -1, "cancel",
                                actionChain.purchaseAction.getPlatform(), actionChain.purchaseInfo);

                        actionChain.purchaseListener.onCancel();
                    }
                });
    }

    /**
     * Logs each failed purchase with its result between start and end markers, printing null for a
     * missing key or value; a null or empty map logs nothing.
     */
    private void handleConsumeFailed(Map<StorePurchaseData, PurchaseResult> consumeFaildMap) {
        if (null != consumeFaildMap && consumeFaildMap.size() > 0) {
            Set<Map.Entry<StorePurchaseData, PurchaseResult>> set = consumeFaildMap.entrySet();
            Iterator<Map.Entry<StorePurchaseData, PurchaseResult>> iterator = set.iterator();
            LogHelper.w(TAG, "consume Faild data start!");
            while (iterator.hasNext()) {
                Map.Entry<StorePurchaseData, PurchaseResult> item = iterator.next();
                StorePurchaseData consumeFaildData = item.getKey();
                PurchaseResult consumeFaildResult = item.getValue();
                LogHelper.w(TAG, "----------");
                LogHelper.w(TAG, "StorePurchaseData = " + ((null == consumeFaildData) ? "null" : consumeFaildData.toString()));
                LogHelper.w(TAG, "purchaseResult = " + ((null == consumeFaildResult) ? "null" : consumeFaildResult.toString()));
            }
            LogHelper.w(TAG, "consume Faild data end!");
        }
    }
}
