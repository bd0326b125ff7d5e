/*
 * Closes web pages. The two-argument overload steps back through the WebView history when it can
 * and otherwise finishes the activity. BusinessCallback carries a business type and its data
 * string to whoever listens.
 */
package com.lanrato.riversdk.core.presenter;

import android.app.Activity;
import android.webkit.WebView;

public class IJSBusinessPresenter {

    public void closeWebView(Activity context) {
        if (null != context && !context.isFinishing()) {
            context.finish();
        }
    }

    /**
     * Goes back in the web view if possible, otherwise closes the page.
     */
    public void closeWebView(Activity context, WebView webView) {
        if (null == webView) {
            closeWebView(context);
        } else {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                closeWebView(context);
            }
        }
    }

    public interface BusinessCallback {
        void onFinished(String businessType, String businessData);
    }
}
