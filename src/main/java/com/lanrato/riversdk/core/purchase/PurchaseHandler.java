package com.lanrato.riversdk.core.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchasePlatformInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * One store's side of the purchase flow, in store-neutral types. RiverPurchaseHandler loads each
 * implementation by class name with its no-arg constructor.
 */
public abstract class PurchaseHandler {

    public abstract void init(Activity activity, PurchasePlatformInfo.PlatformConfig platformConfig,
                              PurchaseListener<Integer> purchaseListener);

    /** Purchases the player owns and that are still to be consumed, for the given product. */
    public abstract void queryPurchases(Activity activity, String itemType, PurchaseListener<List<StorePurchaseData>> listener);

    public abstract void queryInventory(Activity activity, String itemType, PurchaseListener<PurchaseProductDetails> listener);

    public abstract void launchPurchaseFlow(Activity activity, OrderInfo orderInfo, PurchaseListener<StorePurchaseData> purchaseListener);

    /**
     * Answers a map with "CONSUME_SUCCESS_LIST" (List of StorePurchaseData) and "CONSUME_FAIL_MAP"
     * (StorePurchaseData to PurchaseResult).
     */
    public abstract void consumeAsync(Activity activity, List<StorePurchaseData> purchasesToConsumeList,
                                      PurchaseListener<Map<String, Object>> listener);

    public abstract void getSkuDetails(Activity activity, List<String> productList, PurchaseListener<JSONObject> listener);

    public abstract boolean isSubscriptionsSupported();

    public abstract void querySubscriptionInventory(Activity activity, String productId, PurchaseListener<PurchaseProductDetails> listener);

    public abstract void launchSubscriptionPurchaseFlow(Activity activity, OrderInfo orderInfo, PurchaseListener<StorePurchaseData> purchaseListener);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public abstract void dispose(Context context);
}
