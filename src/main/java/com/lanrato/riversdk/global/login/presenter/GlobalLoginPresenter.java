/*
 * Validates login and registration input from the login views and passes it to the
 * GlobalLoginManager singleton. When a field is empty or the passwords fail the check, it shows a
 * toast found by resource name and does not call the manager. It also asks the container view it
 * was built with to switch between the login and register child views or to handle back. It opens
 * the service, privacy and password-recovery pages and finishes the login Activity. If the
 * container reference is null, the view-switching calls do nothing.
 */
package com.lanrato.riversdk.global.login.presenter;

import android.app.Activity;
import android.view.View;

import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.global.login.manager.GlobalLoginManager;
import com.lanrato.riversdk.global.login.view.GlobalLoginContentView;
import com.lanrato.riversdk.global.login.view.GlobalLoginView;
import com.lanrato.riversdk.global.login.view.WelcomeDialog;
import com.lanrato.riversdk.global.webview.utils.GlobalWebParamsWrapper;
import com.lanrato.riversdk.global.webview.utils.GlobalWebViewUtil;

import java.util.Map;

/**
 * 登录流程的Presenter
 */

public class GlobalLoginPresenter {

    /**
     * The container that owns this presenter; the container creates it in its own field
     * initializer and passes itself in.
     */
    private GlobalLoginContentView containerView;

    public GlobalLoginPresenter(GlobalLoginContentView containerView) {
        this.containerView = containerView;
    }

    public void showRegisterView() {
        if (containerView != null) {
            // This string must equal the tag the register view sets on itself, because the
            // container finds children with findViewWithTag; a tag that matches nothing makes
            // showView do nothing.
            containerView.showView("GlobalRegisterView");
        }
    }

    public void showLoginView() {
        if (containerView != null) {
            containerView.showView(GlobalLoginView.TAG);
        }
    }

    public void onBackPressed() {
        if (containerView != null) {
            containerView.onBackPressed();
        }
    }

    /**
     * The account is checked before the password, so if both are empty only the account prompt
     * shows. Valid credentials travel under the LOGIN_USERNAME and LOGIN_PWD keys, and the manager
     * reports the result to callback.
     */
    public void normalLogin(Activity activity, String account, String pwd, ResultCallback<Map<String, String>> callback) {
        if (StringVerifyUtil.isEmpty(account)) {
            ToastUtil.toastByResName(activity, "g1_sdk_enter_account_text");
            return;
        }
        if (StringVerifyUtil.isEmpty(pwd)) {
            ToastUtil.toastByResName(activity, "g1_sdk_enter_pwd_text");
            return;
        }
        DataBundle dataBundle = new DataBundle();
        dataBundle.putStringData("LOGIN_USERNAME", account);
        dataBundle.putStringData("LOGIN_PWD", pwd);
        GlobalLoginManager.getInstance().doLoginAction(activity, UserType.NORMAL_TYPE, dataBundle, callback);
    }

    /**
     * Guest (ANYNOMOUS_TYPE) and FACEBOOK_TYPE logins pass a null bundle, since they use no typed
     * credentials.
     */
    public void guestLogin(Activity activity, ResultCallback<Map<String, String>> callback) {
        GlobalLoginManager.getInstance().doLoginAction(activity, UserType.ANYNOMOUS_TYPE, null, callback);
    }

    public void facebookLogin(Activity activity, ResultCallback<Map<String, String>> callback) {
        GlobalLoginManager.getInstance().doLoginAction(activity, UserType.FACEBOOK_TYPE, null, callback);
    }

    public void openService(Activity activity) {
        GlobalWebViewUtil.openWebView(activity, GlobalWebParamsWrapper.getServiceUrl());
    }

    public void openPrivacy(Activity activity) {
        GlobalWebViewUtil.openWebView(activity, GlobalWebParamsWrapper.getPrivacyUrl());
    }

    public void openFindPwd(Activity activity) {
        // Password recovery goes through openBrowser, while the service and privacy pages go
        // through openWebView.
        GlobalWebViewUtil.openBrowser(activity, GlobalWebParamsWrapper.getFindPwdUrl());
    }

    /**
     * The checks run in order: empty account, then either password empty, then isPasswdLegal on
     * the pair. The first check that fails shows its toast and returns, so the manager's register
     * runs only when all three pass.
     */
    public void register(Activity activity, String account, String pwd, String pwdConfirm, ResultCallback<Map<String, String>> callback) {
        if (StringVerifyUtil.isEmpty(account)) {
            ToastUtil.toastByResName(activity, "g1_sdk_enter_account_text");
            return;
        }
        if (StringVerifyUtil.isEmpty(pwd) || StringVerifyUtil.isEmpty(pwdConfirm)) {
            ToastUtil.toastByResName(activity, "g1_sdk_enter_pwd_text");
            return;
        }
        if (!StringVerifyUtil.isPasswdLegal(pwd, pwdConfirm)) {
            ToastUtil.toastByResName(activity, "g1_sdk_password_not_match");
            return;
        }
        GlobalLoginManager.getInstance().register(activity, account, pwd, callback);
    }

    /**
     * Skips finish when the Activity is null or already finishing, so a second call, for example
     * from back press and then from the welcome callback, does not finish it again.
     */
    public void close(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    public void showWelcomeToast(final Activity activity) {
        if (activity != null) {
            // Hides the Activity's whole content view so that only the welcome dialog is visible
            // while it runs.
            activity.getWindow().getDecorView().findViewById(android.R.id.content).setVisibility(View.GONE);
            GlobalLoginManager.getInstance().showWelcomeToast(activity, new WelcomeDialog.FinishCallback() {
                @Override
                public void onFinished() {
                    //Welcome弹窗结束后自动关闭登录Activity
                    if (activity instanceof SDKLoginActivity) {
                        // Only an SDKLoginActivity is closed when the dialog ends; for any other
                        // Activity this callback does nothing.
                        close(activity);
                    }
                }
            });
        }
    }

}
