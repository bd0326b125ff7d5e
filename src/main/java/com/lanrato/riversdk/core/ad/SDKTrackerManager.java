/*
 * Sends the first-install report with up to three attempts. onCreate takes the report url, sets
 * the user's first-run flag from a stored preference and starts attempt 1. startGMTracker submits
 * a shared task to the SDK executor. The task fills in the Google advertising id if none is known,
 * then posts a message to a main-looper handler, which calls report. report posts the bundle to
 * installUrl and either stores FIRST_RUN_FLAG or starts the next attempt.
 */
package com.lanrato.riversdk.core.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanrato.riversdk.common.utils.ApplicationPrefUtils;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.executors.SDKExecutorService;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;

import org.json.JSONObject;

/**
 * @description: 用于上报第一次安装的状态
 *
 */
public class SDKTrackerManager {

    public static final String TAG = "SDKTrackerManager";

    /**
     * Message code that marks a handler message as an install report request.
     */
    public static final int REPORT_INSTALL_INFO = 10000;

    /**
     * Created on the first start and reused afterward, so later attempts keep the first context
     * and bundle and change only the request count.
     */
    private static TackerTask mTask;

    private static Context mContext;

    /**
     * Bound to the main looper, so report runs on the main thread although the task runs on the
     * executor.
     */
    private static TackerHandler mHandler = new TackerHandler(Looper.getMainLooper());

    // 上报地址
    private static String installUrl;

    /**
     * Expects a non-null bundle holding the report url under "url". The key is removed so it does
     * not go into the request entity built from the bundle; a later call with that same bundle
     * keeps the url read before.
     */
    public static void onCreate(Activity activity, Bundle bundle) {
        mContext = activity.getApplicationContext();

        installUrl = bundle.getString("url", installUrl);
        bundle.remove("url");

        // 根据SharePreferences的信息设置userinfo的firstflag
        if(!ApplicationPrefUtils.getBoolean(mContext, ADPlugin.FIRST_RUN_FLAG, false)) {
            // A missing preference reads as false, so a fresh install reports first-run 1; the
            // flag is stored true only after the server answers with result 1.
            UserInformation.getInstance().setFirstRunFlag(1);
        } else {
            UserInformation.getInstance().setFirstRunFlag(0);
        }

        // 启动第一次上报
        SDKTrackerManager.startGMTracker(mContext, bundle, 1);
    }

    // 尝试启动tracker进行上报
    private static void startGMTracker(Context context, Bundle bundle, int requestCount) {
        if (mTask == null) {
            mTask = new TackerTask(context, bundle);
        }

        // 上报超过三次就不处理了
        if (requestCount > 3) {
            // Attempts are numbered from 1: repeated failures submit attempts 1, 2 and 3, and the
            // call with 4 ends here without submitting.
            return;
        }

        mTask.setRequestCount(requestCount);
        // 使用线程池
        SDKExecutorService.getInstance().submit(mTask);
    }

    // 实际上报处理
    private static void report(final Context context, final Bundle requestBundle, final int requestCount) {
        // 进行接口调用
        RequestEntity requestEntity = new RequestEntity(requestBundle);
        // The request entity is built from the bundle after onCreate removed its url key, and the
        // url comes from the static field instead.
        DoRequestUtil.getInstance().doPostRequest(context, installUrl, requestEntity, false, new NetCallback<JSONObject>(){

            @Override
            public void callbackSuccess(JSONObject object) {
                // Any other result counts as a failure and retries with the next count, including
                // a missing result field, which optInt reads as 0.
                if (object.optInt("result") == 1) {
                    ApplicationPrefUtils.setBoolean(context, ADPlugin.FIRST_RUN_FLAG, true);

                } else {
                    startGMTracker(context, requestBundle, requestCount + 1);
                }
            }

            @Override
            public void callbackError(String msg) {
                startGMTracker(context, requestBundle, requestCount + 1);
            }
        });
    }

    private static class TackerTask implements Runnable {
        private Context context;

        private Bundle requestBundle;

        private int requestCount;

        public TackerTask(Context context, Bundle requestBundle) {
            this.context = context;
            this.requestBundle = requestBundle;
        }

        public void setRequestCount(int requestCount) {
            this.requestCount = requestCount;
        }

        @Override
        public void run() {
            // The advertising id lookup runs here on the executor thread, before the message is
            // posted to the main thread.
            if (StringVerifyUtil.isEmpty(SDKInformation.getInstance().getGpid())) {
                String advertisingId = CommonUtils.getGoogleAdvertisingId(context);
                SDKInformation.getInstance().setGpid(context, advertisingId);
            }

            Message message = Message.obtain();
            message.what = REPORT_INSTALL_INFO;
            message.arg1 = requestCount;
            message.obj = requestBundle;

            // 调用handler到主线程进行上报操作。
            mHandler.sendMessage(message);
        }
    }

    private static class TackerHandler extends Handler {

        public TackerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == REPORT_INSTALL_INFO) {
                int requestCount = msg.arg1;

                Bundle requestBundle = (Bundle) msg.obj;

                // Reports with the stored application context rather than the task's own context.
                report(mContext, requestBundle, requestCount);
            }
        }
    }
}
