/*
 * Builds a WebView preset for SDK pages: each constructor runs init, which applies settings
 * through initSetting and attaches an SDKWebChromeClient and an SDKWebViewClient that both hold a
 * reference back to this view. Callers then load a URL or HTML with load and loadData, call page
 * JavaScript with invokeJSMethod, and move through pages with the page helpers. An optional scroll
 * callback installs a GestureDetector that onTouchEvent consults on each touch to report vertical
 * flings. The host must forward onActivityResult and call onDestroy when done, which unsets both
 * clients and destroys the view.
 */
package com.lanrato.riversdk.core.webveiew;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.webveiew.view.IExtendView;

import java.util.HashMap;

/**
 * 基础类,初始化基础设置
 */
public class SDKWebView extends WebView {
    public static final String TAG = SDKWebView.class.getSimpleName();

    /**
     * Host activity, assigned first in init; initSetting reads its application flags and closePage
     * finishes it.
     */
    protected Activity mActivity;

    protected SDKWebChromeClient webChromeClient;
    protected SDKWebViewClient webViewClient;

    /**
     * Stays null until setWebviewScroolCallback gets a non-null callback; onTouchEvent skips it
     * while it is null.
     */
    protected GestureDetector mGestureDetector;

    protected IExtendView extendView;

    /**
     * The constructors pass a null AttributeSet to WebView and differ only in which progress
     * indicator reaches init: none, a ProgressBar for the chrome client, or a Dialog for the view
     * client.
     */
    public SDKWebView(Activity activity) {
        super(activity, null);
        init(activity, null, null);
    }

    public SDKWebView(Activity activity, ProgressBar progressBar) {
        super(activity, null);
        init(activity, progressBar, null);
    }

    public SDKWebView(Activity activity, Dialog progressDialog) {
        super(activity, null);
        init(activity, null, progressDialog);
    }

    /**
     * mActivity must be assigned before initSetting runs, because initSetting reads the activity's
     * application flags. A non-null progressBar or progressDialog selects the client constructor
     * that takes it; otherwise the single-argument constructor is used. Each client receives this
     * view through setSDKWebView before it is registered.
     */
    protected void init(Activity activity, ProgressBar progressBar, Dialog progressDialog) {
        this.mActivity = activity;

        initSetting();
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        setVerticalScrollbarOverlay(true);
        //支持WebChromeClient
        if (progressBar != null) {
            webChromeClient = new SDKWebChromeClient(activity, progressBar);
        } else {
            webChromeClient = new SDKWebChromeClient(activity);
        }
        webChromeClient.setSDKWebView(this);
        setWebChromeClient(webChromeClient);

        if (progressDialog != null) {
            webViewClient = new SDKWebViewClient(activity, progressDialog);
        } else {
            webViewClient = new SDKWebViewClient(activity);
        }
        webViewClient.setSDKWebView(this);
        setWebViewClient(webViewClient);

        // Runs last, on the fully set up view; outside API 11 to 16 it does nothing.
        removeJavascriptInterfaces(this);
    }

    @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
    protected void initSetting() {
        WebSettings webSettings = getSettings();
        // Remote debugging is turned on only from API 19 and only when the app is built
        // debuggable. It is a static switch, so it covers every WebView in the process.
        if (Build.VERSION.SDK_INT >= 19
                && (mActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // From API 21, a page loaded over HTTPS may not load HTTP subresources.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL); //设置排版引擎
        webSettings.setDefaultTextEncodingName("UTF-8");//设置编码格式
        webSettings.setSupportMultipleWindows(true);//启动多窗口支持
        webSettings.setJavaScriptEnabled(true);// 设置启用javascript脚本
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新窗口
        webSettings.setDomStorageEnabled(true);//支持localStorage(序列化存储方式)、html5之中的Web Storage（值对数据）
        webSettings.setSupportZoom(true); //支持缩放
        webSettings.setBuiltInZoomControls(true); //启用内置的缩放功能
        webSettings.setUseWideViewPort(true); //使html适应手机屏幕大小
        // Keeps pinch zoom from the built-in controls but hides the on-screen zoom buttons.
        if (Build.VERSION.SDK_INT > 11) {
            webSettings.setDisplayZoomControls(false);
        }
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(true);//设置允许访问文件
        webSettings.setLoadsImagesAutomatically(true);//支持自动加载图片
    }

    /**
     * Stores the URL as the view tag before loading, so getTag later returns the last requested
     * address. A null or empty URL is only logged, and the current page stays.
     */
    public void load(String url) {
        if (StringVerifyUtil.isNotEmpty(url)) {
            setTag(url);
            loadUrl(url);
        } else {
            LogHelper.w(TAG, "loadUrl the url is empty!");
        }
    }

    public void load(String url, HashMap<String, String> additionalHttpHeaders) {
        if (StringVerifyUtil.isNotEmpty(url)) {
            setTag(url);
            loadUrl(url, additionalHttpHeaders);
        } else {
            LogHelper.w(TAG, "loadUrl the url is empty!");
        }
    }

    /**
     * After this call the tag holds the HTML text itself rather than a URL. Empty input is only
     * logged.
     */
    public void loadData(String html) {
        if (StringVerifyUtil.isNotEmpty(html)) {
            setTag(html);
            loadDataWithBaseURL(null, html, "text/html", "UTF-8", null); //设置使用“utf-8”的字符编码来显示网页
        } else {
            LogHelper.w(TAG, "loadData the data is empty!");
        }
    }

    /**
     * Tear-down order: the chrome client is told first, then the page is replaced by empty content
     * and history is cleared. Next the view is detached from its parent and loading is stopped.
     * Both clients are unset, and only then is destroy called. The view must still sit in a
     * ViewGroup, because getParent() is cast and used without a check. Do not use the view after
     * this call.
     */
    public void onDestroy() {
        if (webChromeClient != null) {
            webChromeClient.onDestory();
        }

        this.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        clearHistory();
        removeAllViews();
        ((ViewGroup) getParent()).removeView(this);
        stopLoading();
        setWebChromeClient(null);
        setWebViewClient(null);
        destroy();
    }

    /**
     * Hosts must forward their activity results here so the chrome client receives them; without a
     * chrome client nothing happens.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        if (webChromeClient != null) {
            webChromeClient.onActivityResult(activity, requestCode, resultCode, intent);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static final void removeJavascriptInterfaces(WebView webView) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB &&
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                webView.removeJavascriptInterface("searchBoxJavaBridge_");
                webView.removeJavascriptInterface("accessibility");
                webView.removeJavascriptInterface("accessibilityTraversal");
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    /**
     * webView调用JS方法
     *
     * @param methodName js方法名
     * @param params     js方法参数
     */
    public void invokeJSMethod(String methodName, String params) {
        LogHelper.i(TAG, "invokeJSMethod methodName = " + methodName + " params =" + params);
        // A null or empty method name makes this a no-op after logging.
        if (StringVerifyUtil.isEmpty(methodName)) {
            return;
        }
        // Builds a call expression from the name and the raw params. For example, methodName
        // "show" with params "'ok', 1" gives javascript:show('ok', 1). Params is inserted as-is,
        // so string arguments must carry their own quotes, and null params give show().
        String url = "javascript:" + methodName + "(" + (params == null ? "" : params) + ")";
        LogHelper.i(TAG, "invokeJSMethod url = " + url);
        // From KitKat the script runs through evaluateJavascript, and its result is only logged.
        // Older versions load the javascript: URL instead, which returns no result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            evaluateJavascript(url, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    LogHelper.i(TAG, "invokeJSMethod onReceiveValue value = " + value);
                }
            });
        } else {
            loadUrl(url);
        }
    }


    /**
     * With a detector set, the event goes to it first and reaches WebView's own handling only when
     * the detector returns false. onFling below returns false in every path, so flings still
     * scroll the page.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mGestureDetector != null) {
            return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Turns vertical flings into scroll callbacks without consuming the event.
     */
    protected class CustomGestureDetector extends GestureDetector.SimpleOnGestureListener {

        private WebviewScroolCallback mCallback;

        public CustomGestureDetector(WebviewScroolCallback callback) {
            mCallback = callback;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // GestureDetector may pass a null start event, so such flings are ignored.
            if (e1 == null || e2 == null) {
                return false;
            }

            // Flings with more than one pointer, such as a pinch zoom, are ignored.
            if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1) {
                return false;
            } else {
                try {
                    // Screen y grows downward, so a positive e1 - e2 means the finger moved up.
                    // For example, 300 to 250 gives 50, which is over 20, so onScrollDown is
                    // called. 250 to 300 gives -50, so onScrollUp is called. A difference of
                    // 20 or less either way calls neither.
                    if (e1.getY() - e2.getY() > 20) {
                        if (mCallback != null) {
                            mCallback.onScrollDown();
                        }
                        return false;
                    } else if (e1.getY() - e2.getY() < -20) {
                        if (mCallback != null) {
                            mCallback.onScrollUp();
                        }
                        return false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return false;
        }
    }

    /**
     * Does nothing when there is no earlier page in history; goForwardPage below likewise does
     * nothing without a later page.
     */
    public void goBackPage() {
        if (canGoBack()) {
            goBack();
        }
    }

    public void goForwardPage() {
        if (canGoForward()) {
            goForward();
        }
    }

    /**
     * Finishes the whole host activity, not just this view; does nothing when there is no
     * activity.
     */
    public void closePage() {
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    public void reloadPage() {
        reload();
    }

    /**
     * A null callback leaves any earlier detector in place. Each non-null call replaces the
     * detector with a new one.
     */
    public void setWebviewScroolCallback(WebviewScroolCallback webviewScroolCallback) {
        if (webviewScroolCallback != null) {
            mGestureDetector = new GestureDetector(new CustomGestureDetector(webviewScroolCallback));
        }
    }

    /**
     * Receives fling direction from CustomGestureDetector: onScrollDown when the finger moves up
     * by more than 20 pixels, and onScrollUp when it moves down by more than 20.
     */
    public interface WebviewScroolCallback {
        void onScrollDown();

        void onScrollUp();
    }

    public void setExtendView(IExtendView extendView) {
        this.extendView = extendView;
    }

    public IExtendView getExtendView() {
        return extendView;
    }
}
