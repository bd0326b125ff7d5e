/*
 * Caches product details per SKU as Gson JSON strings in one named preference file, using the SKU
 * itself as the key. saveProductDetails serializes and stores the details, and getProductDetails
 * reads and deserializes them, so a later save for the same SKU overwrites the earlier entry.
 */
package com.lanrato.riversdk.core.purchase.utils;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ApplicationPrefUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/*
 * 支付信息简单dao操作，以及简单处理 商品信息缓存
 */
public class PurchaseDao {

    public static final String TAG = "PurchaseDao";
    public static final String RIVERSDK_PURCHASE_INFO_FILE_NAME = "RIVERSDK_PURCHASE_INFO_FILE_NAME";

    public static PurchaseProductDetails getProductDetails(Context context, String sku) {
        PurchaseProductDetails purchaseProductDetails = null;
        if (StringVerifyUtil.isNotEmpty(sku)) {
            // The empty default makes a missing key fail the next isNotEmpty check, so the method
            // returns null.
            String purchaseProductObject = ApplicationPrefUtils.getString(context, RIVERSDK_PURCHASE_INFO_FILE_NAME, sku, "");
            if (StringVerifyUtil.isNotEmpty(purchaseProductObject)) {
                Gson gson = new Gson();
                try {
                    purchaseProductDetails = gson.fromJson(purchaseProductObject, PurchaseProductDetails.class);
                } catch (JsonSyntaxException e) {
                    // Malformed stored JSON is logged and yields null instead of an exception.
                    LogHelper.e(TAG, "getProductDetails parse json error!");
                }
            }
        }

        return purchaseProductDetails;
    }

    public static void saveProductDetails(Context context, String sku, PurchaseProductDetails purchaseProductDetails) {
        // An empty SKU or null details are ignored without error, leaving any existing entry
        // untouched.
        if (StringVerifyUtil.isNotEmpty(sku) && purchaseProductDetails != null) {
            Gson gson = new Gson();
            String purchaseProductObject = gson.toJson(purchaseProductDetails);
            ApplicationPrefUtils.setString(context, RIVERSDK_PURCHASE_INFO_FILE_NAME, sku, purchaseProductObject);
        }
    }
}
