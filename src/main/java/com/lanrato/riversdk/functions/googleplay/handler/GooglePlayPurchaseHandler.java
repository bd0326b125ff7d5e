/*
 * Adapts the SDK's store-neutral purchase handler contract to a Google Play billing wrapper. Each
 * operation forwards to the wrapper and wraps the caller's listener in an anonymous listener. That
 * listener passes failure, error and cancel through unchanged and converts only the success
 * payload. Success payloads arrive as Purchase or SkuDetails objects, or as maps read by fixed
 * string keys. The to* and toPlat* helpers copy fields one by one between those platform types and
 * the SDK's StorePurchaseData, PurchaseProductDetails and PurchaseResult. The wrapper receives its
 * activity, key and listener in init, activity results through onActivityResult, and is released
 * by dispose.
 */
package com.lanrato.riversdk.functions.googleplay.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchasePlatformInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.functions.googleplay.billing.GooglePlayBillingApi;
import com.lanrato.riversdk.functions.googleplay.billing.lib.IabResult;
import com.lanrato.riversdk.functions.googleplay.billing.lib.Purchase;
import com.lanrato.riversdk.functions.googleplay.billing.lib.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GooglePlayPurchaseHandler extends PurchaseHandler {

    private static final String TAG = "GooglePlayPurchaseHandler";
    /**
     * One wrapper instance is shared by every operation of this handler. It is assigned here and
     * not reassigned anywhere in this class, so the null checks below always find it set.
     */
    private GooglePlayBillingApi billingApi = new GooglePlayBillingApi();

    @Override
    public void init(Activity activity, PurchasePlatformInfo.PlatformConfig platformConfig, PurchaseListener<Integer> purchaseListener){
        // The null guard keeps the log line from calling toString on a missing config.
        LogHelper.i(TAG, "PlatformConfig : " + (null == platformConfig ? "null" : platformConfig.toString()));
        // With a null config nothing is initialised, and purchaseListener is never invoked by this
        // method.
        if (billingApi != null && platformConfig != null){
            // The platform config's API key is what gets handed to the wrapper as the Google Play
            // public key.
            String googlePlayPublicKey = platformConfig.getApiKey();
            billingApi.init(activity, googlePlayPublicKey, purchaseListener);
        }
    }

    @Override
    public void queryPurchases(final Activity activity, String itemType, final PurchaseListener<List<StorePurchaseData>> listener){
        if (billingApi != null){
            // Uses the same wrapper query as queryInventory; the two differ only in which keys of
            // the success map they read.
            billingApi.queryInventory(activity, itemType, new PurchaseListener<Map<String, Object>>() {
                @Override
                public void onFailure(int errorCode, String msg) {
                    listener.onFailure(errorCode, msg);
                }

                @Override
                public void onCancel() {
                    listener.onCancel();
                }

                @Override
                public void onError(int errorCode, String msg, Map<String, Object> data) {
                    listener.onError(errorCode, msg, data);
                }

                @Override
                public void onSuccess(Map<String, Object> data) {
                    handleQueryPurchasesSucc(data, listener);
                }

            });
        }
    }

    /**
     * The purchase list is read only when data is non-null and carries a true Boolean under
     * "hasConsume". Otherwise an empty list is reported, so callers cannot tell "no purchases"
     * apart from a false flag.
     */
    private void handleQueryPurchasesSucc(Map<String, Object> data, PurchaseListener<List<StorePurchaseData>> listener) {
        List<StorePurchaseData> resultList = new ArrayList<>();
        if(data != null && (boolean)data.get("hasConsume")){
            // The unchecked cast assumes the wrapper stores platform Purchase objects under
            // "purchase_list". Each one becomes a GOOGLEPLAY-tagged StorePurchaseData.
            List<Purchase> purchaseList = (List<Purchase>)data.get("purchase_list");
            for (Purchase purchase : purchaseList){
                resultList.add(toPurchaseData(purchase));
            }
        }
        // Success is reported in every case, even when the list is empty.
        listener.onSuccess(resultList);
    }

    @Override
    public void queryInventory(Activity activity, String itemType, final PurchaseListener<PurchaseProductDetails> listener){
        if (billingApi != null){
            billingApi.queryInventory(activity, itemType, new PurchaseListener<Map<String, Object>>() {
                @Override
                public void onFailure(int errorCode, String msg) {
                    listener.onFailure(errorCode, msg);
                }

                @Override
                public void onError(int errorCode, String msg, Map<String, Object> data) {
                    listener.onError(errorCode, msg, data);
                }

                @Override
                public void onCancel() {
                    listener.onCancel();
                }

                @Override
                public void onSuccess(Map<String, Object> data) {
                    handleQueryInventorySucc(data, listener);
                }

            });
        }
    }

    /**
     * A null map still yields success, with an empty details object tagged GOOGLEPLAY rather than
     * a failure callback.
     */
    private void handleQueryInventorySucc(Map<String, Object> data, PurchaseListener<PurchaseProductDetails> listener) {
        PurchaseProductDetails productDetails;
        if(data != null){
            // A missing "skuDetail" entry also produces empty details, because
            // toPurchaseProductDetails tolerates null.
            productDetails = toPurchaseProductDetails((SkuDetails) data.get("skuDetail"));
        }else {
            productDetails = new PurchaseProductDetails(PurchasePlatformInfo.Platform.GOOGLEPLAY);
        }
        listener.onSuccess(productDetails);
    }

    /**
     * Google Play 发起支付流程
     *
     * @param activity
     * @param orderInfo
     * @param purchaseListener
     */
    @Override
    public void launchPurchaseFlow(Activity activity, OrderInfo orderInfo, final PurchaseListener<StorePurchaseData> purchaseListener){
        if(billingApi != null){
            // Only the product id and the SDK order id from orderInfo travel with the Play
            // purchase request; other order fields are not used here.
            billingApi.launchPurchaseFlow(activity,
                    orderInfo.getProductId(), orderInfo.getOrderId(), new PurchaseListener<Purchase>() {

                @Override
                public void onFailure(int errorCode, String msg) {
                    purchaseListener.onFailure(errorCode, msg);
                }

                @Override
                public void onError(int errorCode, String msg, Map<String, Object> data) {
                    purchaseListener.onError(errorCode, msg, data);
                }

                @Override
                public void onCancel() {
                    purchaseListener.onCancel();
                }

                @Override
                public void onSuccess(Purchase purchase) {
                    // The raw Play Purchase is converted so the caller only ever sees
                    // StorePurchaseData.
                    purchaseListener.onSuccess(toPurchaseData(purchase));
                }
            });
        }
    }

    @Override
    public void consumeAsync(final Activity activity, List<StorePurchaseData> purchasesToConsumeList, final PurchaseListener<Map<String, Object>> listener) {
        if(billingApi != null){
            // The SDK records are rebuilt into platform Purchase objects before consuming.
            // toPlatPurchase parses purchaseTime with Long.parseLong, so every record must carry a
            // numeric purchase-time string.
            billingApi.consumeAsync(activity, toPlatPurchaseList(purchasesToConsumeList), new PurchaseListener<Map<String, Object>>() {
                @Override
                public void onFailure(int errorCode, String msg) {
                    listener.onFailure(errorCode, msg);
                }

                @Override
                public void onError(int errorCode, String msg, Map<String, Object> data) {
                    listener.onError(errorCode, msg, data);
                }

                @Override
                public void onCancel() {
                    listener.onCancel();
                }

                @Override
                public void onSuccess(Map<String, Object> data) {
                    handleConsumed(data, listener);
                }
            });
        }

    }

    /**
     * Renames the wrapper's result keys to upper-case ones for the app. For example, consuming two
     * purchases where one fails gives CONSUME_FAIL_MAP with one entry and CONSUME_SUCCESS_LIST
     * with one record.
     */
    private void handleConsumed(Map<String, Object> data, PurchaseListener<Map<String, Object>> listener) {
        Map<String, Object> result = new HashMap<>();
        {
            // data and its "consume_fail_map" must be non-null, since toRiverPurchaseMap iterates
            // the map without a null check.
            Map<Purchase, IabResult> consumeFailMap = (Map<Purchase, IabResult>) data.get("consume_fail_map");
            Map<StorePurchaseData, PurchaseResult> consumeFailMap_new = new HashMap<>();
            consumeFailMap_new.putAll(toRiverPurchaseMap(consumeFailMap));
            result.put("CONSUME_FAIL_MAP", consumeFailMap_new);
        }
        {
            List<Purchase> consumeSuccList = (List<Purchase>) data.get("consume_succ_list");
            List<StorePurchaseData> consumeSuccList_new = new ArrayList<>();
            // A missing "consume_succ_list" becomes an empty list, because toPurchaseDataList
            // returns an empty list for null.
            consumeSuccList_new.addAll(toPurchaseDataList(consumeSuccList));
            result.put("CONSUME_SUCCESS_LIST", consumeSuccList_new);
        }
        listener.onSuccess(result);
    }

    @Override
    public void getSkuDetails(Activity activity, List<String> productList, PurchaseListener<JSONObject> listener) {
        if (billingApi != null){
            // The caller's JSONObject listener is passed straight through with no conversion, so
            // the JSON shape is whatever the wrapper produces.
            billingApi.getSkuDetail(activity, productList, listener);
        }
    }

    @Override
    public boolean isSubscriptionsSupported() {
        if(billingApi != null){
            // Reports false only if the wrapper field were unset; otherwise the wrapper's answer
            // is returned as is.
            return billingApi.isSubscriptionsSupported();
        }
        return false;
    }

    @Override
    public void querySubscriptionInventory(Activity activity, String productId, final PurchaseListener<PurchaseProductDetails> listener){
        if(billingApi != null){
            // Unlike queryInventory, this call is keyed by a single product id rather than an item
            // type. The success map is still read under "skuDetail".
            billingApi.querySubscriptionInventory(activity, productId, new PurchaseListener<Map<String, Object>>() {

                @Override
                public void onFailure(int errorCode, String msg) {
                    listener.onFailure(errorCode, msg);
                }

                @Override
                public void onError(int errorCode, String msg, Map<String, Object> data) {
                    listener.onError(errorCode, msg, data);
                }

                @Override
                public void onCancel() {
                    listener.onCancel();
                }

                @Override
                public void onSuccess(Map<String, Object> data) {
                    handleQuerySubsInventorySucc(data, listener);
                }
            });
        }
    }

    /**
     * Mirrors handleQueryInventorySucc: null data or a null "skuDetail" both give empty GOOGLEPLAY
     * details, reported as success.
     */
    private void handleQuerySubsInventorySucc(Map<String, Object> data, PurchaseListener<PurchaseProductDetails> listener) {
        PurchaseProductDetails productDetails;
        if(data != null){
            productDetails = toPurchaseProductDetails((SkuDetails) data.get("skuDetail"));
        }else {
            productDetails = new PurchaseProductDetails(PurchasePlatformInfo.Platform.GOOGLEPLAY);
        }
        listener.onSuccess(productDetails);
    }

    /**
     * Google Play 订阅商品的支付流程
     *
     * @param activity
     * @param orderInfo
     * @param purchaseListener
     */
    @Override
    public void launchSubscriptionPurchaseFlow(Activity activity, OrderInfo orderInfo, final PurchaseListener<StorePurchaseData> purchaseListener){
        if(billingApi != null){
            // Same shape as launchPurchaseFlow, but uses the wrapper's subscription flow. Product
            // id and order id are again the only order fields sent.
            billingApi.launchSubscriptionPurchaseFlow(activity,
                    orderInfo.getProductId(), orderInfo.getOrderId(), new PurchaseListener<Purchase>() {

                @Override
                public void onFailure(int errorCode, String msg) {
                    purchaseListener.onFailure(errorCode, msg);
                }

                @Override
                public void onError(int errorCode, String msg, Map<String, Object> data) {
                    purchaseListener.onError(errorCode, msg, data);
                }

                @Override
                public void onCancel() {
                    purchaseListener.onCancel();
                }

                @Override
                public void onSuccess(Purchase purchase) {
                    purchaseListener.onSuccess(toPurchaseData(purchase));
                }
            });
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if(billingApi != null){
            // Every activity result is passed on unfiltered; this class does not look at
            // requestCode or resultCode itself.
            billingApi.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void dispose(Context context){
        if(billingApi != null){
            // The context argument is ignored; only the wrapper's own dispose runs.
            billingApi.dispose();
        }
    }


    // Purchase/IabResult 映射转换为 StorePurchaseData/PurchaseResult 映射
    public Map<StorePurchaseData, PurchaseResult> toRiverPurchaseMap(Map<Purchase, IabResult> purchase_result_map) {
        // Each entry is converted on its own. The argument must be non-null, since entrySet is
        // called on it directly.
        Map<StorePurchaseData, PurchaseResult> newMapToAPP = new HashMap<>();

        Map.Entry<Purchase, IabResult> entry;
        for (Iterator<Map.Entry<Purchase, IabResult>> iter = purchase_result_map.entrySet().iterator(); iter.hasNext(); ) {
            entry = iter.next();

            Purchase key = entry.getKey();
            IabResult value = entry.getValue();

            // Null keys or values still produce entries, because both converters return default
            // objects for null input.
            newMapToAPP.put(toPurchaseData(key), toPurchaseResult(value));
        }

        return newMapToAPP;
    }

    public PurchaseResult toPurchaseResult(IabResult result) {
        // For a null IabResult this default object is returned with code, message and success left
        // unset.
        PurchaseResult purchaseResult = new PurchaseResult();

        // Response code, message and success flag are copied straight from the billing result.
        if(result != null){
            purchaseResult.setCode(result.getResponse());
            purchaseResult.setMsg(result.getMessage());
            purchaseResult.setSuccess(result.isSuccess());
        }

        return purchaseResult;
    }

    public List<Purchase> toPlatPurchaseList(List<StorePurchaseData> purchaseDataList) {
        // The result is never null: null or empty input gives an empty list. Output order follows
        // input order.
        List<Purchase> platPurchaseList = new ArrayList<>();

        if(purchaseDataList != null && purchaseDataList.size() > 0) {
            for(StorePurchaseData purchase : purchaseDataList) {
                platPurchaseList.add(toPlatPurchase(purchase));
            }
        }

        return platPurchaseList;
    }

    public List<StorePurchaseData> toPurchaseDataList(List<Purchase> platPurchaseList) {
        // The reverse of toPlatPurchaseList, with the same empty-list behaviour for null or empty
        // input.
        List<StorePurchaseData> purchaseDataList = new ArrayList<>();

        if(platPurchaseList != null && platPurchaseList.size() > 0) {
            for(Purchase purchase : platPurchaseList) {
                purchaseDataList.add(toPurchaseData(purchase));
            }
        }

        return purchaseDataList;
    }

    public List<SkuDetails> toPlatProductDetailsList(List<PurchaseProductDetails> productDetailsList) {
        // Converts SDK product details back to SkuDetails, one per input element, in order; null
        // input gives an empty list.
        List<SkuDetails> platProductList = new ArrayList<>();

        if(productDetailsList != null && productDetailsList.size() > 0) {
            for(PurchaseProductDetails productDetails : productDetailsList) {
                platProductList.add(toPlatProductDetails(productDetails));
            }
        }

        return platProductList;
    }

    public List<PurchaseProductDetails> toPurchaseProductDetailsList(List<SkuDetails> platProductList) {
        // Null or empty input gives an empty list. Null elements become empty GOOGLEPLAY details
        // rather than being skipped.
        List<PurchaseProductDetails> productDetailsList = new ArrayList<>();

        if(platProductList != null && platProductList.size() > 0) {
            for(SkuDetails productDetails : platProductList) {
                productDetailsList.add(toPurchaseProductDetails(productDetails));
            }
        }

        return productDetailsList;
    }

    public PurchaseProductDetails toPurchaseProductDetails(SkuDetails skuDetail) {
        // Always returns a non-null object tagged GOOGLEPLAY, so callers get a platform marker
        // even when skuDetail is null.
        PurchaseProductDetails purchaseProductDetails = new PurchaseProductDetails(PurchasePlatformInfo.Platform.GOOGLEPLAY);

        if(skuDetail != null) {
            purchaseProductDetails.setItemType(skuDetail.getItemType());
            purchaseProductDetails.setProductId(skuDetail.getSku());
            purchaseProductDetails.setType(skuDetail.getType());
            purchaseProductDetails.setPrice(skuDetail.getPrice());
            purchaseProductDetails.setTitle(skuDetail.getTitle());
            purchaseProductDetails.setDescription(skuDetail.getDescription());
            // The raw product JSON from the store is kept alongside the parsed fields, so nothing
            // is lost if a field is not mapped.
            purchaseProductDetails.setJsonData(skuDetail.getmJson());
            purchaseProductDetails.setCurrencyCode(skuDetail.getCurrencyCode());
            // Micros are the price times one million, so a price of 0.99 arrives as 990000. The
            // same value is mapped back in toPlatProductDetails.
            purchaseProductDetails.setPriceMicros(skuDetail.getPriceMicros());
        }

        return purchaseProductDetails;
    }

    public SkuDetails toPlatProductDetails(PurchaseProductDetails purchaseProductDetails) {
        // A null argument yields a bare SkuDetails with no fields set.
        SkuDetails skuDetails = new SkuDetails();

        if(purchaseProductDetails != null) {
            skuDetails.setItemType(purchaseProductDetails.getItemType());
            skuDetails.setSku(purchaseProductDetails.getProductId());
            skuDetails.setType(purchaseProductDetails.getType());
            skuDetails.setPrice(purchaseProductDetails.getPrice());
            skuDetails.setTitle(purchaseProductDetails.getTitle());
            skuDetails.setDescription(purchaseProductDetails.getDescription());
            // JSON goes in through setJson, while the forward mapping reads it through getmJson.
            skuDetails.setJson(purchaseProductDetails.getJsonData());
            skuDetails.setCurrencyCode(purchaseProductDetails.getCurrencyCode());
            skuDetails.setPriceMicros(purchaseProductDetails.getPriceMicros());
        }

        return skuDetails;
    }

    public StorePurchaseData toPurchaseData(Purchase purchase) {
        // Always returns a GOOGLEPLAY-tagged record. For a null purchase every field is left
        // unset.
        StorePurchaseData purchaseData = new StorePurchaseData(PurchasePlatformInfo.Platform.GOOGLEPLAY);

        if(purchase != null) {
            purchaseData.setItemType(purchase.getItemType());
            purchaseData.setOrderId(purchase.getOrderId());
            purchaseData.setPackageName(purchase.getPackageName());
            purchaseData.setProductId(purchase.getSku());
            // The long purchase time is stored as a decimal string, so 1500000000000L becomes
            // "1500000000000". toPlatPurchase parses it back with Long.parseLong.
            purchaseData.setPurchaseTime(String.valueOf(purchase.getPurchaseTime()));
            purchaseData.setPurchaseState(purchase.getPurchaseState());
            purchaseData.setDeveloperPayload(purchase.getDeveloperPayload());
            // The Play token is stored as purchaseToken; toPlatPurchase maps it back through
            // setToken.
            purchaseData.setPurchaseToken(purchase.getToken());
            purchaseData.setSignature(purchase.getSignature());
            // The original purchase JSON and its signature are kept together so the pair can be
            // rebuilt exactly by toPlatPurchase.
            purchaseData.setOriginPurchaseData(purchase.getOriginalJson());
        }

        return purchaseData;
    }

    public Purchase toPlatPurchase(StorePurchaseData purchaseData) {
        // A null argument yields an empty Purchase rather than null.
        Purchase purchase = new Purchase();

        if(purchaseData != null) {
            purchase.setItemType(purchaseData.getItemType());
            purchase.setOrderId(purchaseData.getOrderId());
            purchase.setPackageName(purchaseData.getPackageName());
            purchase.setSku(purchaseData.getProductId());
            // Long.parseLong throws NumberFormatException when the stored purchase time is null or
            // not a decimal number. A record must therefore have gone through toPurchaseData, or
            // have a time set the same way.
            purchase.setPurchaseTime(Long.parseLong(purchaseData.getPurchaseTime()));
            purchase.setPurchaseState(purchaseData.getPurchaseState());
            purchase.setDeveloperPayload(purchaseData.getDeveloperPayload());
            purchase.setToken(purchaseData.getPurchaseToken());
            purchase.setOriginalJson(purchaseData.getOriginPurchaseData());
            purchase.setSignature(purchaseData.getSignature());
        }

        return purchase;
    }

}
