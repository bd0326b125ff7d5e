/*
 * Shows an optional progress Dialog while a page loads and hides it when loading finishes, refuses
 * pages with SSL errors, and logs load errors. onPageStarted and onPageFinished are the only
 * callers of showProgressDialog and dismissDialog. Both touch the dialog only when one was given
 * and CommonUtils.isValidActivity accepts the activity. SDKWebView.init creates this client and
 * passes itself in through setSDKWebView.
 */
package com.lanrato.riversdk.core.webveiew;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;

/**
 * 处理webview的一些事件和控制
 */
public class SDKWebViewClient extends WebViewClient {
    public static final String TAG = SDKWebViewClient.class.getSimpleName();

    protected Activity mActivity;
    protected Dialog mProgressDialog;
    protected SDKWebView mSDKWebView;

    public SDKWebViewClient(Activity activity) {
        this(activity, null);
    }

    public SDKWebViewClient(Activity activity, Dialog progressDialog) {
        mActivity = activity;
        this.mProgressDialog = progressDialog;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        LogHelper.i(TAG, "SDKWebViewClient onPageStarted: " + url);
        showProgressDialog();
    }

    /**
     * Cancelling the handler stops the load rather than proceeding past the certificate error. A
     * null error is logged as an empty message, and nothing is cancelled when the view or the
     * handler is null.
     */
    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
        //ssl认证出错时不加载该页面
        String errorMsg = "";
        if (error != null) {
            errorMsg = error.toString();
        }
        LogHelper.e(TAG, "SDKWebViewClient onReceivedSslError error=" + errorMsg);
        if(webView != null && handler != null) {
            handler.cancel();
        }
    }

    /**
     * Only logs. The progress dialog is not dismissed here, so hiding it relies on onPageFinished.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        LogHelper.e(TAG, "SDKWebViewClient onReceivedError url: " + failingUrl
                + " errorCode:" + errorCode
                + " description:" + description);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        LogHelper.i(TAG, "SDKWebViewClient onPageFinished: " + url);
        dismissDialog();
    }

    protected void showProgressDialog() {
        if (mProgressDialog != null && CommonUtils.isValidActivity(mActivity)) {
            mProgressDialog.show();
        }
    }

    protected void dismissDialog() {
        if (mProgressDialog != null && CommonUtils.isValidActivity(mActivity)) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Called from SDKWebView.init before this client is registered on the view; nothing in this
     * class reads it.
     */
    public void setSDKWebView(SDKWebView sdkWebView) {
        mSDKWebView = sdkWebView;
    }
}
