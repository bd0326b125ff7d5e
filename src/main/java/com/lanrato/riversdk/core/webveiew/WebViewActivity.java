/*
 * Hosts a web page screen whose content is an IContentView chosen by class name from the intent
 * and built by reflection. onCreate builds it, sets it as the content, calls its onCreate and then
 * reports onViewShow to the WEBVIEW SDK callback. Each later lifecycle method calls super first
 * and then forwards to the content view when it exists. onDestroy reports onViewDismiss before the
 * content view's own onDestroy, and back presses go to the content view instead of the default
 * handling.
 */
package com.lanrato.riversdk.core.webveiew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ReflectUtil;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.activity.BaseActivity;
import com.lanrato.riversdk.core.callback.BaseCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.webveiew.view.IContentView;

public class WebViewActivity extends BaseActivity {
    public static final String TAG = WebViewActivity.class.getSimpleName();

    /**
     * These are intent extra keys. Only CONTENT_VIEW_PATH is read here; the whole extras bundle is
     * passed on to the content view.
     */
    public static final String URL = "URL";//加载的网址
    public static final String WEBVIEW_PATH = "WEBVIEW_PATH";
    public static final String INJECT_OBJECT_NAME = "INJECT_OBJECT_NAME";//JS交互对象
    public static final String CONTENT_VIEW_PATH = "CONTENT_VIEW_PATH"; //界面的view
    public static final String EXTEND_VIEW_PATH = "EXTEND_VIEW_PATH"; //扩展的view
    public static final String JS_METHOD_CLASS_PATH = "JS_METHOD_CLASS_PATH"; //JS交互方法
    public static final String ACTIVITY_PRESENTER_CLASS_PATH = "ACTIVITY_PRESENTER_CLASS_PATH"; //页面的控制器

    private IContentView iContentView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogHelper.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // init must run before setContentView because it creates iContentView. The content view's
        // onCreate runs only after the view is attached.
        init();
        setContentView(iContentView);
        iContentView.onCreate(this);
        showCallback();
    }

    /**
     * When the intent names no class, the default content view class is used. The chosen class is
     * built through a constructor taking (Activity, DataBundle), which receives this activity and
     * a DataBundle holding every intent extra. The result is cast to IContentView, so the class
     * must implement it.
     */
    private void init() {
        String contentViewClassPath = getIntent().getStringExtra(CONTENT_VIEW_PATH);
        if (StringVerifyUtil.isEmpty(contentViewClassPath)) {
            contentViewClassPath = "com.lanrato.riversdk.core.webveiew.view.DefaultWebContentView";
        }
        LogHelper.d(TAG, "init contentViewClassPath = " + contentViewClassPath);
        Class[] types = {Activity.class, DataBundle.class};
        DataBundle dataBundle = new DataBundle();
        dataBundle.putBundle(getIntent().getExtras());
        Object[] datas = {this, dataBundle};
        iContentView = (IContentView) ReflectUtil.getObject(contentViewClassPath, types, datas);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (iContentView != null) {
            iContentView.onNewIntent(intent);
        }
    }

    @Override
    protected void onStart() {
        LogHelper.d(TAG, "onPause");
        super.onStart();
        if (iContentView != null) {
            iContentView.onStart(this);
        }
    }

    @Override
    protected void onPause() {
        LogHelper.d(TAG, "onPause");
        super.onPause();
        if (iContentView != null) {
            iContentView.onPause(this);
        }
    }

    @Override
    protected void onStop() {
        LogHelper.d(TAG, "onStop");
        super.onStop();
        if (iContentView != null) {
            iContentView.onStop(this);
        }
    }

    @Override
    protected void onResume() {
        LogHelper.d(TAG, "onResume");
        super.onResume();
        if (iContentView != null) {
            iContentView.onResume(this);
        }
    }

    @Override
    protected void onRestart() {
        LogHelper.d(TAG, "onRestart");
        super.onRestart();
        if (iContentView != null) {
            iContentView.onRestart(this);
        }
    }

    @Override
    protected void onDestroy() {
        LogHelper.d(TAG, "onDestroy");
        // The dismiss callback fires before the content view is destroyed.
        super.onDestroy();
        dissmissCallback();
        if (iContentView != null) {
            iContentView.onDestroy(this);
        }
    }

    @Override
    public void onBackPressed() {
        LogHelper.d(TAG, "onBackPressed");
        if (iContentView != null) {
            // When a content view exists, super.onBackPressed is not called, so leaving the screen
            // is up to the content view.
            iContentView.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogHelper.d(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        if (iContentView != null) {
            iContentView.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    /**
     * 页面显示时的sdk回调
     */
    private void showCallback() {
        // Looks up the callback registered for the WEBVIEW type in the shared SDKCallbackInstance.
        // When none is registered, nothing is reported.
        BaseCallback baseCallback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW);
        if (baseCallback != null) {
            baseCallback.onViewShow();
        }
    }

    /**
     * 页面消失的sdk回调
     */
    private void dissmissCallback() {
        BaseCallback baseCallback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW);
        if (baseCallback != null) {
            baseCallback.onViewDismiss();
        }
    }

    /**
     * Lets subclasses reach the content view; it is null until onCreate has run init.
     */
    protected IContentView getContentView() {
        return iContentView;
    }
}
