/*
 * Turns store purchases into resupply requests, one for each purchase in the input list, and
 * passes that list to the next step. For each purchase, the server action builds delivery
 * parameters. Its url entry becomes the request address, and the remaining entries stay as
 * parameters. A null or empty list ends the flow through the shared network-error failure 10009.
 */
package com.lanrato.riversdk.core.purchase.actions;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.resupply.model.ResupplyPurchaseInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 根据购买数据生成补单信息
 */
public class NewPrepareResupplyAction extends PurchaseNameAction<List<StorePurchaseData>> {
    public static final String TAG = "NewPrepareResupplyAction";
    public NewPrepareResupplyAction(String name){
        super(name);
    }

    @Override
    public void run(Chain chain, List<StorePurchaseData> purchases) {
        final ActionChain realChain = (ActionChain) chain;

        if (purchases == null || purchases.size() == 0){
            LogHelper.e(TAG, "the purchases is empty!");
            // An empty list has nothing to deliver, so the listener gets the network-error failure
            // instead of the chain going on with no requests.
            netErrorCallback(realChain.weakReference.get().getApplicationContext(), realChain.purchaseListener);
            return;
        }
        //创建一个列表存放 需要补单的Purchase
        List<ResupplyPurchaseInfo> resupplyPurchaseInfos = new ArrayList<>();
        //生成交付/补单 请求参数
        for( StorePurchaseData purchase : purchases){
            Map<String, String> deliverPrams = realChain.serverAction.getDeliverParams(realChain.weakReference.get().getApplicationContext(), purchase);
            // remove both reads the url and takes it out of the map, so the parameters kept in
            // ResupplyPurchaseInfo do not contain it.
            String deliverUrl = deliverPrams.remove("url");

            //根据现在的时间和 developerPayload 生成md5值
            String extras = purchase.getDeveloperPayload();
            // The hash input is the current time in milliseconds followed by the payload, as in
            // 12345 and abc giving 12345abc. A null payload is concatenated as the text null.
            String md5 = MD5Util.getMd5(CommonUtils.getSystemTimeMillis() + extras);

            ResupplyPurchaseInfo resupplyPurchaseInfo = new ResupplyPurchaseInfo(deliverUrl, md5, deliverPrams);
            resupplyPurchaseInfos.add(resupplyPurchaseInfo);
        }

        // The output list has the same order and size as the purchases list.
        realChain.proceed(resupplyPurchaseInfos);
    }
}
