package com.lanrato.riversdk.core.purchase;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.DeliverInfo;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.Map;

/**
 * The SDK server's part of a purchase, supplied by the channel's presenter: create the order before
 * the store is asked, deliver the paid purchase after it, and give the delivery request (with its
 * "url") so an unfinished delivery can be resupplied later.
 */
public interface ServerAction {

    void getSDKOrderId(Activity context, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails,
                       PurchaseListener<OrderInfo> listener);

    void deliver(Activity context, PurchaseInfo purchaseInfo, StorePurchaseData storePurchaseData,
                 PurchaseListener<DeliverInfo> listener);

    Map<String, String> getDeliverParams(Context context, StorePurchaseData storePurchaseData);
}
