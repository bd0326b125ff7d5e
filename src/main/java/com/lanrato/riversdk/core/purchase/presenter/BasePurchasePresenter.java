/*
 * Base for purchase presenters tied to an activity. Each instance creates its own PurchaseDao and
 * keeps a cancel flag that a back press sets. It supplies empty lifecycle hooks so subclasses
 * override only the ones they need, and it leaves startPurchase abstract.
 */
package com.lanrato.riversdk.core.purchase.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.presenter.IActivityPresenter;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BasePurchasePresenter implements IActivityPresenter {

    public static final String TAG = "BasePurchasePresenter";

    protected PurchaseDao purchaseDao = null;

    /**
     * Starts false and becomes true on back press; it is atomic so it can be read and written from
     * different threads, and it is only cleared through setCancelState.
     */
    protected AtomicBoolean isCancel = new AtomicBoolean(false);

    public BasePurchasePresenter() {
        purchaseDao = new PurchaseDao();
    }

    public abstract void startPurchase(Activity activity, Bundle bundle, SDKCallback callback);

    /**
     * Sends code plus a map that holds "msg" only when msg is non-empty; a null callback gets
     * nothing.
     */
    protected static void errorCallback(int code, String msg, SDKCallback callback) {

        if (callback != null) {
            Map<String, String> datas = new HashMap<>();

            if (StringVerifyUtil.isNotEmpty(msg)) {
                datas.put("msg", msg);
            }
            callback.onResult(code, datas);
        }
    }

    public boolean isCancel() {
        // The field is protected and not final, so a subclass could null it; in that case the
        // state reads as not cancelled and setCancelState does nothing.
        if (isCancel != null) {
            return isCancel.get();
        }
        return false;
    }

    public void setCancelState(boolean cancelState) {
        if (isCancel != null) {
            isCancel.set(cancelState);
        }
    }

    @Override
    public void onCreate(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /**
     * Only marks the purchase as cancelled and does not close the activity; subclasses add their
     * own cancel handling after calling this.
     */
    public void onBackPressed() {
        setCancelState(true);
    }

    public interface PurchaseCallback {
        void onSuccess(Map<String, Object> orders);

        void onError(int errorCode, String errorMsg, Map<String, Object> orderData);

        void onFailure(int status, String msg);
    }

    /**
     * The default returns the message unchanged; PurchasePresenter overrides it to pull a code out
     * of the text.
     */
    public String getErrorCode(String msg) {
        return msg;
    }
}
