/*
 * Shows a full-screen dialog that cannot be cancelled and hosts an SDKWebView loading the install
 * services page, with Decline and Accept buttons below it. Decline dismisses the dialog and
 * reports onCancel to the listener. Accept does not close the dialog itself. It calls the page's
 * callJavascriptMethod with "showNextProtocol", and the dialog closes with onConfirm only when the
 * page calls viewProtocolFinish through the "sdkCtrl" JavaScript interface. The accept flag,
 * shared between the buttons and the bridge, makes sure onConfirm is reported at most once.
 */
package com.lanrato.riversdk.global.login.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.OnBtnClickListener;
import com.lanrato.riversdk.core.view.BaseDialog;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.riversdk.global.webview.model.GlobalJSMethod;
import com.lanrato.riversdk.global.webview.utils.GlobalWebParamsWrapper;

/**
 * 类说明：协议提示Dialog
 */
public class GlobalWebPrivacyDialog extends BaseDialog implements View.OnClickListener {

    public static final String TAG = "GlobalWebPrivacyDialog";
    private Button btnDecline;
    private Button btnAccept;

    private FrameLayout flContentView;
    private ProgressBar progressBar;
    private SDKWebView sdkWebView;
    private Activity activity;

    private String url;

    private OnBtnClickListener clickListener;

    /**
     * Set true by the first viewProtocolFinish, so later calls from the page are ignored. Decline
     * resets it to false.
     */
    private boolean accept = false;

    public GlobalWebPrivacyDialog(Activity activity, OnBtnClickListener clickListener){
        super(activity, ResourceUtils.getStyleId(activity, "g1_dialog_style"));
        this.activity = activity;
        this.clickListener = clickListener;
        initView();
        fullScreen();
        // The dialog ignores both outside touches and the back key, so it can only be closed by
        // Decline or by the page finishing.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View contentView = inflater.inflate(ResourceUtils.getLayoutId(getContext(), "g1_sdk_webview_privacy_layout"), null);
        btnDecline = (Button) contentView.findViewById(ResourceUtils.getResourceId(getContext(), "btn_decline"));
        btnAccept = (Button) contentView.findViewById(ResourceUtils.getResourceId(getContext(), "btn_accept"));
        btnDecline.setOnClickListener(this);
        btnAccept.setOnClickListener(this);
        flContentView = (FrameLayout) contentView.findViewById(
                ResourceUtils.getResourceId(getContext(), "fl_content_view"));
        progressBar = (ProgressBar) contentView.findViewById(
                ResourceUtils.getResourceId(getContext(), "pb_progress"));
        // Order matters here: progressBar has to be found before initWebView hands it to
        // SDKWebView, and sdkWebView has to exist before it is added to the frame and loaded.
        initWebView();
        flContentView.addView(sdkWebView);
        setContentView(contentView);
        loadUrl();
    }


    private void initWebView() {
        sdkWebView = new SDKWebView(activity, progressBar);
        //初始化网页后添加注册对象
        SDKJSMethod jsMethod = new PrivacyJSMethod();
        jsMethod.setActivity(activity);
        jsMethod.setWebView(sdkWebView);
        // The page reaches PrivacyJSMethod under the name "sdkCtrl", which is how
        // viewProtocolFinish gets called.
        sdkWebView.addJavascriptInterface(jsMethod, "sdkCtrl");
    }

    private void loadUrl() {
        // When url is empty, it falls back to GlobalWebParamsWrapper.getInstallServicesUrl().
        if (StringVerifyUtil.isEmpty(url)) {
            url = GlobalWebParamsWrapper.getInstallServicesUrl();
        }
        sdkWebView.loadUrl(url);
    }


    @Override
    public void onClick(View v) {
        if(v.equals(btnDecline)){
            accept = false;
            this.dismiss();
            if(clickListener != null){
                clickListener.onCancel();
            }
        }else if(v.equals(btnAccept)){
            //调用JS方法
            StringBuilder params = new StringBuilder();
            // Builds the argument text "showNextProtocol","", meaning two quoted JavaScript
            // strings with the second one empty.
            params.append("\"").append(PrivacyJSMethod.SHOWNEXTPROTOCOL).append("\"")
                    .append(",")
                    .append("\"").append("\"");

            sdkWebView.invokeJSMethod(PrivacyJSMethod.JS_METHOD, params.toString());
        }

    }

    private class PrivacyJSMethod extends GlobalJSMethod {
        public static final String JS_METHOD = "callJavascriptMethod";
        private static final String TAG = "PrivacyJSMethod";
        public static final String SHOWNEXTPROTOCOL = "showNextProtocol";

        /**
         * Called from the page. Only the first call dismisses the outer dialog and fires
         * onConfirm, because accept is set before either happens.
         */
        public void viewProtocolFinish(String params) {
            if (!accept) {
                accept = true;
                LogHelper.i(TAG, "viewProtocolFinish params = " + params);
                GlobalWebPrivacyDialog.this.dismiss();
                if(clickListener != null){
                    clickListener.onConfirm();
                }
            }
        }
    }

}
