/*
 * Shows a registration screen whose account, password and confirm-password fields are passed to
 * the presenter's register call, with this view as the result callback. An image acts as an
 * agreement toggle: register goes ahead only while it is on, and otherwise a toast is shown. The
 * agreement sentence is built from four string resources and carries two clickable spans that open
 * the service or privacy page through the presenter. On success the presenter's welcome toast is
 * shown and the result map is sent with the LOGIN callback to GlobalLoginManager. Failure and
 * error show the message as a toast. The presenter must be set, through newInstance or
 * setLoginPresenter, before any click does anything.
 */
package com.lanrato.riversdk.global.login.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.callback.BaseCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.view.IView;
import com.lanrato.riversdk.global.login.manager.GlobalLoginManager;
import com.lanrato.riversdk.global.login.presenter.GlobalLoginPresenter;

import java.util.Map;

/**
 * 类说明：注册视图
 */
public class GlobalRegisterView extends IView implements ResultCallback<Map<String, String>> {

    /**
     * Set as the view tag both by newInstance and by initView, so either way of building the view
     * carries it.
     */
    public static final String TAG = "GlobalRegisterView";

    private Button btnRegister;
    private TextView tvDecline;
    private TextView tvAgreement;

    private EditText etAccount;
    private EditText etPassword;
    private EditText etConfirmPassword;

    private ImageView ivAgree;

    /**
     * Passed into AgreementClickText; its onClick compares only against PRIVACY_TAG, so any other
     * tag, SERVICE_TAG included, opens the service page.
     */
    public static final String PRIVACY_TAG = "PRIVACY_TAG";
    public static final String SERVICE_TAG = "SERVICE_TAG";

    //是否同意协议
    private boolean isAgree = true;

    /**
     * May be null after the plain constructors; the click paths check for this and do nothing
     * instead.
     */
    private GlobalLoginPresenter presenter;

    /**
     * Preferred factory: it builds the views, tags the instance and attaches the presenter in one
     * step.
     */
    public static GlobalRegisterView newInstance(Activity activity, GlobalLoginPresenter presenter){
        GlobalRegisterView register = new GlobalRegisterView(activity);
        register.setTag(TAG);
        register.setLoginPresenter(presenter);
        return register;
    }

    /**
     * Both constructors call initView, so all child views exist as soon as construction returns.
     */
    public GlobalRegisterView(Activity activity) {
        super(activity);
        initView();
    }

    public GlobalRegisterView(Activity activity, Bundle savedInstanceState) {
        super(activity, savedInstanceState);
        initView();
    }

    private void initView() {
        // The layout is looked up by name at runtime and inflated with this view as its parent, so
        // the findViewById calls below search inside it.
        inflate(mActivity, ResourceUtils.getLayoutId(mActivity, "g1_sdk_register_view_layout"), this);

        etAccount = (EditText) findViewById(ResourceUtils.getResourceId(getContext(), "et_account"));
        etPassword = (EditText) findViewById(ResourceUtils.getResourceId(getContext(), "et_password"));
        setEditTextPwdInputType(etPassword);
        etConfirmPassword = (EditText) findViewById(ResourceUtils.getResourceId(getContext(), "et_confirm_password"));
        setEditTextPwdInputType(etConfirmPassword);
        ivAgree = (ImageView) findViewById(ResourceUtils.getResourceId(getContext(), "iv_agree"));
        // Keeps the image's selected state in step with isAgree, which starts true, so the box is
        // shown checked at first.
        ivAgree.setSelected(isAgree);
        btnRegister = (Button) findViewById(ResourceUtils.getResourceId(getContext(), "btn_register"));
        tvDecline = (TextView) findViewById(ResourceUtils.getResourceId(getContext(), "tv_decline"));
        // Every click goes to this class's onClick, which tells the sources apart by object
        // identity.
        ivAgree.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        tvDecline.setOnClickListener(this);
        setTag(TAG);
        initArgeementTextView();
    }


    /**
     * Builds "agree1 service agree2 privacy" and records where the two links start and end. With
     * agree1 of 7 chars, service of 5, agree2 of 3 and privacy of 7, the offsets are ckBegin 8,
     * ckEnd 14 (the trailing space is included), privacyBegin 18 and privacyEnd 25.
     */
    private void initArgeementTextView(){
        tvAgreement = (TextView) findViewById(ResourceUtils.getResourceId(getContext(), "tv_agreement"));
        String agree1 = getContext().getString(ResourceUtils.getStringId(getContext(), "g1_sdk_register_agree_text1"));
        String agree2 = getContext().getString(ResourceUtils.getStringId(getContext(), "g1_sdk_register_agree_text2"));
        String service = getContext().getString(ResourceUtils.getStringId(getContext(), "g1_sdk_register_agree_service"));
        String privacy = getContext().getString(ResourceUtils.getStringId(getContext(), "g1_sdk_register_agree_privacy"));

        StringBuilder contentBuilder = new StringBuilder();

        //追加文本
        contentBuilder.append(agree1 + " ");
        int ckBegin = contentBuilder.length();
        contentBuilder.append(service + " ");
        int ckEnd = contentBuilder.length();
        contentBuilder.append(agree2 + " ");
        int privacyBegin = contentBuilder.length();
        contentBuilder.append(privacy);
        int privacyEnd = contentBuilder.length();

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(contentBuilder.toString());
        AgreementClickText agreementClickText = new AgreementClickText(SERVICE_TAG);
        // EXCLUSIVE_EXCLUSIVE means text later inserted at either edge of the link is not added to
        // it.
        spannableStringBuilder.setSpan(agreementClickText, ckBegin, ckEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        AgreementClickText privacyClickText = new AgreementClickText(PRIVACY_TAG);
        spannableStringBuilder.setSpan(privacyClickText, privacyBegin, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod the TextView does not pass taps to ClickableSpan, and the
        // links would do nothing.
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        tvAgreement.setHighlightColor(Color.TRANSPARENT);//透明高亮色
        // The SPANNABLE buffer type keeps the spans attached to the displayed text.
        tvAgreement.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
    }


    public void setLoginPresenter(GlobalLoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onClick(View v) {
        if (v.equals(ivAgree)) {
            // Flips the agreement flag and repaints the image; clickRegister reads this flag when
            // the button is pressed.
            isAgree = !isAgree;
            ivAgree.setSelected(isAgree);
        } else if (v.equals(btnRegister)) {
            clickRegister();
        } else if (v.equals(tvDecline)) {
            // Decline only asks the presenter to go back; no field values are kept.
            if(presenter != null){
                presenter.onBackPressed();
            }
        }
    }

    /**
     * The three inputs are trimmed, so leading and trailing spaces never reach the presenter. The
     * two passwords are not compared here; all three strings go to presenter.register.
     */
    private void clickRegister() {
        if (isAgree) {
            if (presenter != null) {
                String username = etAccount.getText().toString().trim();
                String pwd = etPassword.getText().toString().trim();
                String confirmpwd = etConfirmPassword.getText().toString().trim();
                presenter.register(getActivity(), username, pwd, confirmpwd, this);
            }
        } else {
            // Shown when the agreement toggle is off; register is not called at all.
            ToastUtil.toastByResName(getContext(), "g1_sdk_register_agreement_text");
        }
    }


    /**
     * Runs when the presenter reports success. It first shows the welcome toast, then hands
     * resultMap and the registered LOGIN callback to GlobalLoginManager.callback2Game.
     */
    @Override
    public void onSuccess(int code, Map<String, String> resultMap) {
        presenter.showWelcomeToast(mActivity);
        BaseCallback callback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN);
        GlobalLoginManager.getInstance().callback2Game(resultMap, callback);
    }

    /**
     * Failure and error behave the same: a toast appears only when StringVerifyUtil.isNotEmpty
     * accepts the message, so a null or empty message shows nothing.
     */
    @Override
    public void onFailure(int code, String message) {
        if(StringVerifyUtil.isNotEmpty(message)){
            ToastUtil.toastByData(getActivity(), message);
        }
    }

    @Override
    public void onError(int code, String message) {
        if(StringVerifyUtil.isNotEmpty(message)){
            ToastUtil.toastByData(getActivity(), message);
        }
    }

    /**
     * 点击高亮文字
     */
    class AgreementClickText extends ClickableSpan {
        /**
         * Either PRIVACY_TAG or SERVICE_TAG, chosen when the span is created.
         */
        private String tag;

        public  AgreementClickText(String tag){
            this.tag = tag;
        }

        @Override
        public void updateDrawState(TextPaint ds) {//重写父类方法，使用高亮色显示该文字

            super.updateDrawState(ds);
            // The highlight color is looked up by resource name each time the span is drawn, and
            // the underline is turned off.
            ds.setColor(ContextCompat.getColor(getContext(),
                    ResourceUtils.getColorId(
                            getContext(), "g1_sdk_register_agree_highlight_color")));
            ds.setUnderlineText(false);  //去掉下划线
        }

        @Override
        public void onClick(View widget) {
            // With no presenter, a tap on either link is ignored.
            if(presenter != null){
                if(PRIVACY_TAG.equals(tag)){
                    presenter.openPrivacy(getActivity());
                }else{
                    presenter.openService(getActivity());
                }
            }
        }
    }
}
