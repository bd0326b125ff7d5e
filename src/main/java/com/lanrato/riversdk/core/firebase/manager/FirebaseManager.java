/*
 * Base class that controls how often the notification permission dialog is shown and how
 * notification taps are turned into routes. Call init before any other method, because every other
 * method uses the context, DAO and Gson that it sets up. onCreate saves the string extras of a
 * launch intent as JSON, and onReportServerCode later reads them back, routes them and clears
 * them. onNewIntent routes at once instead. Subclasses supply the dialog, click statistics, route
 * execution and token upload.
 */
package com.lanrato.riversdk.core.firebase.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.firebase.dao.FirebaseDao;
import com.lanrato.riversdk.core.util.NotificationUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class FirebaseManager {

    protected static final String TAG = FirebaseManager.class.getSimpleName();
    /**
     * Intents without this action are ignored by both onCreate and onNewIntent.
     */
    public static final String ACTION_OPEN_GAME_ACTIVITY = "ACTION_OPEN_GAME_ACTIVITY";

    /**
     * This is the extra key whose value is passed to statisticNotificationClick.
     */
    public static final String SEND_ID = "SEND_ID";

    protected FirebaseDao mFirebaseDao;
    protected Context mContext;
    protected Gson mGson;

    //路由
    public static final String FB_SOCIAL = "fb_social";
    public static final String FB_SHARE = "fb_share";
    public static final String HIDE_WINDOW = "hide_window";
    public static final String OPEN_BROWSER = "browser";
    public static final String OPEN_WEBVIEW = "webview";
    public static final String OPEN_WINDOW = "open_window";

    //action路由
    public static final String OPEN_WINDOW_STR = "打开浮层";
    public static final String HIDE_WINDOW_STR = "隐藏浮层";

    protected FirebaseManager() {

    }

    public void init(Context ctx) {
        mContext = ctx;
        mFirebaseDao = new FirebaseDao();
        mGson = new Gson();
    }

    public void checkPermissionStatusInterGame() {
        LogHelper.d(TAG, "checkPermissionStatusInterGame");
        // When notifications are enabled, the count is reset to 0, so turning them off later
        // brings the immediate first prompt back.
        if (NotificationUtil.isNotificationOpened(mContext)) {
            //通知开启之后，将显示次数还原为0
            mFirebaseDao.setLastShowPermissionDialogCount(mContext, 0);
            return;
        }
        long curTime = System.currentTimeMillis();
        long lastShowTime = mFirebaseDao.getLastShowPermissionDialogTime(mContext);
        int count = mFirebaseDao.getLastShowPermissionDialogCount(mContext);
        // A count of 0 shows the dialog at once, whatever the stored time.
        if (count == 0) {//第一次弹窗
            handleShowPermissionDialog();
            return;
        }
        // Counts 1 to 3 need 7 days since the last show, while a count of 4 or more needs 30. So
        // the prompts come once at once, then three times a week apart, then every 30 days. For
        // example, with a count of 4 and a last show 20 days ago, nothing happens.
        if (count > 3) {//弹窗次数大于3次
            // The L suffix keeps this in long arithmetic: 30 days is 2,592,000,000 ms, which is
            // more than Integer.MAX_VALUE.
            if ((curTime - lastShowTime) > 30 * 24 * 3600_000L) {
                handleShowPermissionDialog();
            }
            return;
        }
        if ((curTime - lastShowTime) > 7 * 24 * 3600_000L) {

            handleShowPermissionDialog();
        }
    }

    public abstract void showPermssionDialog(Context ctx);

    /**
     * Shows the dialog, records the current time, and then raises the stored count by one. The
     * count is read back from storage rather than passed in.
     */
    private void handleShowPermissionDialog() {
        showPermssionDialog(mContext);
        long curTime = System.currentTimeMillis();
        mFirebaseDao.setLastShowPermissionDialogTime(mContext, curTime);
        int count = mFirebaseDao.getLastShowPermissionDialogCount(mContext);
        count++;
        mFirebaseDao.setLastShowPermissionDialogCount(mContext, count);
    }


    public void onCreate(Intent intent) {
        LogHelper.d(TAG, "onCreate");

        String action = intent.getAction();
        if (!ACTION_OPEN_GAME_ACTIVITY.equals(action)) {
            return;
        }

        // getExtras() returns null when the intent has no extras.
        Bundle data = intent.getExtras();
        if (data == null) {
            return;
        }
        Map<String, String> notificationData = new HashMap<>();
        try {

            Set<String> keys = data.keySet();
            for (String key : keys) {
                Object object = data.get(key);
                LogHelper.d(TAG, "key:" + key + ",value:" + object);

                // Only String values are kept, so extras of other types are left out of the stored
                // JSON.
                if (object instanceof String) {
                    notificationData.put(key, (String) object);
                }
            }
            // This is saved for onReportServerCode, which routes it later rather than here.
            String jsonStr = mGson.toJson(notificationData);
            Log.d(TAG, "notification data=" + jsonStr);
            mFirebaseDao.setNotificationData(mContext, jsonStr);

            // sendId is null when the extras carry no SEND_ID.
            String sendId = data.getString(SEND_ID);
            //统计消息点击
            statisticNotificationClick(sendId);

        } catch (Exception e) {
            // Any failure while reading the extras, serialising or sending statistics is printed
            // and swallowed.
            e.printStackTrace();
        }
    }

    public void onReportServerCode() {
        String jsonData = mFirebaseDao.getNotificationData(mContext);
        LogHelper.d(TAG, "onReportServerCode:data=" + jsonData);

        // An empty string means there is no pending notification data to route.
        if (!TextUtils.isEmpty(jsonData)) {
            try {
                // Gson parses into a Map<String, Object>. The cast below holds for data saved by
                // onCreate, which stores only strings. Any other value type throws, and the catch
                // below handles it.
                Map<String, Object> dataMap = mGson.fromJson(jsonData, new TypeToken<Map<String, Object>>() {
                }.getType());
                Bundle data = new Bundle();
                Set<String> keys = dataMap.keySet();
                for (String key : keys) {
                    data.putString(key, (String) dataMap.get(key));
                }
                handleRoute(data);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Routes straight away and sends statistics without saving anything. The stored data is still
     * cleared by handleRoute.
     */
    public void onNewIntent(Intent intent) {
        LogHelper.d(TAG, "onNewIntent:" + intent.getAction());
        String action = intent.getAction();
        if (!ACTION_OPEN_GAME_ACTIVITY.equals(action)) {
            return;
        }
        Bundle data = intent.getExtras();
        if (data == null) {
            return;
        }
        String sendId = data.getString(SEND_ID);
        //统计消息点击
        statisticNotificationClick(sendId);

        handleRoute(data);
    }

    /**
     * 统计消息点击
     *
     * @param sendId
     */
    protected abstract void statisticNotificationClick(String sendId);

    /**
     * The saved notification data is cleared after every route, whichever entry point supplied the
     * bundle.
     */
    protected void handleRoute(Bundle data) {
        if (data == null) {
            return;
        }
        executeRoute(data);
        //处理完成之后，立刻清空数据
        mFirebaseDao.setNotificationData(mContext, "");
    }

    protected abstract void executeRoute(Bundle data);

    /**
     * 和自己的服务器通信，上传firebase token
     *
     * @param act
     * @param callback
     */
    public abstract void uploadFirebaseTokenToServer(Activity act, ResultCallback<String> callback);
}
