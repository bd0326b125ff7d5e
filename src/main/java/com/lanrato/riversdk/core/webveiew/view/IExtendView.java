package com.lanrato.riversdk.core.webveiew.view;

import android.app.Activity;
import android.widget.FrameLayout;

import com.lanrato.riversdk.core.webveiew.SDKWebView;

/**
 * Extra view laid over a web page (e.g. a toolbar), created by class name from EXTEND_VIEW_PATH
 * with the activity and the page's web view. The content view shows it when the page scrolls down
 * and hides it when the page scrolls up.
 */
public abstract class IExtendView extends FrameLayout {

    protected SDKWebView sdkWebView;

    public IExtendView(Activity activity, SDKWebView sdkWebView) {
        super(activity);
        this.sdkWebView = sdkWebView;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
