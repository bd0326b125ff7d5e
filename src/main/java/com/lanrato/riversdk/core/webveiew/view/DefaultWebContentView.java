/*
 * Builds the default page content by inflating a layout that holds a content frame and a progress
 * bar, then placing a web view and an optional extra view inside that frame. The constructor runs
 * three steps in a fixed order. The layout comes first so the frame and progress bar exist. The
 * web view comes next; it is given the progress bar and its JS setup. The extra view comes last,
 * because its constructor receives that web view. Class names read from the data bundle let
 * callers supply their own web view and extra view, with a built-in web view as the fallback.
 */
package com.lanrato.riversdk.core.webveiew.view;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.lanrato.riversdk.common.utils.ReflectUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.webveiew.SDKWebView;

/**
 * Description：默认的页面内容;
 */
public class DefaultWebContentView extends IContentView {
    protected FrameLayout contentView;
    protected ProgressBar progressBar;

    public DefaultWebContentView(Activity activity, DataBundle dataBundle) {
        super(activity, dataBundle);
        initView();
        createSDKWebView();
        initExtendView();
    }

    private void initView(){
        // Passing this as the root attaches the inflated layout to this view, so the findViewById
        // calls below can find fl_content and pb_progress.
        inflate(getContext(), ResourceUtils.getLayoutId(getContext(),"r1_plat_core_view_webview_activity"),this);
        contentView = findViewById(ResourceUtils.getResourceId(getContext(),"fl_content"));
        progressBar = findViewById(ResourceUtils.getResourceId(getContext(),"pb_progress"));
    }

    @Override
    public void createSDKWebView() {
        // The named class is built with an (Activity, ProgressBar) constructor, matching the
        // argument arrays below.
        String classPath = dataBundle.getStringData("WEBVIEW_PATH");
        if(StringVerifyUtil.isNotEmpty(classPath)){
            Object webViewObj = ReflectUtil.getObject(classPath,
                    new Class[] { Activity.class , ProgressBar.class },
                    new Object[] { getActivity() , progressBar });
            if(webViewObj != null){
                sdkWebView = (SDKWebView)webViewObj;
            }
        }
        // Used when no class path is set or the reflective creation returns null, so sdkWebView is
        // non-null from here on.
        if(sdkWebView == null){
            sdkWebView = new SDKWebView(getActivity(),progressBar);
        }
        // Registering this view as the scroll callback routes onScrollDown and onScrollUp to the
        // extend view's show and hide in the base class.
        sdkWebView.setWebviewScroolCallback(this);
        // This must follow the assignment above, because initJSData returns early while sdkWebView
        // is null.
        initJSData();
        if(contentView != null){
            contentView.addView(sdkWebView);
        }
    }

    protected void initExtendView() {
        if (null != dataBundle) {
            // extend view
            createExtendView(dataBundle.getStringData("EXTEND_VIEW_PATH"));

            if(sdkWebView != null && extendView != null){
                sdkWebView.setExtendView(extendView);
            }
        }
    }

    /**
     * The named class is constructed with (Activity, SDKWebView), so it relies on the web view
     * having been created first.
     */
    protected void createExtendView(String extendViewPath){
        if(StringVerifyUtil.isNotEmpty(extendViewPath)){
            Object extendView = ReflectUtil.getObject(extendViewPath,
                    new Class[] { Activity.class , SDKWebView.class },
                    new Object[] { getActivity() , sdkWebView });
            if(extendView != null){
                // The local variable shadows the field, which is why this. is needed here; the
                // cast throws ClassCastException if the class is not an IExtendView.
                this.extendView = (IExtendView)extendView;
                if(contentView != null){
                    contentView.addView(this.extendView);
                }
            }
        }
    }

    @Override
    public void addChild(View child) {
        // Null children are ignored instead of being passed to addView.
        if(child == null){
            return;
        }
        if(contentView != null){
            contentView.addView(child);
        }
    }
}
