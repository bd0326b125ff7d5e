/*
 * Turns a page type into a finished URL and starts WebViewActivity on it. getUrl picks the
 * GlobalWebParamsWrapper builder for the WebType and passes the result through the inherited
 * parseMap2URLString. Every openWebView overload funnels into the private four-argument one. That
 * method fills an Intent with the JS bridge class, the injected object name, the presenter class,
 * the content-view class and the URL, then starts the activity. Only openSelectPaymentWebView also
 * passes its Bundle on as extras.
 */
package com.lanrato.riversdk.global.webview.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.global.constant.GlobalUrlConstant;
import com.lanrato.riversdk.global.webview.view.GlobalWebContentView;

public class GlobalWebViewUtil extends WebViewUtil {
    public static final String TAG = "GlobalWebViewUtil";

    /**
     * A WebType with no case leaves the builder empty, so the result is "" and openWebView logs
     * and returns without starting anything. RECHARGE and SELECT_RECHARGE need a PurchaseInfo in
     * bundle.
     */
    public static String getUrl(Context context, WebType webType, Bundle bundle) {
        StringBuilder url = new StringBuilder();
        switch (webType) {
            case FAQ:
                url.append(parseMap2URLString(GlobalWebParamsWrapper.getFAQMap()));
                break;
            case RECHARGE:
                url.append(parseMap2URLString(GlobalWebParamsWrapper.getRechargeParams(context, bundle)));
                break;
            case ACCOUNT:
                // ACCOUNT has no builder of its own; it uses the public parameter map pointed at
                // the passport home route.
                url.append(parseMap2URLString(GlobalWebParamsWrapper.getUserCenterMap(GlobalUrlConstant.getAbresHost() + "platform/passport.html#/home")));
                break;
            case SELECT_RECHARGE:
                url.append(parseMap2URLString(GlobalWebParamsWrapper.getSelectRechargeParams(context, bundle)));
                break;
            default:
                break;
        }
        return url.toString();
    }

    public static void openWebView(Activity activity, WebType webType, Bundle bundle) {
        String webUrl = getUrl(activity, webType, bundle);
        // Here the bundle only shapes the URL; the page starts without it as extras.
        openWebView(activity, webUrl);
    }

    /**
     * 选择充值界面 WebView
     *
     * @param activity
     */
    public static void openSelectPaymentWebView(Activity activity, PurchaseInfo purchaseInfo) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(GlobalWebContentView.PURCHASE_INFO, purchaseInfo);
        String webUrl = getUrl(activity, WebType.SELECT_RECHARGE, bundle);
        // The same bundle is also attached as Intent extras, so the purchase info travels to the
        // opened page under PURCHASE_INFO.
        openWebView(activity, webUrl, "com.lanrato.riversdk.global.webview.view.GlobalWebContentView", bundle);
    }

    public static void openWebView(Activity activity, String url) {
        openWebView(activity, url, "com.lanrato.riversdk.global.webview.view.GlobalWebContentView", null);
    }

    /**
     * 启动 webview 界面
     * @param activity
     * @param url
     * @param contentViewName
     */
    private static void openWebView(Activity activity, String url, String contentViewName, Bundle bundle) {
        if (StringVerifyUtil.isEmpty(url)) {
            LogHelper.i(TAG, "openWebView the url is empty!");
            return;
        }
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("JS_METHOD_CLASS_PATH", "com.lanrato.riversdk.global.webview.model.GlobalJSMethod");
        intent.putExtra("INJECT_OBJECT_NAME", "sdkCtrl");
        intent.putExtra("ACTIVITY_PRESENTER_CLASS_PATH", "com.lanrato.riversdk.global.webview.presenter.WVActivityPresenter");
        intent.putExtra("CONTENT_VIEW_PATH", contentViewName); //WebView 内容视图类
        intent.putExtra("URL", url);
        // putExtras runs after the fixed keys, so a bundle entry that uses one of those keys
        // replaces it.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }
}
