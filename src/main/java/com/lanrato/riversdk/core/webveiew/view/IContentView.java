/*
 * Provides the base for page content that ties an activity's lifecycle to a web view. The
 * constructor stores the data bundle and may create an activity presenter from a class name;
 * subclasses then create the web view and call initJSData. Each lifecycle callback forwards to the
 * presenter first and then, where a matching method exists, to the web view. onCreate also loads
 * the bundle's URL. Scroll callbacks show or hide the extend view, and back presses walk the web
 * history before the activity is finished.
 */
package com.lanrato.riversdk.core.webveiew.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ReflectUtil;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.presenter.IActivityPresenter;
import com.lanrato.riversdk.core.view.IView;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;

/**
 * Description：所有页面内容的基类，把activity基类和webview关联起来;
 */
public abstract class IContentView extends IView implements SDKWebView.WebviewScroolCallback{

    public static final String TAG = "IContentView";

    protected SDKWebView sdkWebView;

    protected IExtendView extendView;

    protected SDKJSMethod sdkJSMethod;

    protected DataBundle dataBundle;

    protected IActivityPresenter activityPresenter;

    /**
     * createActivityPresenter runs here, before any subclass constructor body, so at this point it
     * can use only dataBundle and not the web view.
     */
    public IContentView(Activity activity,DataBundle dataBundle){
        super(activity);
        this.dataBundle = dataBundle;
        createActivityPresenter();
    }

    protected void createActivityPresenter(){
        if(dataBundle == null){
            return;
        }
        String classPath = dataBundle.getStringData("ACTIVITY_PRESENTER_CLASS_PATH");
        if(StringVerifyUtil.isNotEmpty(classPath)){
            // Only the class name is passed here, unlike the web view and the extend view, which
            // are created with constructor arguments.
            Object presenter = ReflectUtil.getObject(classPath);
            if(presenter != null){
                this.activityPresenter = (IActivityPresenter)presenter;
            }
        }
    }

    /**
     * 创建SDKWebview,子类实现;
     */
    public abstract void createSDKWebView();

    /**
     * 添加子View,子类实现;
     */
    public abstract void addChild(View child);

    /**
     * js交互数据相关;
     */
    protected void initJSData(){
        if(sdkWebView == null || dataBundle == null){
            return;
        }
        String jsMethodClassPath = dataBundle.getStringData("JS_METHOD_CLASS_PATH");
        String injectObjectName = dataBundle.getStringData("INJECT_OBJECT_NAME");
        // Setup proceeds if either key is non-empty. The object is then given the activity and the
        // web view, and is registered on the web view under injectObjectName.
        if(StringVerifyUtil.isNotEmpty(jsMethodClassPath) || StringVerifyUtil.isNotEmpty(injectObjectName)){
            Object sdkJSMethod = ReflectUtil.getObject(jsMethodClassPath);
            if(sdkJSMethod != null){
                this.sdkJSMethod = (SDKJSMethod)sdkJSMethod;
                this.sdkJSMethod.setActivity(getActivity());
                this.sdkJSMethod.setWebView(sdkWebView);
                sdkWebView.addJavascriptInterface(this.sdkJSMethod,injectObjectName);
            }
        }
    }

    /**
     * 加载Url;
     * @param url
     */
    public void loadUrl(String url) {
        LogHelper.i(TAG, "loadUrl url = " + url);
        // An empty URL leaves nothing to show, so the presenter and web view are torn down through
        // onDestroy and the activity is closed.
        if (StringVerifyUtil.isEmpty(url)) {
            onDestroy(getActivity());
            getActivity().finish();
            return;
        }

        if (null != sdkWebView) {
            sdkWebView.load(url);
        }
    }

    public SDKWebView getSdkWebView() {
        return sdkWebView;
    }

    public IExtendView getExtendView() {
        return extendView;
    }

    public SDKJSMethod getSdkJSMethod() {
        return sdkJSMethod;
    }

    public IActivityPresenter getActivityPresenter() {
        return activityPresenter;
    }

    /*============================== activity生命周期 ==================================*/
    @Override
    public void onCreate(Activity activity) {
        if(activityPresenter != null){
            activityPresenter.onCreate(activity);
        }
        if(dataBundle != null){
            loadUrl(dataBundle.getStringData("URL"));
        }
    }

    @Override
    public void onStart(Activity activity) {
        if(activityPresenter != null){
            activityPresenter.onStart(activity);
        }
    }

    @Override
    public void onResume(Activity activity) {
        if(activityPresenter != null){
            activityPresenter.onResume(activity);
        }
        if(sdkWebView != null){
            sdkWebView.onResume();
        }
    }

    @Override
    public void onPause(Activity activity) {
        if(activityPresenter != null){
            activityPresenter.onPause(activity);
        }
        if(sdkWebView != null){
            sdkWebView.onPause();
        }
    }

    @Override
    public void onStop(Activity activity) {
        if(activityPresenter != null){
            activityPresenter.onStop(activity);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        if(activityPresenter != null){
            activityPresenter.onDestroy(activity);
        }
        if(sdkWebView != null){
            sdkWebView.onDestroy();
        }
    }

    @Override
    public void onRestart(Activity activity) {
        if(activityPresenter != null){
            activityPresenter.onRestart(activity);
        }
    }

    @Override
    public void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
        if(activityPresenter != null){
            activityPresenter.onActivityResult(activity,requestCode,resultCode,data);
        }
        if(sdkWebView != null){
            sdkWebView.onActivityResult(activity,requestCode,resultCode,data);
        }
    }

    @Override
    public void onBackPressed() {
        // While the web view has history, back goes one page back; the activity is finished only
        // when no history remains or there is no web view.
        if (sdkWebView != null && sdkWebView.canGoBack()) {
            sdkWebView.goBack();
        } else {
            // finish is called only when CommonUtils judges the activity valid.
            if (CommonUtils.isValidActivity(getActivity())) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onScrollDown() {
        if (extendView != null) {
            extendView.show();
        }
    }

    @Override
    public void onScrollUp() {
        if (extendView != null) {
            extendView.hide();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The local bundle shadows the field, so the field still holds the original bundle, and
        // later reads of it see the first intent's data.
        DataBundle dataBundle = new DataBundle();
        dataBundle.putBundle(intent.getExtras());
        // load url
        if (StringVerifyUtil.isNotEmpty(dataBundle.getStringData("URL"))) {
            loadUrl(dataBundle.getStringData("URL"));
        }
    }
}
