/*
 * Holds one store purchase parsed from its JSON, along with the raw JSON and signature the fields
 * came from. The JSON constructor fills every field at once. The empty constructor and the setters
 * let fields be filled one at a time, and each setter changes only its own field, not
 * mOriginalJson. Inventory keys purchases by getSku, so a later purchase with the same sku
 * replaces the earlier one.
 */
package com.lanrato.riversdk.functions.googleplay.billing.lib;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One Google Play purchase: the fields of the store's purchase JSON, the item type it was bought
 * as ("inapp" or "subs"), and the original JSON with the store's signature over it.
 */
public class Purchase {
    private String mItemType;
    private String mOrderId;
    private String mPackageName;
    private String mSku;
    private long mPurchaseTime;
    private int mPurchaseState;
    private String mDeveloperPayload;
    private String mToken;
    private String mOriginalJson;
    private String mSignature;

    /**
     * Leaves every string field null and the numbers 0, whereas a parsed purchase has "" for each
     * missing key.
     */
    public Purchase() {
    }

    /**
     * Parses the store's purchase JSON; the developer payload carries our SDK order id.
     */
    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        // Kept verbatim because the signature covers these exact characters; re-serialising o
        // could change key order or spacing.
        mOriginalJson = jsonPurchaseInfo;
        // Only text that is not a JSON object throws. A missing key is not an error: optString
        // gives "", optLong and optInt give 0, so JSON without productId yields sku "".
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mOrderId = o.optString("orderId");
        mPackageName = o.optString("packageName");
        mSku = o.optString("productId");
        mPurchaseTime = o.optLong("purchaseTime");
        mPurchaseState = o.optInt("purchaseState");
        mDeveloperPayload = o.optString("developerPayload");
        mToken = o.optString("purchaseToken");
        // The signature is not part of the JSON and is stored as passed in.
        mSignature = signature;
    }

    public String getItemType() {
        return mItemType;
    }

    public void setItemType(String itemType) {
        mItemType = itemType;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public void setOrderId(String orderId) {
        mOrderId = orderId;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public String getSku() {
        return mSku;
    }

    public void setSku(String sku) {
        mSku = sku;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    public void setPurchaseTime(long purchaseTime) {
        mPurchaseTime = purchaseTime;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }

    public void setPurchaseState(int purchaseState) {
        mPurchaseState = purchaseState;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        mDeveloperPayload = developerPayload;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public void setOriginalJson(String originalJson) {
        mOriginalJson = originalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    public void setSignature(String signature) {
        mSignature = signature;
    }

    @Override
    public String toString() {
        // Prints the raw JSON rather than the parsed fields, so changes made through setters do
        // not show here.
        return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
    }
}
