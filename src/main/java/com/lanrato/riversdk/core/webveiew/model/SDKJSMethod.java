/*
 * Bridges a WebView page and native code in both directions. Page script calls
 * callSDKMethodWithParameters, which hops to the Activity's UI thread and then uses invokeMethod
 * to find and run a one-String-argument method on this object's runtime class by reflection.
 * Native code calls invokeJSMethod to forward a call into the page through SDKWebView. The
 * Activity and WebView are held only through weak references, so setActivity and setWebView must
 * be called before the matching getters or bridge calls are used.
 */
package com.lanrato.riversdk.core.webveiew.model;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.webveiew.SDKWebView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

/**
 *  1、H5调用原生SDK方法
 *  2、SDK调用H5中的js方法
 */
public class SDKJSMethod {

    public static final String TAG = "SDKJSMethod";

    /**
     * Weak references let the Activity and WebView be garbage-collected while the bridge is still
     * alive, so each get() may return null later.
     */
    public WeakReference<Activity> mActivityWF;
    public WeakReference<WebView> mWebViewWF;

    public void setActivity(Activity activity) {
        this.mActivityWF = new WeakReference<>(activity);
    }

    public Activity getActivity() {
        // The field is null until setActivity runs, so calling this earlier throws
        // NullPointerException; once it is set, the result can still be null after collection.
        return mActivityWF.get();
    }

    public void setWebView(WebView webView) {
        this.mWebViewWF = new WeakReference<>(webView);
    }

    public WebView getWebView() {
        return mWebViewWF.get();
    }

    /*********************************** 原生提供给WEB端调用 start ******************************************/

    /**
     * 供H5小页面调用表明关闭页面的方法
     */
    @JavascriptInterface
    public void close() {
    }

    /**
     * 供H5调用SDK原生的方法
     * @param methodName 需要调用的方法名
     * @param params     需要传递的参数
     */
    @JavascriptInterface
    public void callSDKMethodWithParameters(final String methodName, final String params) {

        // JavascriptInterface methods run on a WebView background thread, so the call is posted to
        // the UI thread; when the Activity is gone, the call is dropped without any log.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    invokeMethod(methodName, params);
                }
            });
        }
    }

    /*********************************** 原生提供给WEB端调用 end ******************************************/


    /*********************************** 原生调用WEB 提供的方法 start ******************************************/

    /**
     * 通过反射调用本类中声明的同名原生方法
     */
    public void invokeMethod(String methodName, String params) {
        LogHelper.i(TAG, "invokeMethod methodName = " + methodName + " params = " + params);
        if (StringVerifyUtil.isEmpty(methodName)) {
            return;
        }
        try {
            // getDeclaredMethod searches only the runtime class itself, not its superclasses, and
            // needs exactly one String parameter; a missing or mismatched name raises an exception
            // that is caught and logged below.
            Method method = this.getClass().getDeclaredMethod(methodName, new Class[]{String.class});
            method.invoke(this, params);
        } catch (Exception e) {
            LogHelper.e(TAG, "invokeMethod Exception = " + e);
        }
    }

    public void invokeJSMethod(String methodName, String params) {
        // Calls are forwarded only when the WebView is an SDKWebView; otherwise nothing happens,
        // and an unset WebView reference throws NullPointerException here.
        if (getWebView() != null && getWebView() instanceof SDKWebView) {
            ((SDKWebView) getWebView()).invokeJSMethod(methodName, params);
        }
    }

    /*********************************** 原生调用WEB 提供的方法 end ******************************************/
}
