/*
 * Process-wide coordinator for store operations. It keeps one PurchaseAction that is reused
 * between purchases, sets its platform, info, listener, server action and follow-up resupply
 * actions on each call, and then starts it. Product detail queries use a new
 * QueryProductDetailsAction each time. cancel flags the current action, and destory disposes
 * RiverPurchaseHandler and clears the action.
 */
package com.lanrato.riversdk.core.purchase.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.PurchaseAction;
import com.lanrato.riversdk.core.purchase.QueryProductDetailsAction;
import com.lanrato.riversdk.core.purchase.RiverPurchaseHandler;
import com.lanrato.riversdk.core.purchase.ServerAction;
import com.lanrato.riversdk.core.purchase.actions.NewPrepareResupplyAction;
import com.lanrato.riversdk.core.purchase.actions.NewResupplyAction;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchasePlatformInfo;

import java.util.List;

import org.json.JSONObject;

public class PurchasePresenterImpl {
    private static final String TAG = "PurchasePresenterImpl";

    /**
     * volatile makes the double-checked locking in getInstance safe, so other threads never see a
     * partly built instance.
     */
    private volatile static PurchasePresenterImpl instance = null;

    private PurchaseAction purchaseAction;

    private PurchasePresenterImpl() {

    }

    public static PurchasePresenterImpl getInstance() {
        // The outer check avoids taking the lock once the instance exists; the inner check stops
        // two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (PurchasePresenterImpl.class) {
                if (instance == null) {
                    instance = new PurchasePresenterImpl();
                }
            }
        }

        return instance;
    }

    public void purchase(Activity activity,
                         PurchasePlatformInfo.Platform purchasePlatform,
                         final PurchaseInfo purchaseInfo,
                         final ServerAction serverAction,
                         final NewResupplyAction.ContactServiceAction contactServiceAction,
                         final PurchaseListener<Bundle> purchaseListener) {

        // The same action is reused until destory, so a second purchase overwrites the listener
        // and other settings left by the previous one.
        if(purchaseAction == null){
            purchaseAction = new PurchaseAction();
        }

        purchaseAction.setPlatform(purchasePlatform)
                .setPurchaseInfo(purchaseInfo)
                .setPurchaseListener(purchaseListener)
                .setServerAction(serverAction)
                .setAfterActions(
                        new NewPrepareResupplyAction("NewPrepareResupplyAction"),
                        new NewResupplyAction("NewResupplyAction", contactServiceAction))
                .startPurchase(activity);
    }

    public void queryProductIdDetails(Activity activity,
                                      PurchasePlatformInfo.Platform purchasePlatform,
                                      List<String> productIds,
                                      PurchaseListener<JSONObject> listener) {

        // Each query builds its own action, so queries share no state with each other or with the
        // stored purchase action.
        new QueryProductDetailsAction().setPlatform(purchasePlatform)
                .setProductIds(productIds)
                .setQueryListener(listener)
                .queryProductDetails(activity);
    }

    public void cancel() {
        LogHelper.e(TAG, "cancel");
        // Does nothing when no purchase has started since the last destory.
        if (purchaseAction != null){
            purchaseAction.setCancel(true);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        RiverPurchaseHandler.getInstance().onActivityResult(activity,requestCode,resultCode,data);
    }

    public void destory(Context context) {
        RiverPurchaseHandler.getInstance().dispose(context);
        // After this, cancel is a no-op until purchase creates a new action.
        purchaseAction = null;
    }
}
