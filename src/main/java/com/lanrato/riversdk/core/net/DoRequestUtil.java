/*
 * Sends HTTP GET, POST, upload and download requests through OkHttpProxy from one shared instance,
 * and turns text replies into JSONObject results or error messages on a NetCallback. Each
 * asynchronous method can show a progress dialog. It posts the request URL to a handler on the
 * main looper, which keeps one dialog per URL in a shared map. The request's completion callback,
 * or its full-progress callback, then posts a matching dismiss that removes the dialog. The URL
 * also serves as the OkHttp tag, the value that cancelRequest passes on. A blocking GET variant
 * returns the raw Response instead.
 */
package com.lanrato.riversdk.core.net;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.view.SDKProgressDialog;
import com.lanrato.riversdk.net.okhttp.plus.OkHttpProxy;
import com.lanrato.riversdk.net.okhttp.plus.callback.OkCallback;
import com.lanrato.riversdk.net.okhttp.plus.listener.DownloadListener;
import com.lanrato.riversdk.net.okhttp.plus.listener.UploadListener;
import com.lanrato.riversdk.net.okhttp.plus.model.Progress;
import com.lanrato.riversdk.net.okhttp.plus.parser.OkTextParser;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * Reached only through getInstance. Request methods are synchronized on that one instance, but the
 * lock covers only building and enqueueing a request; the network callbacks run later, outside it.
 */
public class DoRequestUtil {
    public static final String TAG = "DoRequestUtil";
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile DoRequestUtil instance;

    /**
     * Bound to the main looper, so dialog creation and every access to the dialog map happen on
     * the UI thread, whichever thread sends the message.
     */
    private NetWorkHandler mHandler = new NetWorkHandler(Looper.getMainLooper());

    /**
     * Weak, so a remembered Activity can still be collected once it is gone; showProgress then
     * finds no valid Activity and skips the dialog.
     */
    private WeakReference<Activity> mActivity;
    /**
     * Message codes for NetWorkHandler. Each message carries the request URL in obj.
     */
    public static final int SHOW_PROGRESS = 10000;
    public static final int DISMISS_PROGRESS = 10001;
    /**
     * Keyed by request URL and touched only from the main-thread handler. It holds at most one
     * dialog per URL, and only that one is shown.
     */
    private static Map<String, SDKProgressDialog> mProgressDialogMap= new LinkedHashMap<String, SDKProgressDialog>();

    private class NetWorkHandler extends Handler {
        public NetWorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A message without obj maps to the empty string, which dismissProgress ignores.
            String url = "";
            if (null != msg.obj) {
                url = msg.obj.toString();
            }

            switch (msg.what) {
                case SHOW_PROGRESS:
                    showProgress(url);

                    break;

                case DISMISS_PROGRESS:
                    dismissProgress(url);
                    break;
            }
        }

    }

    private DoRequestUtil() {
    }

    /**
     * The first check skips the lock once the instance exists. The second check, inside the lock,
     * stops two threads that both saw null from each building an instance.
     */
    public static DoRequestUtil getInstance() {
        if (instance == null) {
            synchronized (DoRequestUtil.class) {
                if (instance == null) {
                    instance = new DoRequestUtil();
                }
            }
        }

        return instance;
    }

    private void showProgress(String url) {

        // A repeat show for a URL that already has a dialog shows no second one, which could
        // never be dismissed through the map.
        Activity activity = mActivity.get();
        if (CommonUtils.isValidActivity(activity) && !mProgressDialogMap.containsKey(url)) {
            SDKProgressDialog dialog = new SDKProgressDialog(activity);
            dialog.showDialog();
            // Two requests to the same URL therefore share this dialog, and the first of them to
            // finish removes and dismisses it.
            mProgressDialogMap.put(url, dialog);
        }
    }

    private void dismissProgress(String url) {
        // Dismissing a URL that has no dialog does nothing, so a second dismiss for the same
        // request, such as onSuccess after a full-progress dismiss, has no effect.
        if (StringVerifyUtil.isNotEmpty(url) && mProgressDialogMap.containsKey(url)){
            SDKProgressDialog dialog = mProgressDialogMap.remove(url);
            CommonUtils.dismissWithCheck(dialog);
        }
    }

    /**
     * do asynchronous get request
     *
     * @param context
     * @param url
     * @param params
     * @param callback
     */
    public synchronized void doGetRequest(final Context context, final String url, Map<String, String> params,
                                          final NetCallback<JSONObject> callback) {
        // Delegates with the progress display turned off.
        doGetRequest(context, url, params, false, callback);
    }

    /**
     * do asynchronous get request
     *
     * @param context
     * @param url
     * @param params
     * @param isShowProgress
     * @param callback
     */
    public synchronized void doGetRequest(final Context context, final String url, Map<String, String> params,
                                          final boolean isShowProgress, final NetCallback<JSONObject> callback) {
        LogHelper.i(TAG, "doGetRequest url = " + url);
        // An empty URL returns without calling back, so the callback never fires for it.
        if (StringVerifyUtil.isEmpty(url)) {
            LogHelper.i(TAG, "doGetRequest the url is empty");
            return;
        }

        if (isShowProgress) {
            // The show message is queued before the request is enqueued, so the matching dismiss
            // sent from a callback lands behind it in the main queue.
            sendShowProgressMessage(context, url);
        }

        OkCallback<String> okCallback = new OkCallback<String>(new OkTextParser()) {

            @Override
            public void onSuccess(int statusCode, String response) {
                // The dismiss is sent before parsing, so the dialog goes away whether or not the
                // body parses.
                if (isShowProgress) {
                    sendDismissProgressMessage(context, url);
                }

                LogHelper.i(TAG,
                        "doGetRequest[url=" + url + "] onSuccess code=" + statusCode + " result=" + (response == null ? "null" : response));

                // httpStatus 200 not corresponding callback
                if (StringVerifyUtil.isNotEmpty(response) && callback != null) {
                    // An empty body gets neither callbackSuccess nor callbackError. A body that is
                    // not a JSON object ends in callbackError with the parse message. Because the
                    // try also wraps callbackSuccess, an exception thrown inside the caller's
                    // handler comes back as callbackError.
                    try {
                        JSONObject resultJson = new JSONObject(response);
                        callback.callbackSuccess(resultJson);
                    } catch (Exception e) {
                        LogHelper.e(TAG, "doGetRequest[url=" + url + "] onSuccess parse error=" + e.toString());
                        callback.callbackError(e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Throwable e) {
                if (isShowProgress) {
                    sendDismissProgressMessage(context, url);
                }

                LogHelper.w(TAG, "doGetRequest[url=" + url + "] onFailure:" + e.toString());

                // Timeouts become a localized message; other failures pass the raw exception
                // message.
                requestFailureCallback(context, e, callback);

            }
        };

        // The URL doubles as the request tag, which is the kind of value cancelRequest hands to
        // OkHttpProxy.cancel.
        new OkHttpProxy().get().url(url).tag(url) // tag 指定为url
                .setParams(params) // Map<String,String> params
                .enqueue(okCallback);

    }

    /**
     * do synchronous get request
     *
     * @param url
     * @param params
     * @return response
     */
    public Response doGetRequestSync(final String url, Map<String, String> params) {
        // This blocks the calling thread until the response arrives. It takes no instance lock,
        // so other requests go on meanwhile. It returns null for an empty URL or on IOException.
        LogHelper.i(TAG, "doGetRequestSync url = " + url);
        if (StringVerifyUtil.isEmpty(url)) {
            LogHelper.i(TAG, "doGetRequestSync the url is empty");
            return null;
        }

        Response response = null;
        try {
            // The caller owns the returned OkHttp Response and should close it to release its
            // connection.
            response = new OkHttpProxy().get().url(url).tag(url) // tag 指定为url
                    .setParams(params) // Map<String,String> params
                    .execute();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return response;
    }

    /**
     * do asynchronous Post request
     *
     * @param context
     * @param url
     * @param params
     * @param callback
     */
    public synchronized void doPostRequest(final Context context, final String url, Map<String, String> params,
                                           final NetCallback<JSONObject> callback) {
        // Delegates with the progress display turned off.
        doPostRequest(context, url, params, false, callback);
    }

    /**
     * do asynchronous Post request
     *
     * @param context
     * @param url
     * @param params
     * @param callback
     */
    public synchronized void doPostRequest(final Context context, final String url, Map<String, String> params,
                                           final boolean isShowProgress, final NetCallback<JSONObject> callback) {
        LogHelper.i(TAG, "doPostRequest url = " + url);
        if (StringVerifyUtil.isEmpty(url)) {
            LogHelper.i(TAG, "doPostRequest the url is empty");
            return;
        }

        if (isShowProgress) {
            sendShowProgressMessage(context, url);
        }

        // Handles the response exactly as the GET callback does: dismiss first, then parse, with
        // empty bodies getting no callback and parse or handler errors going to callbackError.
        OkCallback<String> okCallback = new OkCallback<String>(new OkTextParser()) {

            @Override
            public void onSuccess(int statusCode, String result) {
                if (isShowProgress) {
                    sendDismissProgressMessage(context, url);
                }

                LogHelper.i(TAG,
                        "doPostRequest[url=" + url + "] onSuccess code=" + statusCode + " result="
                                + (result == null ? "null" : result));

                // httpStatus 200 not corresponding callback
                if (StringVerifyUtil.isNotEmpty(result) && callback != null) {
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        callback.callbackSuccess(resultJson);
                    } catch (Exception e) {
                        LogHelper.e(TAG, "doPostRequest onSuccess parse error=" + e.toString());

                        callback.callbackError(e.getMessage());
                    }
                }

            }

            @Override
            public void onFailure(Throwable e) {

                if (isShowProgress) {
                    sendDismissProgressMessage(context, url);
                }

                LogHelper.w(TAG, "doPostRequest[url=" + url + "] onFailure:" + e.toString());

                requestFailureCallback(context, e, callback);

            }
        };

        // Tags the request the same way as the GET. The params go through setParams here too, and
        // OkHttpProxy's post builder decides how they are sent.
        new OkHttpProxy().post().url(url).tag(url) // tag 指定为url
                .setParams(params) // Map<String,String> params
                .enqueue(okCallback);
    }

    /**
     * do file upload
     * @param context
     * @param url
     * @param fileParamsKey
     * @param filePath
     * @param params
     * @param callback
     */
    public synchronized void uploadFile(final Context context, final String url, final String fileParamsKey,
                                        final String filePath, Map<String, String> params, final boolean isShowProgress, final NetCallback<JSONObject> callback) {
        LogHelper.i(TAG, "uploadFile url = " + url + " fileParamsKey = " + fileParamsKey + " filePath = " + filePath);
        // Unlike GET and POST, this method has no empty-URL check. A null filePath throws
        // NullPointerException from the File constructor. A missing file is reported through
        // callbackError before any dialog is shown.
        File file = new File(filePath);
        if (!file.exists()) {
            if (callback != null) {
                callback.callbackError("file is not exist!");
            }
            return;
        }

        if (isShowProgress) {
            sendShowProgressMessage(context, url);
        }

        // Couples fileParamsKey with the file for the upload builder's file step.
        Pair<String, File> filePair = new Pair<String, File>(fileParamsKey, file);
        UploadListener<String> okCallback = new UploadListener<String>(new OkTextParser()) {

            @Override
            public void onSuccess(int statusCode, String result) {
                if (isShowProgress) {
                    sendDismissProgressMessage(context, url);
                }
                LogHelper.i(TAG, "uploadFile[url=" + url + "] onSuccess code=" + statusCode + " result="
                        + (result == null ? "null" : result));

                // httpStatus 200 not corresponding callback
                if (StringVerifyUtil.isNotEmpty(result) && callback != null) {
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        callback.callbackSuccess(resultJson);
                    } catch (Exception e) {
                        LogHelper.e(TAG, "uploadFile[url=" + url + "] onSuccess parse error=" + e.toString());
                        callback.callbackError(e.getMessage());
                    }
                }

            }

            @Override
            public void onFailure(Throwable e) {
                if (isShowProgress) {
                    sendDismissProgressMessage(context, url);
                }
                LogHelper.w(TAG, "uploadFile[url=" + url + "] onFailure:" + e.toString());

                // Unlike the GET and POST paths, timeouts are not mapped to the localized message
                // here; the raw exception message is passed on.
                if (callback != null) {
                    callback.callbackError(e.getMessage());
                }
            }

            @Override
            public void onUIProgress(Progress progress) {
                // When every byte has been sent, the dialog is dismissed early, before onSuccess,
                // and the later dismiss from onSuccess then finds no dialog. A zero-byte transfer
                // reports 0 of 0, which also matches.
                if (progress != null && progress.getCurrentBytes() == progress.getTotalBytes()) {
                    if (isShowProgress) {
                        sendDismissProgressMessage(context, url);
                    }

                }

                // This is a whole-number percentage. For example, 512 of 2048 bytes gives 512 *
                // 100 / 2048 = 25. An empty file has none to log.
                if (progress != null && progress.getTotalBytes() > 0) {
                    long percent = progress.getCurrentBytes() * 100 / progress.getTotalBytes();
                    LogHelper.w(TAG, "uploadFile[url=" + url + "] onUIProgress progress:" + percent + "%");
                }
            }
        };

        new OkHttpProxy().upload().url(url).tag(url).file(filePair)
                .setParams(params) // Map<String,String> params
                .start(okCallback);
    }

    /**
     * do file download
     * @param context
     * @param url
     * @param fileName
     * @param filePath
     * @param dfNetCallback
     */
    public synchronized void downloadFile(final Context context, final String url, final String fileName,
                                          final String filePath, final boolean isShowProgress, final NetCallback<File> dfNetCallback) {
        LogHelper.i(TAG, "downloadFile url = " + url + " fileName = " + fileName + " filePath = " + filePath);
        File file = new File(filePath);
        // Creates the target directory, with any missing parents, when it does not exist yet, so
        // the listener has somewhere to write.
        if (!file.exists()) {
            file.mkdirs();
        }

        if (isShowProgress) {
            sendShowProgressMessage(context, url);
        }

        // The listener gets the target directory and file name. Its onSuccess hands the resulting
        // File straight to dfNetCallback, with no JSON parsing.
        new OkHttpProxy().download(url, new DownloadListener(filePath, fileName) {

            @Override
            public void onSuccess(File file) {
                if (isShowProgress) {
                    sendDismissProgressMessage(context, url);
                }
                LogHelper.i(TAG, "downFile[url=" + url + "] onSuccess");
                if (dfNetCallback != null) {
                    dfNetCallback.callbackSuccess(file);
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (isShowProgress) {
                    sendDismissProgressMessage(context, url);
                }
                LogHelper.w(TAG, "downloadFile[url=" + url + "] onFailure:" + e.toString());
                if (dfNetCallback != null) {
                    dfNetCallback.callbackError(e.getMessage());
                }
            }

            @Override
            public void onUIProgress(Progress progress) {
                // Same early dismiss and percentage logging as the upload progress handler, for
                // example 1024 of 4096 bytes logs 25%.
                if (progress != null && progress.getCurrentBytes() == progress.getTotalBytes()) {
                    if (isShowProgress) {
                        sendDismissProgressMessage(context, url);
                    }

                }
                if (progress != null && progress.getTotalBytes() > 0) {
                    long percent = progress.getCurrentBytes() * 100 / progress.getTotalBytes();
                    LogHelper.w(TAG, "downloadFile[url=" + url + "] onUIProgress progress:" + percent + "%");
                }
            }

        });
    }

    /**
     * Reports the throwable's message, which may be null. A SocketTimeoutException with a non-null
     * context instead gets the string resource looked up by the name r1_sdk_request_timeout.
     * Nothing happens when callback is null.
     */
    private void requestFailureCallback(Context context, Throwable e, NetCallback<JSONObject> callback) {
        if (callback != null) {
            String errorMsg = e.getMessage();
            if ((context != null) && (e instanceof SocketTimeoutException)) {
                errorMsg = context.getString(ResourceUtils.getStringId(context, "r1_sdk_request_timeout"));
            }
            callback.callbackError(errorMsg);
        }
    }

    private void sendShowProgressMessage(Context context, String url) {

        // Only an Activity context can host a dialog, so other contexts silently skip the progress
        // display. The last Activity passed in is remembered, weakly, and used by showProgress.
        if (context instanceof Activity) {
            mActivity = new WeakReference<>((Activity) context);
            // The URL check keeps an empty key out of the dialog map, which dismissProgress could
            // not remove anyway.
            if (CommonUtils.isValidActivity((Activity) context) && mHandler != null && StringVerifyUtil.isNotEmpty(url)) {
                Message msg = Message.obtain();
                msg.obj = url;
                msg.what = SHOW_PROGRESS;
                mHandler.sendMessage(msg);
            }
        }
    }

    private void sendDismissProgressMessage(Context context, String url) {

        // Sent whatever the context is, because dismissProgress finds the dialog by URL alone and
        // ignores a URL that has no dialog.
        if (mHandler != null && StringVerifyUtil.isNotEmpty(url)) {
            Message msg = Message.obtain();
            msg.obj = url;
            msg.what = DISMISS_PROGRESS;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Empty tags are ignored. A non-empty one, such as a URL used as a tag by the methods above,
     * goes to OkHttpProxy.cancel.
     */
    public void cancelRequest(String tag) {
        if (StringVerifyUtil.isEmpty(tag)) {
            return;
        }

        new OkHttpProxy().cancel(tag);
    }

}
