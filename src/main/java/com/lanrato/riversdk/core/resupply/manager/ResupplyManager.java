/*
 * Singleton that coordinates resupply of purchase records through a QueueManager and a chain of
 * ResupplyDialog prompts. init loads saved ResupplyPurchaseInfo records in the background and
 * queues them as REINGAME tasks, which showReInGameResupplyDialog later offers to run.
 * showPurchaseResupplyDialog clears the queue, puts one PURCHASE task first, saves it to file, and
 * on confirm runs it with a callback. That callback sends success and cancel to the stored
 * OnContactServiceAction, or finishes the activity if there is none. Failures lead to a remind
 * dialog offering contact service or retry later.
 */
package com.lanrato.riversdk.core.resupply.manager;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.OnBtnClickListener;
import com.lanrato.riversdk.core.executors.SDKExecutorService;
import com.lanrato.riversdk.core.resupply.callback.OnContactServiceAction;
import com.lanrato.riversdk.core.resupply.callback.ResupplyCallback;
import com.lanrato.riversdk.core.resupply.model.ResupplyPurchaseInfo;
import com.lanrato.riversdk.core.resupply.model.ResupplyTask;
import com.lanrato.riversdk.core.resupply.util.PurchaseFileUtils;
import com.lanrato.riversdk.core.resupply.view.ResupplyDialog;

import java.util.List;

import org.json.JSONObject;

/**
 * module: manager
 *
 */

public class ResupplyManager {

    public static final String TAG = "ResupplyManager";
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile ResupplyManager instance;
    private QueueManager mQueueManager;
    /**
     * Set by each showPurchaseResupplyDialog call and read by all later dialog and callback paths,
     * so a new call replaces the listener for any flow still pending.
     */
    private OnContactServiceAction<JSONObject> mAction;

    private ResupplyManager() {
        mQueueManager = new QueueManager();
    }

    public static ResupplyManager getInstance() {
        if (instance == null) {
            synchronized (ResupplyManager.class) {
                if (instance == null) {
                    instance = new ResupplyManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化数据
     *
     * @param context
     */
    public synchronized void init(final Context context) {
        // The file read runs on the SDK executor, so tasks may be queued after init returns. A
        // dialog check made right away can therefore find an empty queue.
        SDKExecutorService.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                List<ResupplyPurchaseInfo> purchaseResupplyData = PurchaseFileUtils.getAllPurchaseInfo(context);
                //发现有补单信息，加入补单队列
                if (purchaseResupplyData != null && purchaseResupplyData.size() > 0) {
                    for (ResupplyPurchaseInfo resupplyPurchaseInfo : purchaseResupplyData) {
                        // Each saved record becomes a REINGAME task, appended in list order.
                        ResupplyTask task = new ResupplyTask(ResupplyTask.REINGAME, resupplyPurchaseInfo);
                        mQueueManager.add(task);
                    }
                }
            }
        });
    }

    /**
     * Index 0 puts this purchase ahead of any queued task, although showPurchaseDialog clears the
     * queue just before.
     */
    private synchronized void insertResupplyInfo(Context context, ResupplyPurchaseInfo info) {
        if (info != null && mQueueManager != null) {
            ResupplyTask task = new ResupplyTask(ResupplyTask.PURCHASE, info);
            mQueueManager.insert(task, 0);
            // 确保支付过的订单信息记录在文件中
            writePurchaseInfoInFile(context.getApplicationContext(), info);
        }
    }


    /**
     * The save runs asynchronously on the SDK executor; converting to the application context
     * keeps the Activity out of the file write.
     */
    public void writePurchaseInfoInFile(final Context context, final ResupplyPurchaseInfo resupplyPurchaseInfo) {
        SDKExecutorService.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                PurchaseFileUtils.saveDataInFile(context.getApplicationContext(), resupplyPurchaseInfo);
            }
        });
    }


    /**
     * An invalid activity is skipped with no feedback. Exceptions while showing the dialog are
     * printed and swallowed, unlike the purchase path, which reports them to mAction.
     */
    public void showReInGameResupplyDialog(final Activity activity) {
        // 确保为合法的Activity。
        if (CommonUtils.isValidActivity(activity)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        showReInGameDialog(activity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }


    private void showReInGameDialog(final Activity activity) {
        // No dialog is shown when the queue is empty, for example before init's background load
        // has finished or after a previous drain.
        if (mQueueManager != null && mQueueManager.getQueueSize() > 0) {
            // 确保为合法的Activity。
            if (CommonUtils.isValidActivity(activity)) {
                LogHelper.e(TAG, "show dialog");
                // Only confirm acts; onCancel is empty, so queued tasks stay for a later prompt.
                new ResupplyDialog(activity).setCanceled(false)
                        .setContent(ResourceUtils.getStringId(activity, "r1_sdk_ingame_resupply_tips"))
                        .setClickListener(ResourceUtils.getStringId(activity, "r1_sdk_confirm"),
                                -1, new OnBtnClickListener() {
                                    @Override
                                    public void onConfirm() {
                                        doReInGameResupply(activity);
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                }).show();
            }
        }
    }

    private void doReInGameResupply(Activity activity) {
        // 表示从游戏重新进入，检测到游戏重新进入时直接补单直到补单完成。
        if (mQueueManager != null) {
            // Pops the head until the queue is empty. Each task also receives the queue, so
            // execute can add or remove entries and change how long this loop runs.
            while (mQueueManager.getQueueSize() > 0) {
                LogHelper.i(TAG, "doReInGameResupply queue size = " + mQueueManager.getQueueSize());
                mQueueManager.pop().execute(activity, mQueueManager);
            }
        }
    }



    public void showPurchaseResupplyDialog(final Activity activity,
                                           final ResupplyPurchaseInfo purchaseInfo, OnContactServiceAction<JSONObject> action) {

        // Stored before the UI hop so the dialog and all later callbacks see it. With an invalid
        // activity, the action stays stored but nothing is shown and no callback fires.
        mAction = action;
        if (CommonUtils.isValidActivity(activity)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        showPurchaseDialog(activity, purchaseInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception while clearing, queueing or showing is reported to the
                        // listener as a failure carrying the exception's message.
                        if (mAction != null) {
                            // 异常处理
                            mAction.onResupplyFailure(e.getMessage());
                        }
                    }
                }
            });
        }
    }

    private void showPurchaseDialog(final Activity activity, final ResupplyPurchaseInfo info) {
        //确保队列中没有其他数据
        mQueueManager.clear();
        // 插入支持订单过程中成功支付的订单
        insertResupplyInfo(activity, info);

        // 确保为合法的Activity。
        if (CommonUtils.isValidActivity(activity)) {
            // Cancel reports onResupplyCancel, but the queued PURCHASE task and the file save
            // already requested are left in place.
            new ResupplyDialog(activity).setCanceled(false)
                    .setContent(ResourceUtils.getStringId(activity, "r1_sdk_purchase_resupply_tips"))
                    .setClickListener(ResourceUtils.getStringId(activity, "r1_sdk_confirm"),
                            -1, new OnBtnClickListener() {
                                @Override
                                public void onConfirm() {
                                    doPurchaseResupply(activity);
                                }

                                @Override
                                public void onCancel() {
                                    if (mAction != null) {
                                        mAction.onResupplyCancel();
                                    }
                                }
                            }).show();
        }
    }

    /**
     * Same draining loop as doReInGameResupply, but each task gets a callback that routes its
     * outcome to mAction. When no listener was given, the callback finishes the activity instead.
     */
    private void doPurchaseResupply(final Activity activity) {
        if (mQueueManager != null) {
            while (mQueueManager.getQueueSize() > 0) {
                LogHelper.i(TAG, "doPurchaseResupply queue size = " + mQueueManager.getQueueSize());
                mQueueManager.pop().execute(activity, mQueueManager, new ResupplyCallback<JSONObject>() {
                    @Override
                    public void onResupplySuccess(JSONObject jsonObject) {
                        if (mAction != null) {
                            mAction.onResupplySuccess(jsonObject);
                        } else if (activity != null) {
                            activity.finish();
                        }
                    }

                    @Override
                    public void onResupplyFailure(String msg) {
                        // Failure is not sent to mAction directly. The remind dialog's buttons
                        // decide whether it becomes onContactService or onResupplyFailure.
                        showRemindDialog(activity, msg);
                    }

                    @Override
                    public void onResupplyCancel() {
                        if (mAction != null) {
                            mAction.onResupplyCancel();
                        } else if (activity != null) {
                            activity.finish();
                        }
                    }
                });
            }
        }
    }

    public void showRemindDialog(final Activity context, final String msg) {
        if (CommonUtils.isValidActivity(context)) {
            // Posts through the SDK executor's main-thread helper rather than runOnUiThread. If
            // showing fails, mAction receives the original msg, not the exception text.
            SDKExecutorService.getInstance().executeInMainThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        showRemind(context, msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (mAction != null) {
                            // 异常处理
                            mAction.onResupplyFailure(msg);
                        }
                    }
                }
            });
        }
    }

    private void showRemind(final Activity activity, final String msg) {
        if (CommonUtils.isValidActivity(activity)) {
            // Confirm leads to contact service and cancel (retry later) to failure with msg;
            // without a listener, both buttons just finish the activity.
            new ResupplyDialog(activity).setCanceled(false)
                    .setContent(ResourceUtils.getStringId(activity, "r1_sdk_contact_service_tips"))
                    .setClickListener(ResourceUtils.getStringId(activity, "r1_sdk_contact_service"),
                            ResourceUtils.getStringId(activity, "r1_sdk_retry_later"),
                            new OnBtnClickListener() {
                                @Override
                                public void onConfirm() {
                                    if (mAction != null) {
                                        mAction.onContactService();
                                    } else if (activity != null) {
                                        activity.finish();
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    if (mAction != null) {
                                        mAction.onResupplyFailure(msg);
                                    } else if (activity != null) {
                                        activity.finish();
                                    }
                                }
                            })
                    .show();
        }
    }

}
