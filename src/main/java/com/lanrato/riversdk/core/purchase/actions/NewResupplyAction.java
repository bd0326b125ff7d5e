/*
 * Last delivery step: it takes the list of resupply requests and settles the purchase outcome.
 * With more than one request, each is written to a local file through ResupplyManager, and the
 * listener gets a single failure 10001 with the localized network-error text. With exactly one
 * request, ResupplyManager shows a resupply dialog, and that dialog's callbacks decide between
 * success and failure. A null or empty list fails with 10009. The optional ContactServiceAction
 * given to the constructor is called when the dialog reports the contact-service choice.
 */
package com.lanrato.riversdk.core.purchase.actions;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.purchase.dao.PurchaseAnalyzeHandlerImpl;
import com.lanrato.riversdk.core.purchase.model.PurchasePlatformInfo;
import com.lanrato.riversdk.core.resupply.callback.OnContactServiceAction;
import com.lanrato.riversdk.core.resupply.manager.ResupplyManager;
import com.lanrato.riversdk.core.resupply.model.ResupplyPurchaseInfo;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 补单：多条订单时只缓存到本地，单条订单时弹出补单对话框处理
 */
public class NewResupplyAction extends PurchaseNameAction<List<ResupplyPurchaseInfo>> {
    public static final String TAG = "NewResupplyAction";

    public NewResupplyAction(String name, ContactServiceAction contactServiceAction){
        super(name);
        this.contactServiceAction = contactServiceAction;
    }

    /**
     * May be null; doResupply checks it before calling it.
     */
    private ContactServiceAction contactServiceAction;
    /**
     * Host hook that receives the current activity when the dialog's contact-service callback
     * fires.
     */
    public interface ContactServiceAction{
        void contactCS(Activity activity);
    }

    @Override
    public void run(Chain chain, List<ResupplyPurchaseInfo> resupplyPurchaseInfos) {
        final ActionChain realChain = (ActionChain) chain;

        if (resupplyPurchaseInfos == null || resupplyPurchaseInfos.size() == 0){
            LogHelper.w(TAG, "the resupplyPurchaseInfos is empty!");
            netErrorCallback(realChain.weakReference.get().getApplicationContext(), realChain.purchaseListener);
            return;
        }
        LogHelper.w(TAG, "resupplyPurchaseInfos size = " + resupplyPurchaseInfos.size());

        //1.当请求多条需要补单的订单时， 只缓存
        if (resupplyPurchaseInfos.size() > 1) {
            for (int i = 0; i < resupplyPurchaseInfos.size(); i++) {
                ResupplyPurchaseInfo info = resupplyPurchaseInfos.get(i);
                //缓存到本地
                ResupplyManager.getInstance().writePurchaseInfoInFile(realChain.weakReference.get().getApplicationContext(), info);
                // The failure is sent only after the last item has been written, so the listener
                // is called once. With three requests, the file writes run for i = 0, 1 and 2, and
                // onFailure fires at i == 2.
                if (i == resupplyPurchaseInfos.size() - 1) {
                    String errorMsg = realChain.weakReference.get().getString(ResourceUtils.getStringId(realChain.weakReference.get(), "r1_network_error"));
                    realChain.purchaseListener.onFailure(10001, errorMsg);
                }
            }
        } else {
            //2.当请求的订单条数为一条时 执行补单
            doResupply(realChain, resupplyPurchaseInfos.get(0));
        }
    }

    /**
     * 执行补单流程
     */
    public synchronized void doResupply(final ActionChain realChain, final ResupplyPurchaseInfo resupplyPurchaseData){
        ResupplyManager.getInstance().showPurchaseResupplyDialog(realChain.weakReference.get(), resupplyPurchaseData, new OnContactServiceAction<JSONObject>() {
            @Override
            public void onContactService() {
                if (contactServiceAction != null) {
                    contactServiceAction.contactCS(realChain.weakReference.get());
                }
                // After the host hook runs, contact service still ends the purchase as failure
                // 10001.
                onResupplyFailure(null);
            }

            @Override
            public void onResupplySuccess(JSONObject resultObj) {
                // Both success paths hand the listener this empty Bundle.
                Bundle bundle = new Bundle();
                if (resultObj != null && resultObj instanceof JSONObject) {
                    // optInt gives 0 when result is missing, so a response without result is
                    // handled as a failure carrying its msg text.
                    int result = resultObj.optInt("result");
                    String errorMsg = resultObj.optString("msg");
                    if(result == 1){
                        realChain.purchaseListener.onSuccess(bundle);
                    }else{
                        onResupplyFailure(errorMsg);
                    }
                } else {
                    // A null result object counts as success.
                    realChain.purchaseListener.onSuccess(bundle);
                }
            }

            @Override
            public void onResupplyFailure(String msg) {
                // A null or empty message falls back to the localized r1_network_error string;
                // contact service and cancel depend on this because they pass null.
                if(StringVerifyUtil.isEmpty(msg)){
                    msg = realChain.weakReference.get().getString(ResourceUtils.getStringId(realChain.weakReference.get(), "r1_network_error"));
                }
                //上报分析
                report(realChain.weakReference.get().getApplicationContext(), msg, realChain.purchaseAction.getPlatform(), resupplyPurchaseData.getPurchaseRequestEntity());
                realChain.purchaseListener.onFailure(10001, msg);
            }

            @Override
            public void onResupplyCancel() {
                onResupplyFailure(null);
            }
        });
    }

    /**
     * Sends a resupply failure to analytics with 10013 as both the result code and the status
     * code, attaching the request parameters of the resupply request.
     */
    private void report(Context context, String errorMsg, PurchasePlatformInfo.Platform platform, Map<String, String> params) {
        PurchaseAnalyzeHandlerImpl purchaseAnalyzeHandler = new PurchaseAnalyzeHandlerImpl();
        int resultCode = 10013;
        purchaseAnalyzeHandler.report(context, resultCode, 10013, errorMsg, platform, params);
    }
}
