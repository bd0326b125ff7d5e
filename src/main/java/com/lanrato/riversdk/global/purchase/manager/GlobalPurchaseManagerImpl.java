/*
 * Drives the in-game purchase flow: it picks between the native purchase view and the
 * payment-selection web view, gets an SDK order id from the store server, and reports a finished
 * store purchase back to it. purchase chooses the screen from a stored third-payment flag and
 * refreshes that flag through getThirdPaymentStatus. Both getSDKOrderId variants sign the order
 * fields and pass them to requestServerGetOrderId, which adds the shared business fields and posts
 * them. The deliverFor methods build a signed RequestEntity through getDeliverParams, which also
 * carries the endpoint, and requestServerDeliver posts it. Server replies are mapped to
 * ResultCallback codes 1, 0 and 10001.
 */
package com.lanrato.riversdk.global.purchase.manager;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.constant.SDKConstant;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.manager.PurchaseManager;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.global.constant.GlobalUrlConstant;
import com.lanrato.riversdk.global.purchase.dao.GlobalPurchaseDao;
import com.lanrato.riversdk.global.utils.BusinessCallUtil;
import com.lanrato.riversdk.global.webview.utils.GlobalWebViewUtil;

import org.json.JSONObject;

public class GlobalPurchaseManagerImpl extends PurchaseManager {

    public static final String TAG = GlobalPurchaseManagerImpl.class.getSimpleName();

    public static void purchase(final Activity activity, PurchaseInfo purchaseInfo, final SDKCallback callback){

        LogHelper.i(TAG, "purchase info = " + (purchaseInfo == null ? "null" : purchaseInfo.toString()));

        // Saved first, before either screen is opened or the status request is sent.
        savePurchaseInfo(activity, purchaseInfo);
        
        //判断是否是第一次点击充值
        PurchaseDao purchaseDao = GlobalPurchaseDao.getInstance();
        String publishPlatform = SDKInformation.getInstance().getMetaDataBundle().getStringData("RiverSDK.PublishPlatform");

        // The native view opens only when the stored third-payment flag is false and the
        // RiverSDK.PublishPlatform meta-data value is in SDKConstant.publishPlatformList;
        // otherwise the selection web view is shown. The status request sent in each branch can
        // only change later purchases, since this call has already chosen its branch. Example: the
        // status request succeeds, the flag becomes true, and the next purchase goes to the web
        // view.
        if (!purchaseDao.getThridPaymentStatus(activity) && SDKConstant.publishPlatformList.contains(publishPlatform)) {
            getThirdPaymentStatus(activity, purchaseInfo);
            //弹充值框
            openPurchaseActivity(activity, purchaseInfo);

        } else {

            LogHelper.i(TAG, "sqSDKInAppPurchase googlePlay:" + publishPlatform);

            // Only this branch passes the game's callback on, so closing the web view can be
            // reported back to the game.
            showChooseRechargeModeDialog(activity, purchaseInfo, callback);
            getThirdPaymentStatus(activity, purchaseInfo);
        }
    }

    // 弹出充值框方式选择框,支付界面的处理结果会回调此接口
    private static void showChooseRechargeModeDialog(final Activity activity, final PurchaseInfo purchaseInfo, final SDKCallback callback){

        // The WEBVIEW callback is registered before the web view is opened so its dismissal is
        // caught. Each dismissal reports error 10007 with the localized r1_thrid_payment_close
        // text, and onViewShow does nothing.
        LogHelper.i(TAG, "showChooseRechargeModeDialog");

        //设置支付webview回调
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, new ShowViewCallback() {
            @Override
            public void onViewShow() {

            }

            @Override
            public void onViewDismiss() {
                PurchaseManager.errorCallback(10007, activity.getString(ResourceUtils.getStringId(activity, "r1_thrid_payment_close")), callback);
            }
        });

        GlobalWebViewUtil.openSelectPaymentWebView(activity, purchaseInfo);
    }

    public static void getThirdPaymentStatus(final Activity activity, final PurchaseInfo purchaseInfo) {

        // Sends this purchase's server, product and role fields, and stores the outcome as the
        // third-payment flag: true on onSuccess whatever the JSON body holds, false on onFailure
        // or onError.
        BusinessCallUtil.doGetThirdPaymentStatus(activity, purchaseInfo.getServerId(), purchaseInfo.getProductId(),
                purchaseInfo.getRoleId(), purchaseInfo.getRoleName(), purchaseInfo.getRoleLevel(), new ResultCallback<JSONObject>() {
                    @Override
                    public void onSuccess(int resultCode, JSONObject jsonObject) {
                        GlobalPurchaseDao.getInstance().setThridPaymentStatus(activity, true);
                    }

                    @Override
                    public void onFailure(int code, String reason) {
                        GlobalPurchaseDao.getInstance().setThridPaymentStatus(activity, false);
                    }

                    @Override
                    public void onError(int code, String logMsg) {
                        GlobalPurchaseDao.getInstance().setThridPaymentStatus(activity, false);
                    }
                });
    }

    /**
     * 打开Purchase窗口
     */
    public static void openPurchaseActivity(final Activity activity, PurchaseInfo purchaseInfo) {

        // The view class is named by a string, so renaming GlobalPurchaseView is not caught by the
        // compiler.
        openPurchase(activity, "com.lanrato.riversdk.global.purchase.view.GlobalPurchaseView", purchaseInfo);

    }

    /**
     * 获取onestore SDK订单号
     * @param activity
     * @param purchaseInfo
     * @param productDetail 商品信息
     * @param callback 回调
     */
    public static void getSDKOrderIdForOneStore(Activity activity, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetail, ResultCallback<String> callback) {

        LogHelper.d(TAG, "getSDKOrderIdForOneStore productDetail:" + productDetail.toString());

        //下单接口调用
        String purchaseSkuCurrencyCode = productDetail.getCurrencyCode();
        // The price in micros from the store product details goes into both the sign and the
        // localMoney field.
        String purchaseSkuAmountMicros = productDetail.getPriceMicros();
        String timeStamp = CommonUtils.getSystemTimeMillis();
        String cpKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        String gameUserId = UserInformation.getInstance().getLoginAccount();
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String oneStoreAppId = SDKInformation.getInstance().getSdkConfigMap().getStringData("ONESTORE_APPID");
        // The sign is the MD5 of SECRETKEY, PRODUCTID, server id, login account, product id, CP
        // order id, price micros, currency code and timestamp, joined with no separator.
        // Reordering the parts changes every sign, and a null part enters as the text "null", as
        // Java string concatenation does. The same timeStamp used here is sent with the request.
        String sign = MD5Util.getMd5(cpKey +
                gameId +
                purchaseInfo.getServerId() +
                gameUserId +
                purchaseInfo.getProductId() +
                purchaseInfo.getCpOrderId() +
                purchaseSkuAmountMicros +
                purchaseSkuCurrencyCode +
                timeStamp);

        Bundle extraParams = new Bundle();
        extraParams.putString("sign", sign);
        extraParams.putString("timeStamp", timeStamp);
        // Only this variant adds appId, read from ONESTORE_APPID, and posts to one_store/submit.
        extraParams.putString("appId", oneStoreAppId);

        requestServerGetOrderId(activity, GlobalUrlConstant.getStoreHost() + "one_store/submit",
                extraParams, purchaseInfo, productDetail, callback);
    }

    /**
     * 获取sdk订单号
     * @param activity
     * @param purchaseInfo
     * @param productDetails
     * @param callback
     */
    public static void getSDKOrderId(Activity activity, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails, ResultCallback<String> callback){

        LogHelper.d(TAG, "getOrderId productDetails:" + productDetails);

        //下单接口调用
        String purchaseSkuCurrencyCode = productDetails.getCurrencyCode();
        String purchaseSkuAmountMicros = productDetails.getPriceMicros();
        String timeStamp = CommonUtils.getSystemTimeMillis();
        String cpKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");

        String gameUserId = UserInformation.getInstance().getLoginAccount();
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        // Same parts in the same order as the OneStore sign; this request carries no appId and
        // posts to google_play/submit.
        String sign = MD5Util.getMd5(cpKey +
                gameId +
                purchaseInfo.getServerId() +
                gameUserId +
                purchaseInfo.getProductId() +
                purchaseInfo.getCpOrderId() +
                purchaseSkuAmountMicros +
                purchaseSkuCurrencyCode +
                timeStamp);

        Bundle extraParams = new Bundle();
        extraParams.putString("timeStamp", timeStamp);
        extraParams.putString("sign", sign);

        requestServerGetOrderId(activity, GlobalUrlConstant.getStoreHost() + "google_play/submit", extraParams, purchaseInfo, productDetails, callback);
    }

    private static void requestServerGetOrderId(Activity activity, String url, Bundle extraParams, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails, ResultCallback<String> callback) {

        // Builds the full order request from the purchase fields, the login account and user id,
        // price micros as localMoney, currency code as localCurrency, gameId and gameCode, then
        // the caller's extraParams.
        LogHelper.d(TAG, "requestServerGetOrderId url:" + url);
        LogHelper.d(TAG, "requestServerGetOrderId productDetail:" + productDetails.toString());

        //下单接口调用
        String purchaseSkuCurrencyCode = productDetails.getCurrencyCode();
        String purchaseSkuAmountMicros = productDetails.getPriceMicros();
        String userId = UserInformation.getInstance().getUserId();
        String gameUserId = UserInformation.getInstance().getLoginAccount();
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");

        // 将业务相关的参数配置到bundle
        Bundle bundle = new Bundle();
        bundle.putString("productId", purchaseInfo.getProductId());
        bundle.putString("serverId", purchaseInfo.getServerId());
        bundle.putString("roleId", purchaseInfo.getRoleId());
        bundle.putString("roleName", purchaseInfo.getRoleName());
        bundle.putString("roleLevel", purchaseInfo.getRoleLevel());
        bundle.putString("cpOrderId", purchaseInfo.getCpOrderId());
        bundle.putString("remark", purchaseInfo.getRemark());

        // 透传参数
        bundle.putString("loginAccount", gameUserId);
        bundle.putString("userId", userId);
        bundle.putString("localMoney", purchaseSkuAmountMicros);// 本地货币金额
        bundle.putString("localCurrency", purchaseSkuCurrencyCode);// 本地货币代码

        bundle.putString("gameId", gameId);
        bundle.putString("gameCode", gameCode);

        // putAll runs last, so a key in extraParams replaces a same-named key set above; a null
        // extraParams adds nothing.
        if (null != extraParams) {
            bundle.putAll(extraParams);
        }
        RequestEntity entity = new RequestEntity(bundle);

        DoRequestUtil.getInstance().doPostRequest(activity, url, entity, false, new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject data) {
                // A result of 1 gives onSuccess(1, data.orderId), and any other result gives
                // onFailure(0, msg). A null body calls nothing, and a transport error gives
                // onError(10001, error).
                if (data != null) {
                    int resultCode = data.optInt("result");
                    String msg = data.optString("msg");
                    if (resultCode == 1) {
                        JSONObject dataJson = data.optJSONObject("data");
                        callback.onSuccess(1, dataJson.optString("orderId"));
                    } else {
                        callback.onFailure(0, msg);
                    }
                }
            }

            @Override
            public void callbackError(String error) {
                callback.onError(10001, error);
            }
        });
    }

    /**
     * 通知SDK服务器充值成功
     * @param activity
     * @param purchase 支付结果
     * @param callback 回调
     */
    public static void deliverForGooglePlay(Activity activity, StorePurchaseData purchase, ResultCallback<StorePurchaseData> callback){

        // Builds the signed entity for the google_play/callback endpoint, then shares
        // requestServerDeliver with the OneStore path.
        LogHelper.d(TAG, "requestServerDeliver purchase:" + purchase);

        RequestEntity entity = getDeliverParamsForGooglePlay(purchase);
        requestServerDeliver(activity, entity, purchase, callback);
    }

    /**
     *  通知sdk服务器充值成功--OneStore
     * @param activity
     * @param purchaseData 支付结果
     * @param callback 回调
     */
    public static void deliverForOneStore(Activity activity, StorePurchaseData purchaseData, ResultCallback<StorePurchaseData> callback) {

        LogHelper.d(TAG, "requestServerDeliverForOne purchaseData:" + purchaseData);

        RequestEntity entity = getDeliverParamsForOneStore(purchaseData);
        requestServerDeliver(activity, entity, purchaseData, callback);
    }

    private static void requestServerDeliver(Activity activity, RequestEntity entity, StorePurchaseData purchaseData, ResultCallback<StorePurchaseData> callback) {

        LogHelper.d(TAG, "requestServerDeliver purchaseData:" + purchaseData);

        // retry is always sent as "0" from this path.
        entity.put("retry", "0");
        // getDeliverParams stored the endpoint in the entity under "url"; it is read back here
        // through remove and used as the post target.
        String url = entity.remove("url");
        DoRequestUtil.getInstance().doPostRequest(activity, url, entity, false, new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject data) {
                // Same result mapping as the order request, except that success hands back the
                // original purchaseData instead of a field from the reply.
                if (data != null) {
                    int resultCode = data.optInt("result");
                    String msg = data.optString("msg");
                    if (resultCode == 1) {
                        callback.onSuccess(1, purchaseData);
                    } else {
                        callback.onFailure(0, msg);
                    }
                }
            }

            @Override
            public void callbackError(String error) {
                if (callback != null) {
                    callback.onError(10001, error);
                }
            }
        });
    }

    /**
     * The sign is the MD5 of SECRETKEY + purchase data + signature + developer payload +
     * timestamp; the developer payload is sent as orderId and the raw data as purchaseData.
     */
    public static RequestEntity getDeliverParamsForGooglePlay(StorePurchaseData purchase) {

        String url = GlobalUrlConstant.getStoreHost() + "google_play/callback";
        String timeStamp = CommonUtils.getSystemTimeMillis();
        String cpKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");

        String data = purchase.getOriginPurchaseData();
        String dataSignature = purchase.getSignature();
        String orderId = purchase.getDeveloperPayload();
        String sign = MD5Util.getMd5(cpKey + data + dataSignature + orderId + timeStamp);

        Bundle bundle = new Bundle();
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("sign", sign);
        bundle.putString("purchaseData", data);
        bundle.putString("dataSignature", dataSignature);
        bundle.putString("orderId", orderId);

        return getDeliverParams(url, bundle, purchase);
    }

    /**
     * Here the origin purchase data is sent as txid, and appId from ONESTORE_APPID is added. The
     * sign uses the same part order as the other deliver variant, with txid in place of the
     * purchase data, and posts to one_store/callback_v5.
     */
    public static RequestEntity getDeliverParamsForOneStore(StorePurchaseData purchaseData) {

        //支付信息
        String url = GlobalUrlConstant.getStoreHost() + "one_store/callback_v5";
        String timeStamp = CommonUtils.getSystemTimeMillis();
        String cpKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        String oneStoreAppId = SDKInformation.getInstance().getSdkConfigMap().getStringData("ONESTORE_APPID");

        String txId = purchaseData.getOriginPurchaseData();
        String dataSignature = purchaseData.getSignature();
        String orderId = purchaseData.getDeveloperPayload();
        String sign = MD5Util.getMd5(cpKey + txId + dataSignature + orderId + timeStamp);

        // 将业务相关的参数配置到bundle
        Bundle bundle = new Bundle();
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("sign", sign);
        bundle.putString("appId", oneStoreAppId);
        bundle.putString("txid", txId);
        bundle.putString("dataSignature", dataSignature);
        bundle.putString("orderId", orderId);

        return getDeliverParams(url, bundle, purchaseData);

    }

    /**
     * Starts from gameId, the purchase's productId, gameCode and url, then adds the store-specific
     * bundle, whose keys win on any clash. requestServerDeliver later reads the url key back out
     * as the endpoint.
     */
    private static RequestEntity getDeliverParams(String url, Bundle bundle, StorePurchaseData purchaseData) {

        SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");

        Bundle extraBundle = new Bundle();
        extraBundle.putString("gameId", gameId);
        extraBundle.putString("productId", purchaseData.getProductId());
        extraBundle.putString("gameCode", gameCode);
        extraBundle.putString("url", url);

        if (null != bundle) {
            extraBundle.putAll(bundle);
        }

        return new RequestEntity(extraBundle);
    }
}
