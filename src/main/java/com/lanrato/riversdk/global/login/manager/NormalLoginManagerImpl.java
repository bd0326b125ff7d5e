/*
 * Login strategy for user mode "1", where the SDK runs its own account flow. Auto-login restores
 * the stored user type and, for normal accounts, the last saved credentials, then hands them to
 * doLoginAction; if canAutoLogin refuses, it opens the SDK login screen. normalLogin and register
 * both post a signed form to the passport host and share handleCallbackSuccess. That method stores
 * the returned profile and routes on the server's result code to the inherited success or failure
 * callback.
 */
package com.lanrato.riversdk.global.login.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.login.manager.LoginManager;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.global.constant.GlobalUrlConstant;
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao;

import java.util.Map;

import org.json.JSONObject;

/**
 * 使用sdk自己的登录逻辑
 */
public class NormalLoginManagerImpl extends BaseLoginManager
{
    @Override
    public void autoLogin(Activity activity, ResultCallback<Map<String, String>> resultCallback)
    {
        boolean canAutoLogin = canAutoLogin(activity);
        if (!canAutoLogin) {    //不满足自动登陆的大前提
            LogHelper.i("BaseLoginManager", "doAutoLoginAction canAutoLogin=" + canAutoLogin);
            presentLoginView(activity);
            return;
        }

        String userType = GlobalLoginDao.getInstance().getUserType(activity);
        // An empty or unrecognised stored type leaves NULL_TYPE, which is then promoted to
        // NORMAL_TYPE; with nothing stored, the saved account and password are read.
        UserType loginType = UserType.NULL_TYPE;
        if (StringVerifyUtil.isNotEmpty(userType)) {
            loginType = UserType.toUserType(userType);
        }
        if (loginType == UserType.NULL_TYPE) {
            loginType = UserType.NORMAL_TYPE;
        }

        //普通账号使用上次保存的账号密码自动登录
        DataBundle dataBundle = new DataBundle();
        // Only normal accounts get credentials; any other type is passed an empty bundle.
        if (loginType == UserType.NORMAL_TYPE) {
            String username = GlobalLoginDao.getInstance().getLastLoginAccount(activity);
            String pwd = GlobalLoginDao.getInstance().getLastLoginPwd(activity);
            dataBundle.putStringData("LOGIN_USERNAME", username);
            dataBundle.putStringData("LOGIN_PWD", pwd);
        }
        // If the saved account or password is empty and the call reaches normalLogin, that method
        // opens the login view instead of sending a request.
        doLoginAction(activity, loginType, dataBundle, resultCallback);
    }

    @Override
    public void presentLoginView(Activity activity)
    {
        Intent intent = new Intent(activity, SDKLoginActivity.class);
        // Passes the fully qualified class name of the content view as an extra, so
        // SDKLoginActivity receives which view this flow uses.
        intent.putExtra("IVIEW_CLASS_PATH", "com.lanrato.riversdk.global.login.view.GlobalLoginContentView");
        activity.startActivity(intent);
    }

    @Override
    public void normalLogin(final Activity activity, DataBundle dataBundle, final ResultCallback<Map<String, String>> loginCallback)
    {
        // A null bundle counts as empty credentials; then the login view opens and the method
        // returns without calling loginCallback.
        final String username = dataBundle == null ? "" : dataBundle.getStringData("LOGIN_USERNAME", "");
        final String pwd = dataBundle == null ? "" : dataBundle.getStringData("LOGIN_PWD", "");

        if (StringVerifyUtil.isEmpty(username) || StringVerifyUtil.isEmpty(pwd)) {
            LogHelper.i("BaseLoginManager", "normalLogin the username or pwd is empty!");
            presentLoginView(activity);
            return;
        }

        // The third-platform value is set before the request, whether or not the login then
        // succeeds.
        UserInformation.getInstance().setThirdPlatform("mac");

        String timestamp = CommonUtils.getSystemTimeMillis();
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        // The digest covers the fields in a fixed order, so reordering changes it: username "a",
        // pwd "b", gameCode "g", timestamp "t", secretKey "k" hash the string "abgtk". The secret
        // key is only inside the digest and is not put in the form.
        String sign = MD5Util.getMd5(username + pwd + gameCode + timestamp + secretKey);

        Bundle bundle = new Bundle();
        bundle.putString("loginName", username);
        bundle.putString("loginPwd", pwd);
        bundle.putString("timeStamp", timestamp);
        bundle.putString("gameCode", gameCode);
        bundle.putString("gameId", gameId);
        bundle.putString("sign", sign);

        RequestEntity requestEntity = new RequestEntity(bundle);
        String url = GlobalUrlConstant.getPassportHost() + "login/sdk_login";

        // A transport error is reported and then surfaced through onError with code 10001 and the
        // raw error text.
        NetCallback netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result)
            {
                handleCallbackSuccess(activity, UserType.NORMAL_TYPE, username, pwd, result, loginCallback);
            }

            @Override
            public void callbackError(String e)
            {
                LoginManager.report(activity.getApplicationContext(), LoginManager.LOGIN_FAIL_FLAG, "dirlogin", e);
                loginCallback.onError(10001, e);
            }
        };

        DoRequestUtil.getInstance().doPostRequest(activity, url, requestEntity, true, netCallback);
    }

    @Override
    public void register(final Activity activity, DataBundle dataBundle, final ResultCallback<Map<String, String>> loginCallback)
    {
        final String username = dataBundle == null ? "" : dataBundle.getStringData("LOGIN_USERNAME", "");
        final String pwd = dataBundle == null ? "" : dataBundle.getStringData("LOGIN_PWD", "");

        // Unlike normalLogin, empty credentials neither open a view nor call loginCallback; the
        // method just returns.
        if (StringVerifyUtil.isEmpty(username) || StringVerifyUtil.isEmpty(pwd)) {
            LogHelper.i("BaseLoginManager", "register the username or pwd is empty!");
            return;
        }

        UserInformation.getInstance().setThirdPlatform("mac");

        String timestamp = CommonUtils.getSystemTimeMillis();
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        // The product id is sent under the gameId field, the same as in normalLogin.
        String productId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        String sign = MD5Util.getMd5(username + pwd + gameCode + timestamp + secretKey);

        Bundle bundle = new Bundle();
        bundle.putString("loginName", username);
        bundle.putString("loginPwd", pwd);
        bundle.putString("timeStamp", timestamp);
        bundle.putString("gameCode", gameCode);
        bundle.putString("gameId", productId);
        bundle.putString("sign", sign);

        // The signature formula and form fields match login; only the endpoint differs, and a
        // successful response is handled exactly like a normal login.
        String url = GlobalUrlConstant.getPassportHost() + "register/sdk_register";
        NetCallback netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result)
            {
                handleCallbackSuccess(activity, UserType.NORMAL_TYPE, username, pwd, result, loginCallback);
            }

            @Override
            public void callbackError(String e)
            {
                LoginManager.report(activity.getApplicationContext(), LoginManager.LOGIN_FAIL_FLAG, "dirlogin", e);
                loginCallback.onError(10001, e);
            }
        };

        RequestEntity requestEntity = new RequestEntity(bundle);
        DoRequestUtil.getInstance().doPostRequest(activity, url, requestEntity, true, netCallback);
    }

    private void handleCallbackSuccess(Activity activity, UserType userType, String userName, String pwd, JSONObject result, ResultCallback<Map<String, String>> loginCallback)
    {
        LogHelper.i("BaseLoginManager", " handleCallbackSuccess userType = " + userType + " username = " + userName + " result = " + (result == null ? "null" : result.toString()));
        // With a null result nothing further runs, so loginCallback is never invoked.
        if (result != null) {
            // optInt yields 0 when "result" is missing or not numeric, so only an explicit 1
            // counts as success.
            int errorno = result.optInt("result");
            String msg = result.optString("msg");

            // data may be absent, giving null, which is passed unchanged to the dao and to the
            // callbacks.
            JSONObject resultObj = result.optJSONObject("data");
            if (errorno == 1) {
                // The server profile and then the in-memory credentials are both updated before
                // loginSuccessCallback runs.
                GlobalLoginDao.getInstance().updateUserProfileInApps(activity, userType, resultObj);
                GlobalLoginDao.getInstance().updateUserProfileInMemory(activity, userName, pwd, userType);
                loginSuccessCallback(userType, msg, resultObj, loginCallback);
            } else {
                loginFailedCallback(activity, userType, msg, resultObj, loginCallback);
            }
        }
    }
}
