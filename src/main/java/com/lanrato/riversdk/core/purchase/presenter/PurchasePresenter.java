/*
 * Runs a purchase for a hosting activity. It unpacks the PurchaseInfo and platform that
 * PurchaseManager put in the bundle and passes them to the PurchasePresenterImpl singleton, with
 * itself acting as both ServerAction and ContactServiceAction. It turns the listener outcomes into
 * SDKCallback results: 1 with a productId on success, or the status and message on failure or
 * cancel. After reporting a result it closes the purchase activity. Activity results, destroy and
 * back press are forwarded to the singleton.
 */
package com.lanrato.riversdk.core.purchase.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.purchase.ServerAction;
import com.lanrato.riversdk.core.purchase.actions.NewResupplyAction;
import com.lanrato.riversdk.core.purchase.activity.GooglePlayV3Activity;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchasePlatformInfo;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class PurchasePresenter extends BasePurchasePresenter implements ServerAction, NewResupplyAction.ContactServiceAction {

    public static final String TAG = "PurchasePresenter";

    @Override
    public void startPurchase(Activity activity, Bundle bundle, SDKCallback callback) {

        // The bundle must be non-null; a missing key yields null and is passed on unchecked.
        PurchaseInfo purchaseInfo = (PurchaseInfo) bundle.getSerializable("PURCHASEINFO");
        PurchasePlatformInfo.Platform platform = (PurchasePlatformInfo.Platform) bundle.getSerializable("PURCHASE_PLATFORM");
        startPurchase(activity, purchaseInfo, platform, callback);
    }

    private void startPurchase(final Activity activity, final PurchaseInfo purchaseInfo, PurchasePlatformInfo.Platform platform, SDKCallback purchaseCallback) {
        // The listener is kept by the singleton's shared PurchaseAction, so it holds the activity
        // only weakly; it uses the application context for strings because that context outlives
        // the activity.
        final WeakReference<Activity> weakReference = new WeakReference<>(activity);
        final Context appContext = activity.getApplicationContext();
        PurchasePresenterImpl.getInstance().purchase(activity, platform, purchaseInfo, this, this, new PurchaseListener<Bundle>() {

            @Override
            public void onFailure(int status, String msg) {
                // The formatted text is only logged; the callback receives the raw msg.
                String errMsg = "[ code = " + status + " ] " + msg;
                LogHelper.w(TAG, "purchase onFailure msg = " + errMsg);
                errorCallback(status, msg, purchaseCallback);
                // If the activity has already been collected, get() returns null and the finish
                // helper skips it.
                finishGooglePlayV3Activity(weakReference.get());
            }

            @Override
            public void onCancel() {
                // Cancel is reported as code -1 with the localized "r1_user_cancel" text, and goes
                // through onFailure so it gets the same callback and activity finish.
                int code = -1;
                onFailure(code, appContext.getString(ResourceUtils.getStringId(appContext, "r1_user_cancel")));
            }

            @Override
            public void onError(int status, String msg, Map<String, Object> orderDatas) {
                // The order data is dropped; only status and msg reach the caller.
                onFailure(status, msg);
            }

            @Override
            public void onSuccess(Bundle resultData) {

                // If the callback or resultData is null, nothing is reported and the activity is
                // not finished here.
                if (purchaseCallback != null && resultData != null) {
                    String productId = null;
                    if (resultData.containsKey("productId")) {
                        productId = resultData.getString("productId");
                    } else {
                        productId = purchaseInfo.getProductId();// 服务器未返回productId以开发传的为准
                    }
                    Map<String, String> datas = new HashMap<>();
                    datas.put("productId", productId);
                    // Code 1 means success; the map always holds a "productId" key, which is null
                    // if neither the result nor purchaseInfo supplies one.
                    purchaseCallback.onResult(1, datas);
                    finishGooglePlayV3Activity(weakReference.get());
                }
            }
        });
    }

    private void finishGooglePlayV3Activity(Activity activity) {
        // Closes the host only when it is a live GooglePlayV3Activity, so running this presenter
        // from another activity leaves that activity open.
        if (CommonUtils.isValidActivity(activity) && activity instanceof GooglePlayV3Activity) {
            activity.finish();
        }
    }

    @Override
    public String getErrorCode(String msg) {
        // Captures the shortest text between "[" and the first ":]": "[E101:] failed" gives
        // "E101", while "[ code = 5 ] x" has no ":]" and gives "". A null msg throws from matcher.
        Pattern pattern = Pattern.compile("\\[(.*?)\\:]");
        Matcher m = pattern.matcher(msg);
        String errorCode = "";
        if (m.find()) {
            errorCode = m.group(1);
        }
        return errorCode;
    }

    /**
     * Always true, so applyPermission always returns false.
     */
    private boolean checkPermission(Context context) {
        return true;
    }

    public boolean applyPermission(Activity activity) {
        return !checkPermission(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
        // Forwarded so that RiverPurchaseHandler receives results from activities started during
        // the purchase.
        PurchasePresenterImpl.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        // Disposes the shared handler and drops the singleton's PurchaseAction, so the next
        // purchase builds a new one.
        PurchasePresenterImpl.getInstance().destory(activity);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super sets this presenter's own flag first; then the singleton flags its current
        // PurchaseAction.
        PurchasePresenterImpl.getInstance().cancel();
    }
}
