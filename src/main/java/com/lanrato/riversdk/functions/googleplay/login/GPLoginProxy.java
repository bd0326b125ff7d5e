/*
 * Routes Google sign-in and sign-out requests from a host activity to GoogleActivity, then turns
 * the result it sends back into callbacks. login and logout store the caller's callback in a field
 * of the single shared instance. They then launch GoogleActivity with the server client ID and a
 * request code. The host must forward its own onActivityResult here, where the request code picks
 * the login or logout branch and the result code picks success, failure or error. Each callback
 * field is overwritten by the next call of the same kind, so only the latest caller is answered.
 */
package com.lanrato.riversdk.functions.googleplay.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;

/**
 * This is an agent package to Google login, In general, you should not call
 * the function in this class directly
 *
 */
public class GPLoginProxy {
    public static final String TAG = "GPLoginProxy";
    private LoginCallback mLoginCallback;
    private LoginCallback mLogoutCallback;

    /**
     * Volatile so that a thread that sees a non-null value in the unsynchronized first check also
     * sees a fully built instance.
     */
    private volatile static GPLoginProxy instance;

    /**
     * The implementation of GPLoginProxy using singleton pattern
     */
    public static GPLoginProxy getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (GPLoginProxy.class) {
                if (instance == null) {
                    instance = new GPLoginProxy();
                }
            }
        }
        return instance;
    }

    private GPLoginProxy() {
    }

    public void login(Activity activity, String serverClientId, LoginCallback loginCallback) {
        LogHelper.d(TAG, "login");
        // Without a callback there is nowhere to report a result, so the request is dropped before
        // any state changes.
        if (null == loginCallback) {
            LogHelper.e(TAG, "login callback is null!");
            return;
        }
        // Stored before launching because the result handlers read only this field; a later login
        // call replaces it.
        mLoginCallback = loginCallback;
        // An empty client ID fails at once with 80005 and a localized message, and GoogleActivity
        // is never started.
        if (StringVerifyUtil.isEmpty(serverClientId)) {
            loginCallback.onFailure(80005,
                    activity.getString(ResourceUtils.getStringId(activity, "r1_gp_server_client_id_null")));
            return;
        }
        startActivity(activity, serverClientId, GoogleActivity.REQUEST_GOOGLE_SIGNIN);
    }

    public void logout(Activity activity, String serverClientId, LoginCallback logoutCallback) {
        LogHelper.d(TAG, "logout");
        if (null == logoutCallback) {
            LogHelper.e(TAG, "logout callback is null!");
            return;
        }
        mLogoutCallback = logoutCallback;
        // Same early failure as login, reported to the logout callback with the same code 80005.
        if (StringVerifyUtil.isEmpty(serverClientId)) {
            logoutCallback.onFailure(80005,
                    activity.getString(ResourceUtils.getStringId(activity, "r1_gp_server_client_id_null")));
            return;
        }
        startActivity(activity, serverClientId, GoogleActivity.REQUEST_GOOGLE_SIGNOUT);
    }

    private void startActivity(Activity activity, String serverClientId, int requestCode) {
        // start GooglePlay Activity
        Intent intent = new Intent(activity, GoogleActivity.class);
        intent.putExtra(GoogleActivity.SERVER_CLIENT_ID, serverClientId);
        intent.putExtra(GoogleActivity.REQUEST_CODE, requestCode);
        // The request code is both the extra GoogleActivity reads to choose sign-in or sign-out
        // and the code the host's onActivityResult gets back, which is how onActivityResult below
        // tells the two flows apart.
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Must be called from the host activity's onActivityResult; request codes other than the
     * sign-in and sign-out codes are ignored, so the host can forward every result here.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogHelper.i(TAG, "onActivityResult");
        if (requestCode == GoogleActivity.REQUEST_GOOGLE_SIGNIN) {
            handleActivityResultByLogin(activity, requestCode, resultCode, data);
        } else if (requestCode == GoogleActivity.REQUEST_GOOGLE_SIGNOUT) {
            handleActivityResultByLogout(activity, requestCode, resultCode, data);
        }
    }

    /**
     * Google Login
     * Invoked by {@link #onActivityResult(Activity, int, int, Intent)}
     */
    private void handleActivityResultByLogin(Activity activity, int requestCode, int resultCode, Intent data) {
        // Result codes come from GoogleLoginApi through GoogleActivity.setResult. Any other code,
        // such as the platform's cancel code when the activity closes without setting a result,
        // falls to default and no callback fires.
        switch (resultCode) {
            case GoogleLoginApi.RESULT_FAILED://The failure result
                handleLoginFailed(activity, data);
                break;
            case GoogleLoginApi.RESULT_SUCCESS://The successful result
                handleLoginSuccess(activity, data);
                break;
            case GoogleLoginApi.RESULT_ERROR://error result
                handleLoginError(activity);
                break;
            default:
                break;
        }
    }

    private void handleLoginSuccess(Activity activity, Intent data) {
        if (null != mLoginCallback) {
            Bundle bundle = new Bundle();
            // A success without an intent carries no tokens, so it is reported as the 80003 error
            // instead.
            if (null != data) {
                // Either value may be null if GoogleActivity did not put it; it is passed on as
                // is.
                String authCode = data.getStringExtra("authCode");
                String idToken = data.getStringExtra("idToken");
                bundle.putString("authCode", authCode);
                bundle.putString("idToken", idToken);
                bundle.putString("msg", activity.getString(ResourceUtils.getStringId(activity, "r1_gp_login_success")));
                mLoginCallback.onSuccess(bundle);
            } else {
                handleLoginError(activity);
            }
        }
    }

    private void handleLoginError(Activity activity) {
        if (null != mLoginCallback) {
            String message = activity.getString(ResourceUtils.getStringId(activity, "r1_gp_login_fail"));
            mLoginCallback.onFailure(80003, message);
        }
    }

    private void handleLoginFailed(Activity activity, Intent data) {
        if (null != mLoginCallback) {
            // The msg extra is only set on some failures. The connection-suspended path, for
            // example, sets just a code, so the localized service-connect message is used instead.
            // The code extra is not read, and callers always get 80002.
            String errMsg = (null == data ? "" : data.getStringExtra("msg"));
            String defaultMsg =  activity.getString(ResourceUtils.getStringId(activity, "r1_gp_service_connect_fail"));
            String message = StringVerifyUtil.isEmpty(errMsg) ? defaultMsg : errMsg;
            mLoginCallback.onFailure(80002, message);
        }
    }

    /**
     * Logout
     * Invoked by {@link #onActivityResult(Activity, int, int, Intent)}
     */
    private void handleActivityResultByLogout(Activity activity, int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case GoogleLoginApi.RESULT_FAILED://The failure result
                handleLogoutFailed(activity, data);
                break;
            case GoogleLoginApi.RESULT_SUCCESS://The successful result
                handleLogoutSuccess(activity, data);
                break;
            case GoogleLoginApi.RESULT_ERROR://error result
                handleLogoutError(activity);
                break;
            default:
                break;
        }
    }

    private void handleLogoutSuccess(Activity activity, Intent data) {
        if (null != mLogoutCallback) {
            Bundle bundle = new Bundle();
            // Logout success is reported even with no intent, in which case the bundle is empty.
            if (null != data) {
                bundle.putString("code", data.getStringExtra("code"));
                bundle.putString("msg", data.getStringExtra("msg"));
            }
            mLogoutCallback.onSuccess(bundle);
        }
    }

    private void handleLogoutError(Activity activity) {
        if (null != mLogoutCallback) {
            String message = activity.getString(ResourceUtils.getStringId(activity, "r1_gp_logout_fail"));
            mLogoutCallback.onFailure(80007, message);
        }
    }

    private void handleLogoutFailed(Activity activity, Intent data) {
        if (null != mLogoutCallback) {
            // Mirrors handleLoginFailed: the sent msg, or else the connect-failure text, always
            // with code 80006.
            String errMsg = (null == data ? "" : data.getStringExtra("msg"));
            String defaultMsg = activity.getString(ResourceUtils.getStringId(activity, "r1_gp_service_connect_fail"));
            String message = StringVerifyUtil.isEmpty(errMsg) ? defaultMsg : errMsg;
            mLogoutCallback.onFailure(80006, message);
        }
    }

    /**
     * onSuccess receives a Bundle whose keys depend on the request: authCode, idToken and msg for
     * login, code and msg for logout.
     */
    public interface LoginCallback {
        void onFailure(int code, String msg);
        void onSuccess(Bundle data);
    }
}
