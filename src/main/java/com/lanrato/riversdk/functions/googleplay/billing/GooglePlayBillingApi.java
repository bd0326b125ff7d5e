/*
 * Runs Google Play in-app billing through an IabHelper that init creates and starts. Queries,
 * purchase flows and consumption then run as asynchronous helper calls, and their results become
 * PurchaseListener callbacks. While iabHelper is null, most operations return without any
 * callback, and isSubscriptionsSupported returns false. Each stage has a fixed failure code: 10003
 * for setup, 10004 for queries, 10005 for purchase flows, 10006 for consumption and 10000 for a
 * user cancel. Failure text is usually "[response]:message" from the IabResult. The iabSetupStatus
 * flag is set only by a successful setup and is what allows dispose to release the helper.
 */
package com.lanrato.riversdk.functions.googleplay.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.functions.googleplay.billing.lib.IabHelper;
import com.lanrato.riversdk.functions.googleplay.billing.lib.IabResult;
import com.lanrato.riversdk.functions.googleplay.billing.lib.Inventory;
import com.lanrato.riversdk.functions.googleplay.billing.lib.Purchase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Summary: Google Play Billing 相关操作
 */
public class GooglePlayBillingApi {
    public static final String TAG = "GooglePlayBillingApi";

    /**
     * Passed as the request code of both purchase flows; onActivityResult forwards whatever
     * request code it receives to the helper, which matches the result to the pending flow.
     */
    public static final int PURCHASE_REQUEST_CODE = 1888;// GooglePlay支付结果的请求码

    /**
     * Flipped to true only by a successful setup and never reset here; dispose uses it to skip
     * helpers whose setup did not succeed.
     */
    private AtomicBoolean iabSetupStatus = new AtomicBoolean(false);

    /**
     * Null until init; each init call replaces it with a new helper.
     */
    private IabHelper iabHelper = null;

    /**
     * 1. GooglePlay提供的支付相关类，需要提前做初始化操作
     *
     * @param activity
     * @param google_api_key
     * @param listener
     */
    public void init(final Activity activity, final String google_api_key,
                       final PurchaseListener<Integer> listener) {
        LogHelper.d(TAG, "init google_api_key = " + google_api_key);

        // Checked before the helper is created, so a rejected call throws and leaves any existing
        // helper in place.
        if (StringVerifyUtil.isEmpty(google_api_key)
                || listener == null) {
            throw new IllegalArgumentException("google api key or callback is null!");
        }

        // get() is called while the activity parameter still holds a strong reference, so the
        // helper receives a live Activity; the weak reference is what the setup callback uses
        // later.
        final WeakReference<Activity> weakReference = new WeakReference<Activity>(activity);
        iabHelper = new IabHelper(weakReference.get(), google_api_key);

        iabHelper.enableDebugLogging(true);

        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // A null result gets a localized setup message under 10003.
                if (result == null) {
                    listener.onFailure(10003,
                            weakReference.get().getApplicationContext().getString(ResourceUtils.getStringId(weakReference.get().getApplicationContext(), "r1_gp_init_exception")));

                    return;
                }

                if (result.isFailure()) {
                    LogHelper.d(TAG, "onIabSetupFinished code = " + result.getResponse()
                            + " msg = " + result.getMessage());

                    // Example: response 6 with message "Error" becomes "[6]:Error".
                    String msg = "[" + result.getResponse() + "]:" + result.getMessage();
                    listener.onFailure(10003, msg);
                } else {
                    // compareAndSet only moves false to true, so repeated successful setups leave
                    // the flag true.
                    iabSetupStatus.compareAndSet(false, true);

                    listener.onSuccess(1);
                }
            }
        });
    }

    /**
     * 2. 查询商品信息
     *
     * @param productId
     * @param listener
     */
    public void queryInventory(final Activity activity,
                                 final String productId,
                                 final PurchaseListener<Map<String, Object>> listener) {
        // Not initialized: returns with no callback and no exception.
        if (iabHelper == null) {
            return;
        }

        LogHelper.d(TAG, "queryInventory productId = " + productId);

        // Runs after the helper check, so an uninitialized caller never gets this exception even
        // with bad arguments.
        if (StringVerifyUtil.isEmpty(productId)
                || listener == null) {
            throw new IllegalArgumentException("product id or callback is null!");
        }

        // The single product goes in the second argument (item SKUs) with null for the third;
        // querySubscriptionInventory uses the opposite slots.
        ArrayList<String> additionalSkuList = new ArrayList<String>();
        additionalSkuList.add(productId);

        try {
            final WeakReference<Activity> weakReference = new WeakReference<Activity>(activity);
            iabHelper.queryInventoryAsync(true, additionalSkuList, null,
                    new IabHelper.QueryInventoryFinishedListener() {
                        @Override
                        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                            handleQueryResult(weakReference.get().getApplicationContext(),
                                    productId 
                                    , result,
                                    inv,
                                    listener);
                        }
                    });
        } catch (IabHelper.IabAsyncInProgressException ex) {
            LogHelper.e(TAG, "queryInventory IabAsyncInProgressException e:" + ex.getMessage());


            listener.onFailure(10004,
                    ex.getMessage());
        }
    }

    /**
     * 处理GooglePlay查询结果
     *
     * @param context
     * @param productId
     * @param result
     * @param listener
     */
    private void handleQueryResult(final Context context,
                                   final String productId,
                                   final IabResult result,
                                   final Inventory inv,
                                   final PurchaseListener<Map<String, Object>> listener) {
        // Turns a query result into one listener call: a failure under 10004, or a map describing
        // either pending purchases or the product's details.
        if (result == null) {
            LogHelper.e(TAG, "onQueryInventoryFinished result is null!");


            listener.onFailure(10004,
                    context.getString(ResourceUtils.getStringId(context, "r1_gp_query_exception")));
            return;
        }

        // A missing inventory is treated the same as a failed response.
        if (result.isFailure() || inv == null) {

            LogHelper.d(TAG, "onQueryInventoryFinished result response = " + result.getResponse() + " msg = " + result.getMessage());

            listener.onFailure(10004,
                    "[" + result.getResponse() + "]:" + result.getMessage());
        } else {
            // 查询成功
            if (inv.getSkuDetails(productId) == null) {
                // 商品id不存在
                listener.onFailure(10004,
                        context.getString(ResourceUtils.getStringId(context, "r1_gp_product_id_not_exists")));
                return;
            }

            // The collected purchases are every inapp purchase in the inventory, not only those
            // for productId.
            List<Purchase> allPurchasedList = inv.getAllPurchases();
            List<Purchase> purchasedList = new ArrayList<Purchase>();
            Map<String, Object> extras = new HashMap<String, Object>();
            if (allPurchasedList != null
                    && allPurchasedList.size() > 0) {
                LogHelper.d(TAG, "onQueryInventoryFinished purchasedList size = " + allPurchasedList.size());

                // 从所有的订单数据中找出"inapp"类型的订单
                for (int index = 0; index < allPurchasedList.size(); index++) {
                    Purchase purchase = allPurchasedList.get(index);
                    if ("inapp".equals(purchase.getItemType())) {
                        purchasedList.add(purchase);
                    }
                }
            }
            // Example: an inventory holding one "inapp" and one "subs" purchase gives hasConsume
            // true and a one-entry purchase_list, with no skuDetail key; with no inapp purchases
            // the map has hasConsume false plus skuDetail.
            if (purchasedList.size() > 0) {
                extras.put("hasConsume", true);
                extras.put("purchase_list", purchasedList);
            } else {
                extras.put("hasConsume", false);
                extras.put("skuDetail", inv.getSkuDetails(productId));
            }


            listener.onSuccess(extras);
        }
    }

    /**
     * 3. 开始调起GooglePlay支付的弹出框
     *
     * @param activity
     * @param purchaseSku
     * @param orderId
     * @param listener
     */
    public void launchPurchaseFlow(final Activity activity,
                                   final String purchaseSku,
                                   final String orderId,
                                   final PurchaseListener<Purchase> listener) {
        // Unlike queryInventory, invalid arguments here are only logged; the caller gets neither
        // an exception nor a callback.
        if (iabHelper == null) {
            return;
        }

        LogHelper.d(TAG, "launchPurchaseFlow purchaseSku = " + purchaseSku + " orderId = " + orderId);

        if (StringVerifyUtil.isEmpty(purchaseSku)
                || listener == null) {
            LogHelper.w(TAG, "launchPurchaseFlow purchaseSku or callback is null!");
            return;
        }

        // orderId is mandatory because it is passed to the helper as the final launch argument.
        if (StringVerifyUtil.isEmpty(orderId)) {
            LogHelper.w(TAG, "launchPurchaseFlow orderId is null!");


            return;
        }

        try {
            final WeakReference<Activity> weakReference = new WeakReference<Activity>(activity);
            // The helper gets the strong activity reference, while the completion callback
            // resolves its Context through the weak reference.
            iabHelper.launchPurchaseFlow(activity, purchaseSku, PURCHASE_REQUEST_CODE,
                    new IabHelper.OnIabPurchaseFinishedListener() {
                        @Override
                        public void onIabPurchaseFinished(IabResult result, Purchase info) {
                            handlePurchaseResult(weakReference.get().getApplicationContext(),
                                    result,
                                    info,
                                    listener);
                        }
                    }, orderId);
        } catch (IabHelper.IabAsyncInProgressException ex) {
            LogHelper.e(TAG, "launchPurchaseFlow IabAsyncInProgressException e : " + ex.getMessage());

            listener.onFailure(10005,
                    ex.getMessage());
        }
    }

    /**
     * 处理支付完以后的结果
     *
     * @param context
     * @param result
     * @param info
     * @param listener
     */
    private void handlePurchaseResult(final Context context,
                                      final IabResult result,
                                      final Purchase info,
                                      final PurchaseListener<Purchase> listener) {
        // Shared by both purchase flows: a null result gives 10005 with a localized message, a
        // cancel gives 10000, and any other failure gives 10005 with "[response]:message".
        if (result == null) {
            listener.onFailure(10005,
                    context.getString(ResourceUtils.getStringId(context, "r1_gp_billing_exception")));

            return;
        }

        if (result.isFailure()) {
            // 支付异常
            if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED
                    || result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED) {
                // 支付取消
                listener.onFailure(10000, result.getMessage());
                return;
            }


            listener.onFailure(10005,
                    "[" + result.getResponse() + "]:" + result.getMessage());
        } else {
            // 支付成功
            listener.onSuccess(info);
        }
    }

    /**
     * 4. 消耗支付成功的未发货订单
     *
     * @param purchaseList
     * @param listener
     */
    public void consumeAsync(final Activity activity,
                               List<Purchase> purchaseList,
                               final PurchaseListener<Map<String, Object>> listener) {
        // Consumes several purchases in one helper call and reports per-purchase outcomes.
        if (iabHelper == null) {
            return;
        }

        LogHelper.d(TAG, "consumeAsync purchaseList size = "
                + ((purchaseList == null) ? "null" : (purchaseList.size() + "")));

        // An empty or null list, or a null listener, ends the call silently.
        if (purchaseList == null || purchaseList.size() == 0 || listener == null) {
            LogHelper.d(TAG, "consumeAsync purchaseList or callback is null!");
            return;
        }

        try {
            final WeakReference<Activity> weakReference = new WeakReference<Activity>(activity);
            iabHelper.consumeAsync(purchaseList, new IabHelper.OnConsumeMultiFinishedListener() {
                @Override
                public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
                    // Without any results there is nothing to pair with purchases, so the whole
                    // batch is reported as a 10006 failure.
                    if (results == null
                            || results.size() == 0) {
                        listener.onFailure(10006,
                                weakReference.get().getApplicationContext().getString(
                                ResourceUtils.getStringId(weakReference.get().getApplicationContext(), "r1_gp_consume_exception")));

                        return;
                    }

                    // 返回结果中包含两项：提取失败对应的订单信息/提取消耗成功的对应的订单信息
                    Map<String, Object> extraDataMap = new HashMap<String, Object>();

                    List<Purchase> successConsumedList = new ArrayList<Purchase>();
                    Map<Purchase, IabResult> failedConsumedMap = new HashMap<Purchase, IabResult>();

                    // Each result is paired with the purchase at the same index, so the callback
                    // relies on purchases having at least as many entries as results.
                    int count = results.size();
                    for (int index = 0; index < count; index++) {
                        IabResult iabResult = results.get(index);
                        Purchase consumedPurchase = purchases.get(index);

                        // 收集提取失败的订单和错误原因
                        // 收集提取消耗成功的订单信息
                        if (iabResult.isFailure()) {
                            LogHelper.w(TAG, "consumeAsync onConsumeMultiFinished fail purchase = "
                                    + consumedPurchase.toString());
                            LogHelper.w(TAG, "consumeAsync onConsumeMultiFinished fail code = "
                                    + iabResult.getResponse()
                                    + " msg = " + iabResult.getMessage());

                            failedConsumedMap.put(consumedPurchase, iabResult);
                        } else {
                            successConsumedList.add(consumedPurchase);
                        }
                    }

                    // 保存回调使用的数据
                    extraDataMap.put("consume_fail_map", failedConsumedMap);
                    extraDataMap.put("consume_succ_list", successConsumedList);



                    // onSuccess fires even when some or all consumes failed. Example: with three
                    // purchases where the second fails, consume_succ_list holds two purchases and
                    // consume_fail_map holds one entry, so callers must check both.
                    listener.onSuccess(extraDataMap);
                }
            });
        } catch (IabHelper.IabAsyncInProgressException ex) {
            LogHelper.e(TAG, "consumeAsync IabAsyncInProgressException e:" + ex.getMessage());


            listener.onFailure(10006, ex.getMessage());
        }
    }

    /**
     * 4. 消耗支付成功的未发货订单
     *
     * @param purchase
     * @param listener
     */
    public void consumeAsync(final Activity activity, Purchase purchase,
                               final PurchaseListener<Purchase> listener) {
        // Single-purchase variant: the outcome goes straight to onSuccess or onFailure instead of
        // being split into lists.
        if (iabHelper == null) {
            return;
        }

        if (purchase == null
                || listener == null) {
            LogHelper.d(TAG, "consumeAsync purchase or callback is null!");
            return;
        }

        try {
            final WeakReference<Activity> weakReference = new WeakReference<Activity>(activity);
            iabHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                @Override
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    // The helper's callback arguments are checked because the reported purchase is
                    // what gets handed to onSuccess.
                    if (result == null || purchase == null) {
                        listener.onFailure(10006,
                                weakReference.get().getApplicationContext().getString(
                                ResourceUtils.getStringId(weakReference.get().getApplicationContext(), "r1_gp_consume_exception")));

                        return;
                    }

                    // 收集提取失败的订单和错误原因
                    // 收集提取消耗成功的订单信息
                    if (result.isFailure()) {
                        LogHelper.w(TAG, "consumeAsync onConsumeFinished code = "
                                + result.getResponse()
                                + " msg = " + result.getMessage());

                        String msg = "[" + result.getResponse() + "]:" + result.getMessage();
                        listener.onFailure(10006, msg);
                    } else {
                        

                        // This purchase is the callback parameter, which shadows the method
                        // argument of the same name.
                        listener.onSuccess(purchase);
                    }
                }
            });
        } catch (IabHelper.IabAsyncInProgressException ex) {
            LogHelper.e(TAG, "consumeAsync IabAsyncInProgressException e:" + ex.getMessage());

            listener.onFailure(10006, ex.getMessage());
        }
    }

    /**
     * 在Activity OnActivityResult中调用该接口
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Results arriving before init are dropped, because there is no helper to receive them.
        if (iabHelper != null) {
            iabHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 释放iabHelper
     */
    public void dispose() {
        // Only a helper whose setup succeeded is disposed; the field and flag keep their values
        // afterwards.
        if (iabHelper != null && iabSetupStatus.get()) {
            iabHelper.disposeWhenFinished();
        }
    }

    /**
     * 初始化后请求并返回商品详情
     *
     * @param activity
     * @param skuList
     * @param listener
     */
    public void requestGoogleSkuDetail(final Activity activity,
                                         final String google_api_key,
                                         final List<String> skuList,
                                         final PurchaseListener<JSONObject> listener) {
        // Sets up a new helper and, only after setup succeeds, queries the SKU list; failure,
        // cancel and error callbacks are relayed unchanged. init can throw
        // IllegalArgumentException synchronously for an empty key or null listener.
        init(activity, google_api_key, new PurchaseListener<Integer>() {
            @Override
            public void onSuccess(Integer data) {
                getSkuDetail(activity, skuList, listener);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                listener.onFailure(errorCode, msg);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onError(int errorCode, String msg, Map<String, Object> extras) {
                listener.onError(errorCode, msg, extras);
            }

        });
    }

    /**
     * 请求并返回商品详情
     *
     * @param activity
     * @param skuList
     * @param listener
     */
    public void getSkuDetail(final Activity activity,
                               final List<String> skuList,
                               final PurchaseListener<JSONObject> listener) {
        // Queries all SKUs as in-app items in one call and returns a JSONObject mapping each SKU
        // to the JSON text of its details.
        try {
            final WeakReference<Activity> weakReference = new WeakReference<Activity>(activity);
            iabHelper.queryInventoryAsync(true, skuList, null, new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    // A null result or inventory fails the whole request under 10004 before any
                    // SKU is examined.
                    if (result == null || inventory == null) {
                        listener.onFailure(10004,
                                weakReference.get().getString(ResourceUtils.getStringId(activity, "r1_gp_query_exception")));
                        return;
                    }
                    //GooglePlay商品信息

                    JSONObject skuDetailsJson = new JSONObject();
                    // The result's failure state is checked per SKU, so an empty skuList succeeds
                    // with an empty object whatever the result says.
                    for (int i = 0; i < skuList.size(); i++) {
                        try {
                            String sku = skuList.get(i);
                            // The first failing or unknown SKU ends the request. Example: for [a,
                            // b] with b unknown, onFailure is sent and nothing is returned for a.
                            if (result.isFailure()
                                    || inventory.getSkuDetails(sku) == null) {
                                LogHelper.d(TAG, "---onQueryInventoryFinished---sku=" + sku + "result:" + result.getMessage());

                                listener.onFailure(10004,
                                        result.getMessage());
                                return;
                            }

                            skuDetailsJson.put(sku, inventory.getSkuDetails(sku).getmJson());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    listener.onSuccess(skuDetailsJson);
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            listener.onFailure(10004, e.getMessage());
        }
    }

    ////////////////////////////////// 订阅相关处理 ////////////////////////////////////////

    /**
     * 查询GooglePlay是否支持订阅功能(注意是订阅功能，非商品类型！！！)
     *
     * @return
     */
    public boolean isSubscriptionsSupported() {
        // Before init there is no helper to ask, so subscriptions are reported as unsupported.
        if (iabHelper != null) {
            return iabHelper.subscriptionsSupported();
        }

        return false;
    }

    /**
     * 查询订阅商品信息
     *
     * @param productId
     * @param listener
     */
    public void querySubscriptionInventory(final Activity activity,
                                             final String productId,
                                             final PurchaseListener<Map<String, Object>> listener) {
        if (iabHelper == null) {
            return;
        }

        LogHelper.d(TAG, "querySubscriptionInventory productId = " + productId);

        // As in queryInventory, this throws only once a helper exists.
        if (StringVerifyUtil.isEmpty(productId)
                || listener == null) {
            throw new IllegalArgumentException("product id or callback is null!");
        }

        ArrayList<String> additionalSkuList = new ArrayList<String>();
        additionalSkuList.add(productId);

        try {
            // The product goes in the third argument (subscription SKUs) with null item SKUs; the
            // activity is captured directly rather than through a weak reference.
            iabHelper.queryInventoryAsync(true, null, additionalSkuList,
                    new IabHelper.QueryInventoryFinishedListener() {
                        @Override
                        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                            handleQuerySubscriptionResult(activity,
                                    productId,
                                    result,
                                    inv,
                                    listener);
                        }
                    });
        } catch (IabHelper.IabAsyncInProgressException ex) {
            LogHelper.e(TAG, "querySubscriptionInventory IabAsyncInProgressException e:" + ex.getMessage());

            listener.onFailure(10004,
                    ex.getMessage());
        }
    }

    /**
     * 处理GooglePlay订阅查询结果
     *
     * @param context
     * @param productId
     * @param result
     * @param inv
     * @param listener
     */
    private void handleQuerySubscriptionResult(final Activity context,
                                               final String productId,
                                               final IabResult result,
                                               final Inventory inv,
                                               final PurchaseListener<Map<String, Object>> listener) {
        // Unlike handleQueryResult, existing purchases are never inspected, so a successful map
        // always has hasConsume false and the product's skuDetail.
        if (result == null) {
            LogHelper.e(TAG, "onQuerySubscriptionInventoryFinished result is null!");

            listener.onFailure(10004,
                    context.getString(ResourceUtils.getStringId(context, "r1_gp_query_exception")));
            return;
        }

        if (result.isFailure() || inv == null) {
            LogHelper.d(TAG, "onQuerySubscriptionInventoryFinished result response = " + result.getResponse() + " msg = " + result.getMessage());

            listener.onFailure(10004,
                    "[" + result.getResponse() + "]:" + result.getMessage());
        } else {
            // 查询成功
            if (inv.getSkuDetails(productId) == null) {
                // 商品id不存在
                listener.onFailure(10004,
                        context.getString(ResourceUtils.getStringId(context, "r1_gp_product_id_not_exists")));
                return;
            }

            Map<String, Object> extras = new HashMap<String, Object>();
            extras.put("hasConsume", false);
            extras.put("skuDetail", inv.getSkuDetails(productId));

            listener.onSuccess(extras);
        }
    }

    /**
     * 调起GooglePlay支付订阅的弹出框
     *
     * @param activity
     * @param purchaseSku
     * @param orderId
     * @param listener
     */
    public void launchSubscriptionPurchaseFlow(final Activity activity,
                                                 final String purchaseSku,
                                                 final String orderId,
                                                 final PurchaseListener<Purchase> listener) {
        // Same argument rules as launchPurchaseFlow: an uninitialized helper or missing SKU, order
        // ID or listener returns with no callback.
        if (iabHelper == null) {
            return;
        }

        LogHelper.d(TAG, "launchSubscriptionPurchaseFlow purchaseSku = " + purchaseSku + " orderId = " + orderId);

        if (StringVerifyUtil.isEmpty(purchaseSku)
                || listener == null) {
            LogHelper.w(TAG, "launchSubscriptionPurchaseFlow purchaseSku or callback is null!");
            return;
        }

        if (StringVerifyUtil.isEmpty(orderId)) {
            LogHelper.w(TAG, "launchSubscriptionPurchaseFlow orderId is null!");

            return;
        }

        if (listener == null) {
            LogHelper.w(TAG, "launchSubscriptionPurchaseFlow listener is null!");

            return;
        }

        try {
            // The completion callback hands the activity itself to handlePurchaseResult as its
            // Context, so cancel and failure codes match the one-time purchase flow.
            iabHelper.launchSubscriptionPurchaseFlow(activity, purchaseSku, PURCHASE_REQUEST_CODE,
                    new IabHelper.OnIabPurchaseFinishedListener() {
                        @Override
                        public void onIabPurchaseFinished(IabResult result, Purchase info) {
                            handlePurchaseResult(activity, result, info, listener);
                        }
                    }, orderId);
        } catch (IabHelper.IabAsyncInProgressException ex) {
            LogHelper.e(TAG, "launchSubscriptionPurchaseFlow IabAsyncInProgressException e : " + ex.getMessage());

            listener.onFailure(10005,
                    ex.getMessage());
        }
    }
}
