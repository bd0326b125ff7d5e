/*
 * Holds one store product parsed from the store's sku JSON, with the raw text kept in mJson. Every
 * field is a string read with optString, so a missing key becomes "" rather than null, and only
 * text that is not a JSON object throws. mItemType is the type the caller queried with, while
 * mType is what the JSON says; the constructor does not compare them. Inventory keys products by
 * getSku, so a later entry with the same sku replaces the earlier one.
 */
package com.lanrato.riversdk.functions.googleplay.billing.lib;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One Google Play product as the store describes it. mJson keeps the store's raw JSON; the price
 * in micros is kept as text (1.99 is "1990000").
 */
public class SkuDetails {
    private String mItemType;
    private String mSku;
    private String mType;
    private String mPrice;
    private String mPriceMicros;
    private String mCurrencyCode;
    private String mTitle;
    private String mDescription;
    private String mJson;

    /**
     * Leaves all fields null, unlike a parsed product, where absent keys are "".
     */
    public SkuDetails() {
    }

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        mItemType = itemType;
        mJson = jsonSkuDetails;
        JSONObject o = new JSONObject(mJson);
        mSku = o.optString("productId");
        mType = o.optString("type");
        mPrice = o.optString("price");
        // optString turns a numeric value into its text, so 1990000 becomes "1990000"; callers
        // parse it when they need a number.
        mPriceMicros = o.optString("price_amount_micros");
        mCurrencyCode = o.optString("price_currency_code");
        mTitle = o.optString("title");
        mDescription = o.optString("description");
    }

    public String getItemType() {
        return mItemType;
    }

    public void setItemType(String itemType) {
        mItemType = itemType;
    }

    public String getSku() {
        return mSku;
    }

    public void setSku(String sku) {
        mSku = sku;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getPrice() {
        return mPrice;
    }

    public void setPrice(String price) {
        mPrice = price;
    }

    public String getPriceMicros() {
        return mPriceMicros;
    }

    public void setPriceMicros(String priceMicros) {
        mPriceMicros = priceMicros;
    }

    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        mCurrencyCode = currencyCode;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    /**
     * The getter for mJson is named getmJson. setJson replaces only this text and leaves the
     * parsed fields as they were.
     */
    public String getmJson() {
        return mJson;
    }

    public void setJson(String json) {
        mJson = json;
    }
}
