package com.lanrato.riversdk.functions.line;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class LineWrapper {
    public static final Integer SUCCESS = 1;
    public static final Integer CANCEL = -1;
    public static final Integer FAILED = 0;

    public static final String TAG = "LineWrapper";

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile LineWrapper instance;

    // 单例模式获取类的实例
    public static LineWrapper getInstance() {
        if (instance == null) {
            synchronized (LineWrapper.class) {
                if (instance == null) {
                    instance = new LineWrapper();
                }
            }
        }
        return instance;
    }

    private LineWrapper() {}

    // 触发LINE分享
    public void lineShare(Activity activity, String msgStr, String urlStr, final LineCallback<Boolean> callback) {
        // 打开第三方App
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("line://msg/text/" + Uri.encode(msgStr + "  " + urlStr)));
        try {
            activity.startActivity(intent);
            callback.onSuccess(true);
        } catch (Exception e) {
            callback.onFailed(FAILED, e.toString());
        }
    }

    // 回调接口
    public interface LineCallback<T> {
        /**
         * 成功回调
         *
         * @param t
         */
        void onSuccess(T t);

        /**
         * 取消回调
         */
        void onCancel();

        /**
         * 失败回调
         *
         * @param code
         * @param msg
         */
        void onFailed(int code, String msg);
    }

}
