/*
 * Store-neutral product description: the platform is fixed by the constructor, and the remaining
 * fields are filled by setters from the store's data. All fields are plain strings, apart from the
 * platform, so the object can be written to JSON and read back.
 */
package com.lanrato.riversdk.core.purchase.model;

/**
 * Store-neutral details of one product, as the store describes it. Cached as JSON by
 * utils.PurchaseDao, so every field is plain data.
 */
public class PurchaseProductDetails {
    /**
     * Has no setter; only the constructor sets it.
     */
    private PurchasePlatformInfo.Platform platform;
    private String itemType;
    private String productId;
    private String type;
    /**
     * Kept beside priceMicros and currencyCode; nothing here derives one from another, so the
     * store must fill each one.
     */
    private String price;
    private String title;
    private String description;
    /** The store's raw product JSON. */
    private String jsonData;
    private String currencyCode;
    /** Price in millionths of the currency unit, as text: 1.99 is "1990000". */
    private String priceMicros;

    /**
     * Only the platform is set here; every other field stays null until its setter runs.
     */
    public PurchaseProductDetails(PurchasePlatformInfo.Platform platform) {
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

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getPriceMicros() {
        return priceMicros;
    }

    public void setPriceMicros(String priceMicros) {
        this.priceMicros = priceMicros;
    }

    @Override
    public String toString() {
        // Leaves out description and jsonData, so log lines stay short even for long store
        // descriptions.
        return "[PurchaseProductDetails platform=" + platform + " productId=" + productId + " itemType=" + itemType
                + " type=" + type + " price=" + price + " priceMicros=" + priceMicros + " currencyCode=" + currencyCode
                + " title=" + title + "]";
    }
}
