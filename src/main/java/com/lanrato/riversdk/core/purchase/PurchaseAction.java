package com.lanrato.riversdk.core.purchase;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.core.purchase.actions.PurchaseNameAction;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchasePlatformInfo;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One purchase request: the store platform, what to buy, the server side, the listener for the
 * result and the actions to run around the built-in chain. Setters return this for chaining, and
 * startPurchase hands the request to RiverPurchaseHandler.
 */
public class PurchaseAction {

    private PurchasePlatformInfo.Platform platform;

    private PurchaseInfo purchaseInfo;

    private PurchaseListener<Bundle> purchaseListener;

    private ServerAction serverAction;

    /** Run before the built-in chain; none unless set. */
    private PurchaseNameAction[] preActions;

    /** Run after the built-in chain, receiving what its last action passes on. */
    private PurchaseNameAction[] afterActions;

    /** Checked by the chain before each action. */
    private AtomicBoolean cancel = new AtomicBoolean(false);

    public PurchaseAction setPlatform(PurchasePlatformInfo.Platform platform) {
        this.platform = platform;
        return this;
    }

    public PurchasePlatformInfo.Platform getPlatform() {
        return platform;
    }

    public PurchaseAction setPurchaseInfo(PurchaseInfo purchaseInfo) {
        this.purchaseInfo = purchaseInfo;
        return this;
    }

    public PurchaseInfo getPurchaseInfo() {
        return purchaseInfo;
    }

    public PurchaseAction setPurchaseListener(PurchaseListener<Bundle> purchaseListener) {
        this.purchaseListener = purchaseListener;
        return this;
    }

    public PurchaseListener<Bundle> getPurchaseListener() {
        return purchaseListener;
    }

    public PurchaseAction setServerAction(ServerAction serverAction) {
        this.serverAction = serverAction;
        return this;
    }

    public ServerAction getServerAction() {
        return serverAction;
    }

    public PurchaseNameAction[] getPreActions() {
        return preActions;
    }

    public PurchaseAction setAfterActions(PurchaseNameAction... afterActions) {
        this.afterActions = afterActions;
        return this;
    }

    public PurchaseNameAction[] getAfterActions() {
        return afterActions;
    }

    public boolean isCancel() {
        return cancel.get();
    }

    public void setCancel(boolean cancel) {
        this.cancel.set(cancel);
    }

    public void startPurchase(Activity activity) {
        RiverPurchaseHandler.getInstance().startPurchase(activity, this);
    }
}
