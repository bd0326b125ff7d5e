/*
 * Full-screen content view: it inflates a layout with back and close buttons, a content frame and
 * a progress bar, places an SDKWebView in the frame, and hands any PurchaseInfo in its DataBundle
 * to the JS bridge. The constructor must run initView, then createSDKWebView, then
 * initPurchaseInfo. The web view needs the progress bar and frame that initView finds, and
 * sdkJSMethod is read only after initJSData has run.
 */
package com.lanrato.riversdk.global.webview.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.view.IContentView;
import com.lanrato.riversdk.global.webview.model.GlobalJSMethod;

import java.io.Serializable;

public class GlobalWebContentView extends IContentView {
    /**
     * Key under which a PurchaseInfo goes into the Bundle built by GlobalWebViewUtil and is read
     * back from the DataBundle.
     */
    public static final String PURCHASE_INFO = "purchase_info";

    public static final String TAG = "GlobalWebContentView";

    private ImageView ivBack;
    private ImageView ivClose;
    private FrameLayout flContentView;
    private ProgressBar progressBar;

    public GlobalWebContentView(Activity activity, DataBundle data) {
        super(activity, data);
        initView();
        createSDKWebView();
        initPurchaseInfo();
    }

    /**
     * 添加webview, 初始化JS通信对象
     */
     @Override
     public void createSDKWebView() {
         // progressBar must already be set by initView; if it isn't, the web view gets null.
         sdkWebView = new SDKWebView(getActivity(),progressBar);
         sdkWebView.setWebviewScroolCallback(this);
         initJSData();
         // Without an fl_content_view in the layout, the web view is created but never attached.
         if (flContentView != null) {
            flContentView.addView(sdkWebView);
         }
    }

    /**
     * 初始化赋值
     */
    private void initView() {
        FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        flParams.gravity = Gravity.CENTER;
        this.setLayoutParams(flParams);
        // #80000000 is black with alpha 0x80, about half opaque.
        this.setBackgroundColor(Color.parseColor("#80000000"));

        inflate(mActivity, ResourceUtils.getLayoutId(mActivity, "g1_sdk_webview_content_layout"), this);

        ivBack = (ImageView) findViewById(ResourceUtils.getResourceId(this.getContext(), "iv_back"));
        ivClose = (ImageView) findViewById(ResourceUtils.getResourceId(this.getContext(), "iv_close"));
        ivBack.setOnClickListener(this);
        ivClose.setOnClickListener(this);

        flContentView = (FrameLayout) findViewById(ResourceUtils.getResourceId(this.getContext(), "fl_content_view"));
        progressBar = (ProgressBar) findViewById(ResourceUtils.getResourceId(getContext(), "pb_progress"));

        setTag(TAG);
    }

    private void initPurchaseInfo() {
        if (dataBundle != null) {
            Serializable purchaseInfo = dataBundle.getSerializableData(PURCHASE_INFO);
            // The purchase info is silently dropped if the stored value has another type, or if
            // sdkJSMethod is null or not a GlobalJSMethod.
            if (purchaseInfo != null && purchaseInfo instanceof PurchaseInfo) {
                PurchaseInfo info = (PurchaseInfo) purchaseInfo;
                if (sdkJSMethod instanceof GlobalJSMethod) {
                    ((GlobalJSMethod)sdkJSMethod).setPurchaseInfo(info);
                }
            }
        }
    }

    /**
     * 添加子view
     */
    @Override
    public void addChild(View view) {
        // A null view or a missing content frame is ignored, with no error raised.
        if (view != null && flContentView != null) {
            flContentView.addView(view);
        }
    }

    /**
     * Back defers to the base class's onBackPressed, while close finishes the whole activity.
     */
    @Override
    public void onClick(View view) {
        if (view.equals(ivBack)) {
            super.onBackPressed();
        } else if (view.equals(ivClose)) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }


}
