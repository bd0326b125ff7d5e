/*
 * Routes store purchases through the global back end. The presenter picks Google Play or ONE store
 * handling from the platform on the product details or store purchase data. It calls the matching
 * static method on GlobalPurchaseManagerImpl and adapts that ResultCallback into the caller's
 * PurchaseListener. An order request yields an OrderInfo with the server order id plus the
 * PurchaseInfo product id, and a delivery yields a DeliverInfo with the product id the manager
 * returns. Failures keep their code and message, while errors are forwarded with an empty extra
 * map.
 */
package com.lanrato.riversdk.global.purchase.presenter;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.DeliverInfo;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchasePlatformInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.presenter.PurchasePresenter;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.global.purchase.dao.GlobalPurchaseDao;
import com.lanrato.riversdk.global.purchase.manager.GlobalPurchaseManagerImpl;
import com.lanrato.riversdk.global.webview.utils.GlobalWebViewUtil;

import java.util.HashMap;
import java.util.Map;

public class GlobalPurchasePresenterImpl extends PurchasePresenter {
    public static final String TAG = "GlobalPurchasePresenterImpl";

    /**
     * Binds the inherited purchaseDao field to GlobalPurchaseDao.getInstance(), so inherited code
     * that works through purchaseDao gets the global DAO.
     */
    public GlobalPurchasePresenterImpl() {
        purchaseDao = GlobalPurchaseDao.getInstance();
    }

    /**
     * Opens the FAQ page in a browser, using the URL that GlobalWebViewUtil.getUrl builds for this
     * activity, with null as its extra argument.
     */
    @Override
    public void contactCS(Activity activity) {
        GlobalWebViewUtil.openBrowser(activity, GlobalWebViewUtil.getUrl(activity
                , WebViewUtil.WebType.FAQ, null));
    }


    /**
     * Dispatches on productDetails.getPlatform(), sending GOOGLEPLAY and ONESTORE to separate
     * helpers; any other platform returns without touching the listener, and a null productDetails
     * throws NullPointerException here.
     */
    @Override
    public void getSDKOrderId(final Activity context, final PurchaseInfo purchaseInfo
            , PurchaseProductDetails productDetails, final PurchaseListener<OrderInfo> listener) {
        if (productDetails.getPlatform() == PurchasePlatformInfo.Platform.GOOGLEPLAY) {
            getSDKOrderIdForGooglePlay(context, purchaseInfo, productDetails, listener);
        } else if (productDetails.getPlatform() == PurchasePlatformInfo.Platform.ONESTORE) {
            getSDKOrderIdForOneStore(context, purchaseInfo, productDetails, listener);
        }

    }

    /**
     * Asks the manager for a Google Play order id; the callback's String data becomes the order
     * id, and the product id comes from purchaseInfo rather than from productDetails.
     */
    private void getSDKOrderIdForGooglePlay(final Activity context, final PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails, final PurchaseListener<OrderInfo> listener) {
        GlobalPurchaseManagerImpl.getSDKOrderId(context, purchaseInfo, productDetails, new ResultCallback<String>() {
            // The success code from the manager is ignored; only data reaches the listener.
            @Override
            public void onSuccess(int code, String data) {
                OrderInfo orderInfo = new OrderInfo();
                orderInfo.setOrderId(data);
                orderInfo.setProductId(purchaseInfo.getProductId());
                listener.onSuccess(orderInfo);
            }

            @Override
            public void onFailure(int code, String errMsg) {
                listener.onFailure(code, errMsg);
            }

            // PurchaseListener.onError needs a third argument that ResultCallback does not supply,
            // so a new empty HashMap fills it on every error.
            @Override
            public void onError(int code, String errMsg) {
                listener.onError(code, errMsg, new HashMap<String, Object>());
            }
        });
    }


    /**
     * Same adapter as the Google Play path, but the order id comes from
     * GlobalPurchaseManagerImpl.getSDKOrderIdForOneStore.
     */
    private void getSDKOrderIdForOneStore(final Activity context, final PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails, final PurchaseListener<OrderInfo> listener) {
        GlobalPurchaseManagerImpl.getSDKOrderIdForOneStore(context, purchaseInfo, productDetails, new ResultCallback<String>() {
            @Override
            public void onSuccess(int code, String data) {
                OrderInfo orderInfo = new OrderInfo();
                orderInfo.setOrderId(data);
                orderInfo.setProductId(purchaseInfo.getProductId());
                listener.onSuccess(orderInfo);
            }

            @Override
            public void onFailure(int code, String errMsg) {
                listener.onFailure(code, errMsg);
            }

            @Override
            public void onError(int code, String errMsg) {
                listener.onError(code, errMsg, new HashMap<String, Object>());
            }
        });
    }

    /**
     * Selects the delivery path from storePurchaseData.getPlatform(); purchaseInfo is handed on,
     * but neither helper passes it to the manager, and an unmatched platform leaves the listener
     * uncalled.
     */
    @Override
    public void deliver(Activity context, PurchaseInfo purchaseInfo, StorePurchaseData storePurchaseData
            , final PurchaseListener<DeliverInfo> listener) {
        if (storePurchaseData.getPlatform() == PurchasePlatformInfo.Platform.GOOGLEPLAY) {
            deliverForGooglePlay(context, purchaseInfo, storePurchaseData, listener);
        } else if (storePurchaseData.getPlatform() == PurchasePlatformInfo.Platform.ONESTORE) {
            deliverForOneStore(context, purchaseInfo, storePurchaseData, listener);
        }
    }


    /**
     * Sends the store purchase to the manager for Google Play delivery; the DeliverInfo product id
     * is read from the StorePurchaseData returned in the callback, not from the input object.
     */
    private void deliverForGooglePlay(Activity context, PurchaseInfo purchaseInfo, StorePurchaseData storePurchaseData
            , final PurchaseListener<DeliverInfo> listener) {
        GlobalPurchaseManagerImpl.deliverForGooglePlay(context, storePurchaseData, new ResultCallback<StorePurchaseData>() {
            @Override
            public void onSuccess(int code, StorePurchaseData data) {
                DeliverInfo deliverInfo = new DeliverInfo();
                deliverInfo.setProductId(data.getProductId());
                listener.onSuccess(deliverInfo);
            }

            @Override
            public void onFailure(int code, String errMsg) {
                listener.onFailure(code, errMsg);
            }

            @Override
            public void onError(int code, String errMsg) {
                listener.onError(code, errMsg, new HashMap<String, Object>());
            }
        });
    }


    /**
     * ONE store counterpart of deliverForGooglePlay, mapping success, failure and error exactly
     * the same way.
     */
    private void deliverForOneStore(Activity context, PurchaseInfo purchaseInfo, StorePurchaseData storePurchaseData
            , final PurchaseListener<DeliverInfo> listener) {
        GlobalPurchaseManagerImpl.deliverForOneStore(context, storePurchaseData, new ResultCallback<StorePurchaseData>() {
            @Override
            public void onSuccess(int code, StorePurchaseData data) {
                DeliverInfo deliverInfo = new DeliverInfo();
                deliverInfo.setProductId(data.getProductId());
                listener.onSuccess(deliverInfo);
            }

            @Override
            public void onFailure(int code, String errMsg) {
                listener.onFailure(code, errMsg);
            }

            @Override
            public void onError(int code, String errMsg) {
                listener.onError(code, errMsg, new HashMap<String, Object>());
            }
        });
    }

    /**
     * Builds the delivery request parameters according to the platform. For an unmatched platform
     * this method returns a RequestEntity from the no-argument constructor, which this return type
     * shows is a Map<String, String>, so that branch never returns null.
     */
    @Override
    public Map<String, String> getDeliverParams(Context context, StorePurchaseData storePurchaseData) {
        if (storePurchaseData.getPlatform() == PurchasePlatformInfo.Platform.GOOGLEPLAY) {
            return GlobalPurchaseManagerImpl.getDeliverParamsForGooglePlay(storePurchaseData);
        } else if (storePurchaseData.getPlatform() == PurchasePlatformInfo.Platform.ONESTORE) {
            return GlobalPurchaseManagerImpl.getDeliverParamsForOneStore(storePurchaseData);
        }
        return new RequestEntity();
    }
}
