/*
 * Runs a list of named purchase steps one after another, where each step calls proceed on the
 * chain it receives to start the next step with its own result. Every proceed builds a fresh chain
 * pointing at index plus one that shares the same action list, purchase action, handler and
 * listener. Passing the end of the list turns the last result into the final listener callback,
 * and the cancel flag of the purchase action is checked before each step.
 */
package com.lanrato.riversdk.core.purchase.actions;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.purchase.PurchaseAction;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.purchase.ServerAction;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 支付流程链式处理.
 */
public class ActionChain implements PurchaseNameAction.Chain {

    public static final String TAG = "ActionChain";

    public WeakReference<Activity> weakReference;

    public List<PurchaseNameAction> actions;

    /**
     * Only the first chain fills this and afterActions; chains built in proceed start with empty
     * lists and see the extra steps only through the shared actions list.
     */
    public List<PurchaseNameAction> preActions = new ArrayList<>();

    public List<PurchaseNameAction> afterActions = new ArrayList<>();

    /**
     * 执行到链中的下一个点
     */
    public final int index;

    public PurchaseHandler purchaseHandler;

    public PurchaseAction purchaseAction;

    public PurchaseInfo purchaseInfo;

    public ServerAction serverAction;

    public PurchaseListener<Bundle> purchaseListener;

    public ActionChain(Activity activity,
                       List<PurchaseNameAction> actions,
                       int index,
                       PurchaseHandler purchaseHandler,
                       PurchaseAction purchaseAction) {
        this.weakReference = new WeakReference<>(activity);
        this.actions = actions;
        this.index = index;
        this.purchaseHandler = purchaseHandler;
        this.purchaseAction = purchaseAction;
        // Purchase info, server action and listener are read from the purchase action on every
        // construction, so all chains in one run share the same objects.
        this.purchaseInfo = purchaseAction.getPurchaseInfo();
        this.serverAction = purchaseAction.getServerAction();
        this.purchaseListener = purchaseAction.getPurchaseListener();
    }

    @Override
    public void proceed(Object data) {
        proceed(data, this.index);
    }

    @Override
    public void proceed(Object data, int index) {
        // A negative index is treated as a programming error and thrown rather than reported
        // through the listener.
        if (index < 0) {
            throw new RuntimeException("proceed error index = " + index);
        }

        // End of chain: a Bundle is a success result, a List goes to netErrorCallback under the
        // key PURCHSEDATA_LIST, and anything else is an unknown error with code 0. For example,
        // seven base steps plus one pre-action and one after-action make nine actions, so index 9
        // ends the chain.
        if (index >= actions.size()) {
            if (null != purchaseListener) {
                if (data instanceof Bundle) {
                    purchaseListener.onSuccess((Bundle) data);
                } else if (data instanceof List) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("PURCHSEDATA_LIST", data);
                    PurchaseNameAction.netErrorCallback(weakReference.get().getApplicationContext(), map, purchaseListener);
                } else {
                    PurchaseNameAction.unKnownErrorCallback(0, purchaseListener);
                }
            }
            return;
        }

        PurchaseNameAction currentAction = actions.get(index);

        LogHelper.d(TAG, "proceed index = " + index + " currentAction is " + currentAction.name);

        // Checked before each step, so a cancelled purchase stops at the next step boundary with
        // status -1 and the r1_user_cancel text.
        if (isCancel()) {
            LogHelper.d(TAG, "user cancel! currentAction is " + currentAction.name);

            if (null != purchaseListener) {
                purchaseListener.onFailure(-1, weakReference.get().getString(
                        ResourceUtils.getStringId(weakReference.get(), "r1_user_cancel")));
            }
            return;
        }

        // The step receives a chain at index + 1; calling its proceed(data) runs the following
        // step.
        ActionChain nextChain = new ActionChain(
                weakReference.get(),
                actions,
                index + 1,
                purchaseHandler,
                purchaseAction);

        currentAction.run(nextChain, data);
    }

    public boolean isCancel() {
        if (purchaseAction != null) {
            return purchaseAction.isCancel();
        }
        return false;
    }

    /**
     * Returns the position of the first step with this name, or -1 for an empty name or no match;
     * the result fits proceed(data, index) for jumping to a named step.
     */
    public int nameOfActionIndex(String name) {
        if (StringVerifyUtil.isEmpty(name)) {
            return -1;
        }
        for (int i = 0; i < actions.size(); i++) {
            PurchaseNameAction action = actions.get(i);
            if (name.equals(action.name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 在action之前添加 pre-action 回调
     */
    public void addPreAction(PurchaseNameAction... actions) {
        // Inserts the given steps before every existing step; the actions list must accept
        // additions, as the ArrayList built by RiverPurchaseHandler does.
        if (actions == null || actions.length <= 0) {
            return;
        }
        preActions = Arrays.asList(actions);
        this.actions.addAll(0, preActions);
    }

    /**
     * 在action之后添加 after-action 回调
     */
    public void addAfterAction(PurchaseNameAction... actions) {
        // Appends after the last base step, so these run only when that step calls proceed, and
        // their final result becomes the end-of-chain callback.
        if (actions == null || actions.length <= 0) {
            return;
        }
        afterActions = Arrays.asList(actions);
        this.actions.addAll(afterActions);
    }
}
