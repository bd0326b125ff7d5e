package com.lanrato.riversdk.core.purchase;

import android.app.Activity;

import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.PurchasePlatformInfo;

import org.json.JSONObject;

import java.util.List;

/**
 * One product-details query: the store platform, the product ids and the listener, which gets a
 * JSON object mapping each product id to its details. Setters return this for chaining.
 */
public class QueryProductDetailsAction {

    private PurchasePlatformInfo.Platform platform;

    private List<String> productIds;

    private PurchaseListener<JSONObject> queryListener;

    public QueryProductDetailsAction setPlatform(PurchasePlatformInfo.Platform platform) {
        this.platform = platform;
        return this;
    }

    public PurchasePlatformInfo.Platform getPlatform() {
        return platform;
    }

    public QueryProductDetailsAction setProductIds(List<String> productIds) {
        this.productIds = productIds;
        return this;
    }

    public List<String> getProductIds() {
        return productIds;
    }

    public QueryProductDetailsAction setQueryListener(PurchaseListener<JSONObject> queryListener) {
        this.queryListener = queryListener;
        return this;
    }

    public PurchaseListener<JSONObject> getQueryListener() {
        return queryListener;
    }

    public void queryProductDetails(Activity activity) {
        RiverPurchaseHandler.getInstance().queryProductDetails(activity, this);
    }
}
