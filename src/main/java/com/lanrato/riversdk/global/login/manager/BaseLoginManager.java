/*
 * Turns a chosen login type into a signed POST to the passport host and hands the server's answer
 * back through a ResultCallback of string maps. doLoginAction checks the network and dispatches.
 * Facebook, Google Play and Twitter first run their platform auth wrapper, whose tokens feed the
 * matching *Login method, while direct (MAC) and migrate-code logins post at once. Each successful
 * network reply goes through handleCallbackSuccess. On result 1 it stores the profile through
 * GlobalLoginDao and builds the success map; otherwise it routes to loginFailedCallback for a MAC
 * fallback or a platform retry. Logout clears stored and in-memory user state before signing out
 * of the platform, and onActivityResult relays activity results to all three platform wrappers.
 */
package com.lanrato.riversdk.global.login.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.DeviceUUIDFactory;
import com.lanrato.riversdk.common.utils.NetUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.login.manager.LoginManager;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.functions.facebook.FacebookWrapper;
import com.lanrato.riversdk.functions.googleplay.login.GPLoginProxy;
import com.lanrato.riversdk.functions.twitter.TwitterApi;
import com.lanrato.riversdk.global.constant.GlobalUrlConstant;
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao;
import com.lanrato.riversdk.global.model.GlobalUserInformation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BaseLoginManager extends LoginManager {

    public static final String TAG = "BaseLoginManager";

    /** facebook返回的access token 过期code */
    public static final String FACEBOOK_TOKEN_EXPIRE_CODE = "190";

    /** twitter返回的access token过期 */
    public static final String TWITTER_SESSION_EXPIRE_CODE = "89";

    /**
     * Key for the login behaviour int read in facebookAuth; when the bundle is null or lacks this
     * key, the value 1 is used.
     */
    public static final String FB_LOGINBEHAVIOR = "FB_LOGINBEHAVIOR";

    public static final String LOGIN_USERNAME = "LOGIN_USERNAME";

    public static final String LOGIN_PWD = "LOGIN_PWD";

    /**
     * Key under which migrateCodeLogin reads the migrate code from the DataBundle; the code is
     * both sent and signed.
     */
    public static final String MIGRATE_CODE = "MIGRATE_CODE";

    /**
     * Key for the migrate code password; it is sent as "pw" but, unlike the code, is not part of
     * the signed string.
     */
    public static final String MIGRATE_CODE_PWD = "MIGRATE_CODE_PWD";

    public static final String USERTYPE = "USERTYPE";

    /**
     * Entry point for all login types. The network check runs before dispatch, so with no
     * connection no SDK or request is started and onError gets 10001 with the localized network
     * notice. Types not listed in the switch, such as NULL_TYPE, fall to default and return
     * without calling loginCallback.
     */
    public void doLoginAction(Activity context, UserType userType, DataBundle data,
                              ResultCallback<Map<String, String>> loginCallback) {
        LogHelper.i(TAG, "doLoginAction loginType = " + userType);

        if (!NetUtil.hasNetwork(context)) {
            loginCallback.onError(10001, context.getString(ResourceUtils.getStringId
                    (context, "g1_network_error_notice")));
            return;
        }
        switch (userType) {
            case NORMAL_TYPE:
                normalLogin(context, data, loginCallback);
                break;
            case ANYNOMOUS_TYPE:
                directLogin(context, loginCallback);
                break;
            case FACEBOOK_TYPE:
                facebookAuth(context, data, loginCallback);
                break;
            case GOOGLE_TYPE:
                googlePlayAuth(context, loginCallback);
                break;
            case TWITTER_TYPE:
                twitterAuth(context, loginCallback);
                break;
            // migrateCodeLogin reads the DataBundle without a null check, so this case needs
            // non-null data.
            case MIGRATE_CODE:
                migrateCodeLogin(context, data, loginCallback);
                break;
            default:
                break;
        }
    }

    public void register(Activity context, DataBundle data,
                         ResultCallback<Map<String, String>> regCallback) {

    }

    public void normalLogin(Activity context, DataBundle loginInfoData,
                            ResultCallback<Map<String, String>> callback) {

    }

    /**
     * MAC 登录
     *
     * @param activity      当前
     * @param loginCallback 登录回调
     */
    protected void directLogin(final Activity activity, final ResultCallback<Map<String, String>> loginCallback) {
        // The platform tag is set to "mac" before the request is built, so it stays set even if
        // the request later fails.
        UserInformation.getInstance().setThirdPlatform("mac");
        String timeStamp = CommonUtils.getSystemTimeMillis();// 时间戳
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String appId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        String gpid = SDKInformation.getInstance().getGpid();
        // With no stored device id, one is generated from DeviceUUIDFactory and passed to setGpid
        // together with the activity, and the same value is used for both loginId and gpid below.
        if (StringVerifyUtil.isEmpty(gpid)) {
            gpid = new DeviceUUIDFactory(activity).getDeviceUUID().toString();
            SDKInformation.getInstance().setGpid(activity, gpid);
        }
        // The signature is the MD5 of the plain concatenation gpid + gameCode + timeStamp +
        // secretKey with no separators. For example "abc", "g1", "1000" and "k" hash the string
        // "abcg11000k". The secret key enters only the digest and is not put in the bundle, and
        // changing the order or any value changes the digest.
        String strSign = gpid + gameCode + timeStamp + secretKey;
        String sign = MD5Util.getMd5(strSign);

        Bundle bundle = new Bundle();
        bundle.putString("loginId", gpid);
        bundle.putString("timeStamp", timeStamp);// 时间戳
        bundle.putString("gpid", gpid);
        bundle.putString("gameCode", gameCode);// 游戏ID
        bundle.putString("gameId", appId);
        bundle.putString("sign", sign);
        RequestEntity params = new RequestEntity(bundle);

        String url = GlobalUrlConstant.getPassportHost() + "direct_login";

        // Server replies go to handleCallbackSuccess as ANYNOMOUS_TYPE. Transport errors are
        // reported as a login failure tagged "dirlogin" and passed on as onError 10001.
        NetCallback<JSONObject> callback = new NetCallback<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject result) {
                handleCallbackSuccess(activity, UserType.ANYNOMOUS_TYPE, result, loginCallback);
            }

            @Override
            public void callbackError(String msg) {
                LoginManager.report(activity.getApplicationContext(), LoginManager.LOGIN_FAIL_FLAG, "dirlogin", msg);
                loginCallback.onError(10001, msg);
            }
        };

        DoRequestUtil.getInstance().doPostRequest(activity, url, params, true, callback);
    }

    /**
     * Facebook 认证
     *
     * @param activity      当前Activity
     * @param loginCallback 登录回调
     */
    protected void facebookAuth(final Activity activity, DataBundle data, final ResultCallback<Map<String, String>>
            loginCallback) {
        // Behaviour defaults to 1 both when data is null and when the key is absent.
        // handleFacebookRequestFailed passes null here, so its retries always use 1.
        int behavior = 1;
        if (data != null) {
            behavior = data.getIntData(FB_LOGINBEHAVIOR, 1);
        }

        FacebookWrapper.getInstance().facebookLogin(activity, false, behavior, new
                FacebookWrapper.FBCallback<Bundle>() {
                    @Override
                    public void onSuccess(Bundle authData) {
                        // The access token from the wrapper is exchanged for a server login;
                        // businessToken is a fixed literal that is sent and signed as is.
                        String accessToken = authData.getString("accessToken");
                        String businessToken = "businessToken";
                        facebookLogin(activity, accessToken, businessToken, loginCallback);
                    }

                    @Override
                    public void onFailed(int code, String message) {
                        // An empty wrapper message is replaced by the localized network notice
                        // before reporting, so the caller always gets text. Auth failures are
                        // reported with AUTH_FAIL_FLAG and reach the caller as onFailure 0.
                        if (StringVerifyUtil.isEmpty(message)) {
                            message = activity.getString(ResourceUtils.getStringId
                                    (activity, "g1_network_error_notice"));
                        }
                        LoginManager.report(activity.getApplicationContext(), LoginManager.AUTH_FAIL_FLAG, "facebook", message);
                        loginCallback.onFailure(0, message);
                    }

                    @Override
                    public void onCancel() {
                        // Cancellation is not reported. It reaches the caller as onFailure -1 with
                        // the localized cancel text, which lets callers tell it apart from the 0
                        // of a failed auth.
                        String message = activity.getString(ResourceUtils.getStringId
                                (activity, "g1_sdk_cancel_text"));
                        loginCallback.onFailure(-1, message);
                    }
                });

    }

    /**
     * Facebook 登录
     *
     * @param context       当前Activity
     * @param accessToken   Facebook SDK 本地授权后获取到的access token
     * @param loginCallback 登录回调
     */
    public void facebookLogin(Activity context, final String accessToken, final String businessToken, final ResultCallback<Map<String, String>> loginCallback) {
        // Can be called directly with an existing token, skipping facebookAuth; the platform tag
        // is set to "fb" first.
        UserInformation.getInstance().setThirdPlatform("fb");
        String timeStamp = CommonUtils.getSystemTimeMillis();
        // appId here is the FACEBOOK_APP_ID config value, while gameId carries PRODUCTID as in the
        // other logins.
        String appId = SDKInformation.getInstance().getSdkConfigMap().getStringData("FACEBOOK_APP_ID");
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");

        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");

        // Signed string order is appId, businessToken, accessToken, gameCode, timeStamp,
        // secretKey; unlike the other logins, it starts with the Facebook app id.
        String strSign = appId + businessToken + accessToken + gameCode + timeStamp + secretKey;
        String sign = MD5Util.getMd5(strSign);

        Bundle bundle = new Bundle();
        bundle.putString("accessToken", accessToken);
        bundle.putString("appId", appId);
        bundle.putString("businessToken", businessToken);
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("gameCode", gameCode);// 游戏ID
        bundle.putString("gameId", gameId);
        bundle.putString("sign", sign);
        RequestEntity params = new RequestEntity(bundle);

        String url = GlobalUrlConstant.getPassportHost() + "facebook/sdk_login";

        final Activity activity = context;
        NetCallback<JSONObject> callback = new NetCallback<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject result) {
                handleCallbackSuccess(activity, UserType.FACEBOOK_TYPE, result, loginCallback);
            }

            @Override
            public void callbackError(String msg) {
                // Server or transport errors use LOGIN_FAIL_FLAG, kept separate from the
                // AUTH_FAIL_FLAG used when the platform step fails.
                LoginManager.report(activity.getApplicationContext(), LoginManager.LOGIN_FAIL_FLAG, "facebook", msg);
                loginCallback.onError(10001, msg);
            }
        };

        DoRequestUtil.getInstance().doPostRequest(activity, url, params, true, callback);
    }

    /**
     * google play 认证
     *
     * @param activity      当前Activity
     * @param loginCallback 登录回调
     */
    protected void googlePlayAuth(final Activity activity, final ResultCallback<Map<String, String>>
            loginCallback) {

        // The server client id comes from the string resource google_play_server_client_id;
        // platformLogout reads the same resource, so login and logout pass the same id.
        String serverClientId = activity.getString(ResourceUtils.getStringId(activity, "google_play_server_client_id"));

        GPLoginProxy.getInstance().login(activity, serverClientId, new GPLoginProxy.LoginCallback() {
            @Override
            public void onSuccess(Bundle data) {
                // Both the auth code and the ID token from the proxy bundle go to googlePlayLogin,
                // which signs and sends them.
                String authCode = data.getString("authCode");
                String idToken = data.getString("idToken");
                googlePlayLogin(activity, authCode, idToken, loginCallback);
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                // The proxy's own error code is passed through to onFailure unchanged, while the
                // Facebook and Twitter auth failures send 0.
                LoginManager.report(activity.getApplicationContext(), LoginManager.AUTH_FAIL_FLAG, "google", errorMsg);
                loginCallback.onFailure(code, errorMsg);
            }

        });

    }

    /**
     * google play 登录
     *
     * @param context       当前Activity
     * @param authCode      Google API授权后获取到的Auth code
     * @param idToken       JSON Web签名令牌
     * @param loginCallback 登录回调
     */
    public void googlePlayLogin(Activity context, final String authCode, final String idToken, final ResultCallback<Map<String, String>> loginCallback) {
        UserInformation.getInstance().setThirdPlatform("google");
        String timeStamp = CommonUtils.getSystemTimeMillis();
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String appId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");

        // Signed string is authCode + idToken + gameCode + timeStamp + secretKey; the auth code is
        // sent under the key "code". A null authCode or idToken becomes the text "null" in the
        // concatenation, while the bundle holds null.
        String strSign = authCode + idToken + gameCode + timeStamp + secretKey;
        String sign = MD5Util.getMd5(strSign);

        Bundle bundle = new Bundle();
        bundle.putString("code", authCode);
        bundle.putString("idToken", idToken);
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("gameCode", gameCode);// 游戏ID
        bundle.putString("gameId", appId);
        bundle.putString("sign", sign);
        RequestEntity params = new RequestEntity(bundle);

        String url = GlobalUrlConstant.getPassportHost() + "google/sdk_login";

        final Activity activity = context;
        NetCallback<JSONObject> callback = new NetCallback<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject result) {
                handleCallbackSuccess(activity, UserType.GOOGLE_TYPE, result, loginCallback);
            }

            @Override
            public void callbackError(String msg) {
                LoginManager.report(activity.getApplicationContext(), LoginManager.LOGIN_FAIL_FLAG, "google", msg);
                loginCallback.onError(10001, msg);
            }
        };

        DoRequestUtil.getInstance().doPostRequest(activity, url, params, true, callback);
    }

    /**
     * twitter 认证
     *
     * @param activity
     * @param loginCallback
     */
    protected void twitterAuth(final Activity activity, final ResultCallback<Map<String, String>> loginCallback) {
        TwitterApi.getInstance().login(activity, new TwitterApi.TwitterCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle data) {
                // The four values are read from fixed keys of the bundle the Twitter wrapper
                // returns.
                String userId = data.getString("LOGIN_USERID");
                String userName = data.getString("LOGIN_USERNAME");
                String authToken = data.getString("LOGIN_TOKEN");
                String authSecret = data.getString("LOGIN_SECRET");

                twitterLogin(activity, userId, userName, authToken, authSecret, loginCallback);
            }

            @Override
            public void onFailed(String message) {
                // Auth failures are reported with AUTH_FAIL_FLAG and reach the caller as onFailure
                // 0.
                LoginManager.report(activity.getApplicationContext(), LoginManager.AUTH_FAIL_FLAG, "twitter", message);
                loginCallback.onFailure(0, message);
            }
        });
    }

    /**
     * twitter 登录
     *
     * @param context
     * @param authToken
     * @param authSecret
     * @param loginCallback
     */
    public void twitterLogin(Activity context, final String userId, final String userName, final String authToken, final String authSecret, final ResultCallback<Map<String, String>> loginCallback) {
        UserInformation.getInstance().setThirdPlatform("tw");
        String timeStamp = CommonUtils.getSystemTimeMillis();// 时间戳
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String appId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");

        // Signed string is authToken + authSecret + gameCode + timeStamp + secretKey, in that
        // order.
        String strSign = authToken + authSecret + gameCode + timeStamp + secretKey;
        String sign = MD5Util.getMd5(strSign);

        Bundle bundle = new Bundle();
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("authToken", authToken);
        bundle.putString("authSecret", authSecret);
        bundle.putString("gameCode", gameCode);// 游戏ID
        bundle.putString("gameId", appId);
        bundle.putString("sign", sign);
        RequestEntity params = new RequestEntity(bundle);

        String url = GlobalUrlConstant.getPassportHost() + "twitter/sdk_login";

        final Activity activity = context;
        NetCallback<JSONObject> callback = new NetCallback<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject result) {
                handleCallbackSuccess(activity, UserType.TWITTER_TYPE, result, loginCallback);
            }

            @Override
            public void callbackError(String msg) {
                LoginManager.report(activity.getApplicationContext(), LoginManager.LOGIN_FAIL_FLAG, "twitter", msg);
                loginCallback.onError(10001, msg);
            }
        };

        DoRequestUtil.getInstance().doPostRequest(activity, url, params, true, callback);
    }

    /**
     * 迁移码登录
     *
     * @param activity      当前Activity
     * @param loginInfoData 登陆需要的数据data
     * @param loginCallback 登录回调
     */
    protected void migrateCodeLogin(final Activity activity, DataBundle loginInfoData, final ResultCallback<Map<String, String>> loginCallback) {
        // loginInfoData is dereferenced without a null check, so a null bundle throws here before
        // any request is made.
        final String code = loginInfoData.getStringData(MIGRATE_CODE);
        final String pwd = loginInfoData.getStringData(MIGRATE_CODE_PWD);

        UserInformation.getInstance().setThirdPlatform("migrate_code");

        String timeStamp = CommonUtils.getSystemTimeMillis();
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String appId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");

        // Unlike directLogin, a missing id is looked up through GlobalLoginDao; no new id is
        // generated and nothing is stored.
        String gpid = SDKInformation.getInstance().getGpid();
        if (StringVerifyUtil.isEmpty(gpid)) {
            gpid = GlobalLoginDao.getInstance().getGPId(activity);
        }
        // Signed string is code + gpid + gameCode + timeStamp + secretKey; the password is sent as
        // "pw" but left out of the signature.
        String strSign = code + gpid + gameCode + timeStamp + secretKey;
        String sign = MD5Util.getMd5(strSign);

        Bundle bundle = new Bundle();
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("code", code); // 转移码
        bundle.putString("pw", pwd); // 转移码密码
        bundle.putString("loginId", gpid);
        bundle.putString("gameCode", gameCode);
        bundle.putString("gameId", appId);
        bundle.putString("sign", sign);

        RequestEntity params = new RequestEntity(bundle);

        String url = GlobalUrlConstant.getPassportHost() + "migrate_code";
        // Success goes through handleMgCodeLoginCallbackSucc instead of straight to
        // handleCallbackSuccess, so the migrate-code state is recorded before the profile is
        // stored and the caller is told.
        NetCallback<JSONObject> callback = new NetCallback<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject result) {
                handleMgCodeLoginCallbackSucc(activity, result, loginCallback);
            }

            @Override
            public void callbackError(String msg) {
                LoginManager.report(activity.getApplicationContext(), LoginManager.LOGIN_FAIL_FLAG, "migrate_code", msg);
                loginCallback.onError(10001, msg);
            }
        };

        DoRequestUtil.getInstance().doPostRequest(activity, url, params, true, callback);
    }

    /**
     * 迁移码登录 请求回调
     *
     * @param activity      当前Activity
     * @param result        请求结果
     * @param loginCallback 接口回传回调
     */
    protected void handleMgCodeLoginCallbackSucc(final Activity activity, JSONObject result, final ResultCallback<Map<String, String>> loginCallback) {
        LogHelper.i(TAG, " handleMgCodeLoginCallbackSucc  result = " + (result == null ? "null" : String.valueOf(result.optInt("result"))));
        // A null result leaves code at 0, so the state is not recorded. handleCallbackSuccess is
        // still called, but with a null result it does nothing, so loginCallback is not called.
        int code = 0;
        if (result != null) {
            code = result.optInt("result");
        }
        if (code == 1) {
            GlobalLoginDao.getInstance().setMigrateCodeLoginState(activity, true);// 记录迁移码登录状态
        }
        handleCallbackSuccess(activity, UserType.MIGRATE_CODE, result, loginCallback);
    }

    /**
     * 请求是成功之后的处理
     *
     * @param activity
     * @param userType
     * @param result
     * @param loginCallback
     */
    protected void handleCallbackSuccess(Activity activity, UserType userType, JSONObject result, ResultCallback<Map<String, String>> loginCallback) {
        LogHelper.i(TAG, " handleCallbackSuccess userType = " + userType + " result = " + (result == null ? "null" : String.valueOf(result.optInt("result"))));
        // With a null result this method does nothing, and loginCallback is never invoked.
        if (result != null) {
            // optInt yields 0 when "result" is missing or not numeric, which is treated as a
            // failure like any value other than 1.
            int code = result.optInt("result");
            String msg = result.optString("msg");
            JSONObject dataJson = result.optJSONObject("data");
            if (code == 1) {
                // The three DAO updates run before loginSuccessCallback, so the stored profile,
                // the in-memory profile and the bind info are updated before the caller is told.
                // The in-memory update is given two empty strings.
                GlobalLoginDao.getInstance().updateUserProfileInApps(activity.getApplicationContext(), userType, dataJson);
                GlobalLoginDao.getInstance().updateUserProfileInMemory(activity.getApplicationContext(), "", "", userType);
                GlobalLoginDao.getInstance().updateUserBindInfo(activity.getApplicationContext(), userType, dataJson);
                loginSuccessCallback(userType, msg, dataJson, loginCallback);
            } else {
                // Any other code, including 0 from a missing field, goes to loginFailedCallback
                // with the data object, which may be null.
                loginFailedCallback(activity, userType, msg, dataJson, loginCallback);
            }
        }
    }

    /**
     * 登录成功
     *
     * @param userType
     * @param msg
     * @param dataJson
     * @param loginCallback
     */
    protected void loginSuccessCallback(UserType userType, String msg, JSONObject dataJson, ResultCallback<Map<String, String>> loginCallback) {
        // dataJson must be non-null, because it is used without a check. Fields missing from it
        // become empty strings through optString, so every key below is always present in the map.
        // USER_TYPE holds the enum's toString, and the state passed to onSuccess is 1.
        Map<String, String> loginResult = new HashMap<String, String>();
        String uid = dataJson.optString("UID");
        String timeStamp = dataJson.optString("TIMESTAMP");
        String loginAccount = dataJson.optString("LOGIN_ACCOUNT");
        String gtToken = dataJson.optString("GAME_TOKEN");
        String loToken = dataJson.optString("LOGIN_TOKEN");
        String sid = dataJson.optString("SID");
        loginResult.put("USER_TYPE", userType.toString());
        loginResult.put("UID", uid);
        loginResult.put("msg", msg);
        loginResult.put("TIMESTAMP", timeStamp);
        loginResult.put("LOGIN_ACCOUNT", loginAccount);
        loginResult.put("GAME_TOKEN", gtToken);
        loginResult.put("LOGIN_TOKEN", loToken);
        loginResult.put("SID", sid);
        loginCallback.onSuccess(1, loginResult);
    }

    /**
     * 登录失败
     *
     * @param activity
     * @param userType
     * @param msg
     * @param dataJson
     * @param loginCallback
     */
    protected void loginFailedCallback(Activity activity, UserType userType, String msg, JSONObject dataJson, ResultCallback<Map<String, String>> loginCallback) {
        // With no data object, the server message goes straight to onFailure 0, and no fallback or
        // retry happens.
        if(dataJson != null){
            // A missing ERROR_CODE matches none of the codes checked below and ends in onFailure
            // 0.
            String errorCode = dataJson.optString("ERROR_CODE");
            // 第三方登录返回错误码1时改为MAC登录
            if("1".equals(errorCode) && isThirdPlatLogin(userType)){
                handleLoginErrorCode1(activity, userType, loginCallback);
                return;
            }
            // Only Twitter and Facebook get code-specific handling; every other type fails with
            // code 0 and the server message.
            if (userType == UserType.TWITTER_TYPE) {
                handleTwitterRequestFailed(activity, errorCode, msg, loginCallback);
            } else if (userType == UserType.FACEBOOK_TYPE) {
                handleFacebookRequestFailed(activity, errorCode, msg, loginCallback);
            } else {
                loginCallback.onFailure(0, msg);
            }
        } else {
            loginCallback.onFailure(0, msg);
        }
    }

    /**
     * service error_code == 1  进行自动MAC登录  同时清除第三方sdk信息
     * @param activity
     * @param userType
     * @param loginCallback
     */
    protected void handleLoginErrorCode1(final Activity activity, UserType userType, final ResultCallback<Map<String,String>> loginCallback){
            // The caller's loginCallback is handed to directLogin, so the caller receives the MAC
            // login result, as ANYNOMOUS_TYPE, in place of the third-party one. The platform
            // sign-out's outcome is discarded by the empty callback.
            directLogin(activity, loginCallback);
            platformLogout(activity, userType, new ResultCallback<Map<String, String>>() {
                @Override
                public void onSuccess(int state, Map<String, String> t) {

                }

                @Override
                public void onFailure(int state, String result) {

                }

                @Override
                public void onError(int state, String msg) {

                }
            });
    }

    /**
     * Facebook 登录失败后的处理
     *
     * @param activity
     * @param errorCode
     * @param msg
     * @param loginCallback
     */
    protected void handleFacebookRequestFailed(final Activity activity, String errorCode, String msg, final ResultCallback<Map<String, String>> loginCallback) {
        // On the expire code, the Facebook session is signed out and auth is rerun with null data,
        // so behaviour 1 is used. In this class the Facebook branch of platformLogout calls
        // onSuccess right after logoutByFB, so the retry starts at once. Other codes fail with 0
        // and the server message.
        if (FACEBOOK_TOKEN_EXPIRE_CODE.equals(errorCode)) {
            platformLogout(activity, UserType.FACEBOOK_TYPE, new ResultCallback<Map<String, String>>() {
                @Override
                public void onSuccess(int state, Map<String, String> t) {
                    facebookAuth(activity, null, loginCallback);
                }

                @Override
                public void onFailure(int state, String result) {
                    loginCallback.onFailure(state, result);
                }

                @Override
                public void onError(int state, String msg) {
                    loginCallback.onError(state, msg);
                }
            });

        } else {
            loginCallback.onFailure(0, msg);
        }
    }

    /**
     * Twitter 登录后失败的处理
     *
     * @param activity
     * @param errorCode
     * @param msg
     * @param loginCallback
     */
    protected void handleTwitterRequestFailed(final Activity activity, String errorCode, String msg, final ResultCallback<Map<String, String>> loginCallback) {
        // On the session-expire code, the active session is cleared and twitterAuth runs again
        // with the same loginCallback, which then receives the outcome of that new attempt.
        if (TWITTER_SESSION_EXPIRE_CODE.equals(errorCode)) {
            // Note: session超长令牌无效 请重新登录
            TwitterApi.getInstance().clearActiveSession();
            twitterAuth(activity, loginCallback);
        } else {
            loginCallback.onFailure(0, msg);
        }

    }

    public void autoLogin(Activity context, ResultCallback<Map<String, String>> loginCallback) {

    }

    public boolean canAutoLogin(Context context) {
        // Reads the stored flag only; clearLoginInfo sets it to false on logout.
        return GlobalLoginDao.getInstance().getAutoLoginFlag(context);
    }

    public void presentLoginView(Activity context) {

    }

    public void logout(Context context, UserType userType, final ResultCallback<Map<String, String>> callback) {
        // Local state is cleared first, so it is already gone even when the platform sign-out
        // later reports failure.
        clearLoginInfo(context);
        platformLogout(context, userType, callback);
    }

    protected void clearLoginInfo(Context context){
        // Resets both in-memory user singletons and the stored realtime data, and turns auto login
        // off. It then stores NULL_TYPE, which DirectLoginManagerImpl.autoLogin maps to anonymous
        // login.
        UserInformation.getInstance().resetUserInformation();
        GlobalUserInformation.getInstance().resetUserInformation();
        GlobalLoginDao.getInstance().clearRealtimeLoginData(context);
        GlobalLoginDao.getInstance().setAutoLoginFlag(context, false);
        GlobalLoginDao.getInstance().setUserType(context, UserType.NULL_TYPE);
    }

    public void platformLogout(Context context, UserType userType, final ResultCallback<Map<String, String>> callback) {
        // callback may be null, and every branch checks it before calling. Each success passes
        // this same empty map with state 1.
        final Map<String, String> logoutResult = new HashMap<String, String>();

        switch (userType) {
            case FACEBOOK_TYPE:
                FacebookWrapper.getInstance().logoutByFB();
                if (callback != null) {
                    callback.onSuccess(1, logoutResult);
                }
                break;
            case GOOGLE_TYPE:
                // The Google branch casts context to Activity, so this type needs an Activity;
                // other contexts throw ClassCastException here.
                final Activity activity = (Activity) context;
                String serverClientId = activity.getString(ResourceUtils.getStringId(activity, "google_play_server_client_id"));
                GPLoginProxy.getInstance().logout(activity, serverClientId, new GPLoginProxy.LoginCallback() {

                    @Override
                    public void onSuccess(Bundle data) {
                        if (callback != null) {
                            callback.onSuccess(1, logoutResult);
                        }
                    }

                    @Override
                    public void onFailure(int code, String errorMsg) {
                        if (callback != null) {
                            // The failure text gets the code prefixed in brackets; code 12 with
                            // "x" becomes "[12]x".
                            errorMsg = "[" + code + "]" + errorMsg;
                            callback.onFailure(code, errorMsg);
                        }
                    }
                });
                break;
            case TWITTER_TYPE:
                TwitterApi.getInstance().clearActiveSession();
                if (callback != null) {
                    callback.onSuccess(1, logoutResult);
                }
                break;

            // Types with no platform session here, such as ANYNOMOUS_TYPE or MIGRATE_CODE, report
            // success at once.
            default:
                if (callback != null) {
                    callback.onSuccess(1, logoutResult);
                }
                break;
        }

    }

    /**
     * Every result is offered to all three wrappers regardless of requestCode, so each wrapper
     * decides whether the result applies to it.
     */
    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
        // Facebook
        FacebookWrapper.getInstance().onActivityResult(requestCode, resultCode, data);
        // Google Play
        GPLoginProxy.getInstance().onActivityResult(context, requestCode, resultCode, data);
        // Twitter
        TwitterApi.getInstance().onActivityResult(requestCode, resultCode, data);
    }

}
