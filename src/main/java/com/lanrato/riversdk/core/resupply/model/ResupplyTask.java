/*
 * Retries the server request for one purchase record on the SDK executor and counts the attempts.
 * execute stores the activity, callback and QueueManager, and runTask then submits a Runnable that
 * marks the task running, increments the attempt count, calls setRetry on the purchase info and
 * posts the request. On success the saved purchase file is deleted and the task is removed from
 * the manager. On failure the task is re-added and resubmitted until the count reaches
 * MAX_RESUPPLY_TIME; then the purchase info is written back to a file and the failure callback
 * fires. destory clears the task's state.
 */
package com.lanrato.riversdk.core.resupply.model;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.executors.SDKExecutorService;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.resupply.callback.ResupplyCallback;
import com.lanrato.riversdk.core.resupply.manager.QueueManager;
import com.lanrato.riversdk.core.resupply.util.PurchaseFileUtils;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class ResupplyTask {
    public static final int MAX_RESUPPLY_TIME = 3;
    public static final int PURCHASE = 2;
    public static final int REINGAME = 1;
    public static final String TAG = "ResupplyTask";
    private Activity mActivity;
    private ResupplyCallback<JSONObject> mCallback;
    private AtomicBoolean mIsRunning = new AtomicBoolean(false);
    private AtomicBoolean mIsSuccess = new AtomicBoolean(false);
    private QueueManager mQueueManager = null;
    /**
     * Only PURCHASE makes doRequest send isPurchase as true; the constructor always overwrites
     * this default.
     */
    private int mRunPos = PURCHASE;
    private AtomicInteger mSupplyTimes = new AtomicInteger(0);
    private Runnable mTask = null;
    private ResupplyPurchaseInfo mPurchaseInfo;

    public ResupplyTask(int runPos, ResupplyPurchaseInfo purchaseInfo) {
        this.mRunPos = runPos;
        this.mPurchaseInfo = purchaseInfo;
    }

    public void execute(Activity activity, QueueManager queueManager) {
        execute(activity, queueManager, null);
    }

    /**
     * Does nothing if the activity fails CommonUtils.isValidActivity or queueManager is null, so
     * no request is sent and no callback runs.
     */
    public void execute(Activity activity, QueueManager queueManager, ResupplyCallback<JSONObject> resupplyCallback) {
        if (CommonUtils.isValidActivity(activity) && queueManager != null) {
            LogHelper.i(TAG, "execute task isSuccess = " + isSuccess() + " times = " + getSupplyTimes());
            this.mActivity = activity;
            this.mCallback = resupplyCallback;
            this.mQueueManager = queueManager;
            runTask();
        }
    }

    private void runTask() {
        // The Runnable is built once and the same instance is resubmitted for each retry.
        if (mTask == null) {
            mTask = new Runnable() {
                public void run() {
                    if (mIsRunning != null) {
                        mIsRunning.set(true);
                    }
                    if (mSupplyTimes != null) {
                        mSupplyTimes.getAndIncrement();
                    }
                    if (mPurchaseInfo != null) {
                        mPurchaseInfo.setRetry();
                    }
                    doRequest();
                }
            };
        }
        SDKExecutorService.getInstance().execute(mTask);
    }

    private void doRequest() {
        // If the purchase info, its URL or its request entity is missing, no request is made and
        // neither callback runs, so mIsRunning stays true.
        if (mPurchaseInfo != null && StringVerifyUtil.isNotEmpty(mPurchaseInfo.getUrl()) && mPurchaseInfo.getPurchaseRequestEntity() != null) {
            boolean isPurchase = false;
            if (getRunPosition() == PURCHASE) {
                isPurchase = true;
            }
            NetCallback<JSONObject> callback = new NetCallback<JSONObject>() {
                public void callbackSuccess(JSONObject result) {
                    if (mIsSuccess != null) {
                        mIsSuccess.set(true);
                    }
                    if (mIsRunning != null) {
                        mIsRunning.set(false);
                    }
                    LogHelper.d(TAG, "doRequest callbackSuccess result = " + (result == null ? "" : result.toString()));
                    afterExecuteSuccess(result);
                }

                public void callbackError(String errorMsg) {
                    if (mIsSuccess != null) {
                        mIsSuccess.set(false);
                    }
                    if (mIsRunning != null) {
                        mIsRunning.set(false);
                    }
                    LogHelper.d(TAG, "doRequest callbackError error = " + errorMsg);
                    afterExecuteFailure(errorMsg);
                }

            };
            // Each attempt overwrites the "retry" entry with the current retry count from the
            // purchase info.
            mPurchaseInfo.getPurchaseRequestEntity().put("retry", String.valueOf(mPurchaseInfo.getRetryTime()));
            DoRequestUtil.getInstance().doPostRequest(this.mActivity, mPurchaseInfo.getUrl(), mPurchaseInfo.getPurchaseRequestEntity(), isPurchase, callback);
        }
    }

    private void loop() {
        if (getRunPosition() != REINGAME || mQueueManager == null || mQueueManager.getQueueSize() <= 0) {
            destory();
        } else {
            execute(mActivity, mQueueManager);
        }
    }

    private void afterExecuteSuccess(JSONObject resultExtras) {
        // The file name is read before destory, because destory nulls mPurchaseInfo; swapping
        // these two lines would make getPurchaseInfo() return null here.
        PurchaseFileUtils.deleteFile(mActivity.getApplicationContext(), getPurchaseInfo().getFileName());
        destory();
        mQueueManager.remove(this);
        if (mCallback != null) {
            mCallback.onResupplySuccess(resultExtras);
        }
    }

    private void afterExecuteFailure(String error) {
        // Equality test against a count that run() increments before each request: with
        // MAX_RESUPPLY_TIME 3, failures at counts 1 and 2 re-queue and resubmit, and the failure
        // at count 3 gives up.
        if (getSupplyTimes() == MAX_RESUPPLY_TIME) {
            // The purchase info is saved before destory clears it.
            PurchaseFileUtils.saveDataInFile(mActivity.getApplicationContext(), getPurchaseInfo());
            destory();
            mQueueManager.remove(this);
            if (mCallback != null) {
                mCallback.onResupplyFailure(error);
            }
            return;
        }
        // The task is put back in the manager before the same Runnable is resubmitted.
        mQueueManager.add(this);
        runTask();
    }

    public Runnable getTask() {
        return this.mTask;
    }

    public int getSupplyTimes() {
        if (this.mSupplyTimes == null) {
            return 0;
        }
        return this.mSupplyTimes.get();
    }

    public boolean isRunning() {
        if (mIsRunning == null) {
            return false;
        }
        return this.mIsRunning.get();
    }

    public boolean isSuccess() {
        if (mIsSuccess == null) {
            return false;
        }
        return this.mIsSuccess.get();
    }

    public int getRunPosition() {
        return this.mRunPos;
    }

    public ResupplyPurchaseInfo getPurchaseInfo() {
        return this.mPurchaseInfo;
    }

    /**
     * After this, getSupplyTimes, isRunning and isSuccess fall back to 0, false and false through
     * their null checks.
     */
    public void destory() {
        this.mTask = null;
        this.mPurchaseInfo = null;
        this.mSupplyTimes = null;
        this.mIsSuccess = null;
        this.mIsRunning = null;
    }
}
