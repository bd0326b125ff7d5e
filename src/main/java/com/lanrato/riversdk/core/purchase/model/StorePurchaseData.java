/*
 * Store-neutral record of one purchase: the platform is fixed by the constructor, and every other
 * field is filled by setters from the store's answer. developerPayload carries our SDK order id,
 * which links the store purchase back to the order the server created. originPurchaseData and
 * signature are kept together because the signature covers that exact text, so it must stay byte
 * for byte as the store sent it.
 */
package com.lanrato.riversdk.core.purchase.model;

/**
 * Store-neutral record of one purchase made in a store: what was bought, the store's order and
 * token, the developer payload (our SDK order id) and the store's signed original data.
 */
public class StorePurchaseData {
    /**
     * Has no setter; only the constructor sets it.
     */
    private PurchasePlatformInfo.Platform platform;
    private String itemType;
    private String orderId;
    private String packageName;
    private String productId;
    /** Purchase time in milliseconds, as decimal text. */
    private String purchaseTime;
    private int purchaseState;
    /**
     * Compared with OrderInfo's order id to match this purchase to the SDK order it pays for.
     */
    private String developerPayload;
    private String purchaseToken;
    private String signature;
    /** The store's original purchase JSON, which the signature covers. */
    private String originPurchaseData;

    /**
     * Only the platform is set here; every other field stays null, or 0 for purchaseState, until
     * its setter runs.
     */
    public StorePurchaseData(PurchasePlatformInfo.Platform platform) {
        this.platform = platform;
    }

    public PurchasePlatformInfo.Platform getPlatform() {
        return platform;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(String purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public void setPurchaseState(int purchaseState) {
        this.purchaseState = purchaseState;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getOriginPurchaseData() {
        return originPurchaseData;
    }

    public void setOriginPurchaseData(String originPurchaseData) {
        this.originPurchaseData = originPurchaseData;
    }

    @Override
    public String toString() {
        // Leaves out packageName, purchaseToken, signature and originPurchaseData, so these values
        // do not appear in logged lines.
        return "[StorePurchaseData platform=" + platform + " productId=" + productId + " itemType=" + itemType
                + " orderId=" + orderId + " developerPayload=" + developerPayload + " purchaseTime=" + purchaseTime
                + " purchaseState=" + purchaseState + "]";
    }
}
