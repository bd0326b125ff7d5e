/*
 * Links and unlinks the signed-in game account with Facebook, Google Play or Twitter, reporting
 * every outcome through the caller's ResultCallback. Each public entry first logs out of the
 * chosen platform through GlobalLoginManager. A bind then runs that platform's own login to get
 * its tokens, while an unbind goes straight to the server. Every server call is an MD5-signed POST
 * built from SDK config and the shared UserInformation. A reply with result 1 updates local bind
 * data through GlobalLoginDao and returns a map of the bind state read from GlobalUserInformation;
 * a Twitter bind refused for an expired session clears the session and starts the Twitter bind
 * again.
 */
package com.lanrato.riversdk.global.login.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.login.manager.BindManager;
import com.lanrato.riversdk.core.login.model.UserType;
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

/**
 * A lazily created process-wide singleton with no per-call fields; the state it reads and writes
 * lives in UserInformation, SDKInformation, GlobalUserInformation and GlobalLoginDao.
 */
public class GlobalBindManagerImpl extends BindManager {
    public static final String TAG = "GlobalBindManagerImpl";
    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully
     * constructed object, not a half-published one.
     */
    private volatile static GlobalBindManagerImpl instance;

    /**
     * Private so getInstance is the only way to obtain an instance.
     */
    private GlobalBindManagerImpl() {

    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each creating an instance.
     */
    public static GlobalBindManagerImpl getInstance() {
        if (instance == null) {
            synchronized (GlobalBindManagerImpl.class) {
                if (instance == null) {
                    instance = new GlobalBindManagerImpl();
                }
            }
        }
        return instance;
    }

    /**
     * 先登出对应平台，再绑定该平台账号
     */
    public void bindPlatform(final Activity activity, final UserType userType,
                             final ResultCallback<Map<String, String>> callback) {
        // 平台登出
        GlobalLoginManager.getInstance().platformLogout(activity, userType, new ResultCallback<Map<String, String>>() {
            // Only a successful platform logout leads on to the bind; a logout failure or error is
            // passed straight to the caller with its code and message, and no bind is tried.
            @Override
            public void onSuccess(int code, Map<String, String> result) {
                // 绑定账号
                bind(activity, userType, callback);
            }

            @Override
            public void onFailure(int code, String message) {
                callback.onFailure(code, message);
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(code, message);
            }
        });
    }

    /**
     * Picks the platform flow from userType. Any UserType other than these three matches no case,
     * so no login starts and the callback is not called.
     */
    private void bind(Activity activity, UserType userType, ResultCallback<Map<String, String>> callback) {
        switch (userType) {
            case FACEBOOK_TYPE:
                bindFacebook(activity, callback);
                break;
            case GOOGLE_TYPE:
                bindGooglePlay(activity, callback);
                break;
            case TWITTER_TYPE:
                bindTwitter(activity, callback);
                break;
        }
    }

    /**
     * 先登出对应平台，再解绑该平台账号
     */
    public void unBindPlatform(final Activity activity, final UserType userType,
                               final ResultCallback<Map<String, String>> callback) {
        // 平台登出
        GlobalLoginManager.getInstance().platformLogout(activity, userType, new ResultCallback<Map<String, String>>() {
            // As with binding, the unbind request is sent only after the platform logout reports
            // success.
            @Override
            public void onSuccess(int code, Map<String, String> result) {
                unbind(activity, userType, callback);
            }

            @Override
            public void onFailure(int code, String message) {
                callback.onFailure(code, message);
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(code, message);
            }
        });
    }

    /**
     * Unbinding needs no platform login or tokens; each branch only chooses the endpoint path and
     * passes the matching UserType.
     */
    private void unbind(Activity activity, UserType userType, ResultCallback<Map<String, String>> callback) {
        switch (userType) {
            case FACEBOOK_TYPE:
                unBindFacebook(activity, callback);
                break;
            case GOOGLE_TYPE:
                unBindGoogle(activity, callback);
                break;
            case TWITTER_TYPE:
                unBindTwitter(activity, callback);
                break;
        }
    }

    private void bindFacebook(final Activity activity, final ResultCallback<Map<String, String>> callback) {
        // On success the access token from the returned bundle is forwarded, together with the
        // literal text "businessToken", which is both sent and included in the sign.
        FacebookWrapper.getInstance().facebookLogin(activity, false, 1, new FacebookWrapper.FBCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle bundle) {
                String accessToken = bundle.getString("accessToken");
                String businessToken = "businessToken";
                requestServerFacebookBind(activity, accessToken, businessToken, callback);
            }

            @Override
            public void onFailed(int code, String msg) {
                // An empty message from the Facebook layer is replaced by the localized
                // network-error string, so the caller always gets readable text; the failure code
                // is always 0 here.
                String message = StringVerifyUtil.isEmpty(msg) ? activity.getString(ResourceUtils.getStringId(activity,
                        "g1_network_error_notice")) : msg;
                callback.onFailure(0, message);
            }

            @Override
            public void onCancel() {
                // Cancellation is reported through onFailure with code -1 instead of 0, which lets
                // callers tell a user cancel apart from a failed login.
                String msg = activity.getString(ResourceUtils.getStringId(activity, "g1_sdk_cancel_text"));
                callback.onFailure(-1, msg);
            }
        });
    }

    private void bindGooglePlay(final Activity activity, final ResultCallback<Map<String, String>> callback) {
        // The server client id comes from the app's string resources, so it must be defined there.
        // The resulting login bundle supplies both authCode and idToken, and both are signed and
        // sent.
        String clientId = activity.getString(ResourceUtils.getStringId(activity, "google_play_server_client_id"));
        GPLoginProxy.getInstance().login(activity, clientId, new GPLoginProxy.LoginCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                String authCode = bundle.getString("authCode");
                String idToken = bundle.getString("idToken");
                requestServerGoogleBind(activity, authCode, idToken, callback);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // The Google Play error code is passed through unchanged, whereas the Facebook and
                // Twitter failure paths always report 0.
                callback.onFailure(errorCode, errorMsg);
            }
        });
    }

    private void bindTwitter(final Activity activity, final ResultCallback<Map<String, String>> callback) {
        TwitterApi.getInstance().login(activity, new TwitterApi.TwitterCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle data) {
                String userId = data.getString("LOGIN_USERID");
                String userName = data.getString("LOGIN_USERNAME");
                String loginToken = data.getString("LOGIN_TOKEN");
                String loginSecret = data.getString("LOGIN_SECRET");

                // Only the token and secret reach the server, as authToken and authSecret; they
                // are also the first two parts of the signed text.
                requestServerTwitterBind(activity, loginToken, loginSecret, callback);
            }

            @Override
            public void onFailed(String msg) {
                callback.onFailure(0, msg);
            }
        });
    }

    private void unBindFacebook(Activity activity, ResultCallback<Map<String, String>> callback) {
        // The three unbind helpers differ only in the path segment and UserType; the request body
        // built by requestServerUnbind is the same for all of them.
        String url = GlobalUrlConstant.getPassportHost() + "facebook/sdk_unbind";
        requestServerUnbind(activity, url, UserType.FACEBOOK_TYPE, callback);
    }

    private void unBindGoogle(Activity activity, ResultCallback<Map<String, String>> callback) {
        String url = GlobalUrlConstant.getPassportHost() + "google/sdk_unbind";
        requestServerUnbind(activity, url, UserType.GOOGLE_TYPE, callback);
    }

    private void unBindTwitter(Activity activity, ResultCallback<Map<String, String>> callback) {
        String url = GlobalUrlConstant.getPassportHost() + "twitter/sdk_unbind";
        requestServerUnbind(activity, url, UserType.TWITTER_TYPE, callback);
    }

    private void requestServerFacebookBind(final Activity activity, String accessToken, String businessToken,
                                           final ResultCallback<Map<String, String>> callback) {
        LogHelper.i(TAG, "requestServerFacebookBind");
        // The third-platform marker on the shared UserInformation is set before the request is
        // sent, so it stays changed even if the bind later fails.
        UserInformation.getInstance().setThirdPlatform("fb");
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String severId = UserInformation.getInstance().getServerId();
        String timeStamp = CommonUtils.getSystemTimeMillis();
        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        String fbAppId = SDKInformation.getInstance().getSdkConfigMap().getStringData("FACEBOOK_APP_ID");

        String uid = UserInformation.getInstance().getUserId();

        String loginToken = UserInformation.getInstance().getLoginToken();
        // The fields are joined with no separators. For example, appId "12", businessToken
        // "businessToken", accessToken "tok", uid "7", loginToken "lt", gameCode "gc", timeStamp
        // "1000" and secretKey "k" give "12businessTokentok7ltgc1000k". The secret key only enters
        // the hash and is never put into the bundle.
        String plain = fbAppId + businessToken + accessToken + uid + loginToken + gameCode + timeStamp + secretKey;
        String sign = MD5Util.getMd5(plain);

        //拼装参数
        Bundle paramBundle = new Bundle();
        paramBundle.putString("timeStamp", timeStamp);
        paramBundle.putString("accessToken", accessToken);
        paramBundle.putString("businessToken", businessToken);
        paramBundle.putString("appId", fbAppId);
        paramBundle.putString("loginToken", loginToken);
        paramBundle.putString("uid", uid);
        paramBundle.putString("sign", sign);
        paramBundle.putString("type", "1");
        paramBundle.putString("gameServerId", severId);
        paramBundle.putString("gameId", gameId);
        paramBundle.putString("gameCode", gameCode);
        RequestEntity requestEntity = new RequestEntity(paramBundle);

        String url = GlobalUrlConstant.getPassportHost() + "facebook/sdk_bind";
        // Every parsed server reply goes to handleBindSuccess, which decides success from its
        // result field. Transport-level errors go to onError with code 10001, kept apart from the
        // onFailure path used for rejected binds.
        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                handleBindSuccess(activity, jsonObject, UserType.FACEBOOK_TYPE, callback);
            }

            @Override
            public void callbackError(String error) {
                callback.onError(10001, error);
            }
        };

        DoRequestUtil.getInstance().doPostRequest(activity, url, requestEntity, true, netCallback);
    }

    private void requestServerGoogleBind(final Activity activity, String authCode, String idToken,
                                         final ResultCallback<Map<String, String>> callback) {
        LogHelper.d(TAG, "requestServerGoogleBind");
        // Same flow as the Facebook bind, but with the marker "google" and two Google tokens
        // instead of the Facebook app id and access token.
        UserInformation.getInstance().setThirdPlatform("google");
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String severId = UserInformation.getInstance().getServerId();
        String timeStamp = CommonUtils.getSystemTimeMillis();
        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String uid = UserInformation.getInstance().getUserId();
        String loginToken = UserInformation.getInstance().getLoginToken();
        // The Google sign starts with authCode then idToken and carries no app id. authCode is
        // sent under the key "code", so the key name and the variable name differ.
        String plain = authCode + idToken + uid + loginToken + gameCode + timeStamp + secretKey;
        String sign = MD5Util.getMd5(plain);

        //拼装参数
        Bundle paramBundle = new Bundle();
        paramBundle.putString("timeStamp", timeStamp);
        paramBundle.putString("idToken", idToken);
        paramBundle.putString("code", authCode);
        paramBundle.putString("uid", uid);
        paramBundle.putString("loginToken", loginToken);
        paramBundle.putString("sign", sign);
        paramBundle.putString("type", "1");
        paramBundle.putString("gameServerId", severId);
        paramBundle.putString("gameId", gameId);
        paramBundle.putString("gameCode", gameCode);
        RequestEntity requestEntity = new RequestEntity(paramBundle);

        String url = GlobalUrlConstant.getPassportHost() + "google/sdk_bind";
        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                handleBindSuccess(activity, jsonObject, UserType.GOOGLE_TYPE, callback);
            }

            @Override
            public void callbackError(String error) {
                callback.onError(10001, error);
            }
        };

        DoRequestUtil.getInstance().doPostRequest(activity, url, requestEntity, true, netCallback);
    }

    private void requestServerTwitterBind(final Activity activity, String authToken, String authSecret,
                                          final ResultCallback<Map<String, String>> callback) {
        LogHelper.i(TAG, "requestServerTwitterBind");
        // Marks the shared UserInformation with "tw" before sending, and like the other binds,
        // nothing here resets it if the request fails.
        UserInformation.getInstance().setThirdPlatform("tw");
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String severId = UserInformation.getInstance().getServerId();
        String timeStamp = CommonUtils.getSystemTimeMillis();
        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        String uid = UserInformation.getInstance().getUserId();
        String loginToken = UserInformation.getInstance().getLoginToken();
        // The Twitter sign follows the same pattern: authToken + authSecret + uid + loginToken +
        // gameCode + timeStamp + secretKey, with no separators.
        String plain = authToken + authSecret + uid + loginToken + gameCode + timeStamp + secretKey;
        String sign = MD5Util.getMd5(plain);

        //拼装参数
        Bundle paramBundle = new Bundle();
        paramBundle.putString("timeStamp", timeStamp);
        paramBundle.putString("uid", uid);
        paramBundle.putString("loginToken", loginToken);
        paramBundle.putString("authToken", authToken);
        paramBundle.putString("authSecret", authSecret);
        paramBundle.putString("sign", sign);
        paramBundle.putString("type", "1");
        paramBundle.putString("gameServerId", severId);
        paramBundle.putString("gameId", gameId);
        paramBundle.putString("gameCode", gameCode);
        RequestEntity requestEntity = new RequestEntity(paramBundle);

        String url = GlobalUrlConstant.getPassportHost() + "twitter/sdk_bind";
        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                handleBindSuccess(activity, jsonObject, UserType.TWITTER_TYPE, callback);
            }

            @Override
            public void callbackError(String error) {
                callback.onError(10001, error);
            }
        };

        DoRequestUtil.getInstance().doPostRequest(activity, url, requestEntity, true, netCallback);
    }

    /**
     * Shared by all three unbind helpers. The sign covers only uid, loginToken, gameCode,
     * timeStamp and secretKey, and no platform token or type field is sent, so the URL alone
     * identifies the platform.
     */
    private void requestServerUnbind(final Activity activity, String url, final UserType userType,
                                     final ResultCallback<Map<String, String>> callback) {
        LogHelper.i(TAG, "requestServerUnbind");
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String severId = UserInformation.getInstance().getServerId();
        String timeStamp = CommonUtils.getSystemTimeMillis();
        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        String uid = UserInformation.getInstance().getUserId();
        String loginToken = UserInformation.getInstance().getLoginToken();
        String plain = uid + loginToken + gameCode + timeStamp + secretKey;
        String sign = MD5Util.getMd5(plain);

        Bundle paramBundle = new Bundle();
        paramBundle.putString("timeStamp", timeStamp);
        paramBundle.putString("uid", uid);
        paramBundle.putString("sign", sign);
        paramBundle.putString("loginToken", loginToken);
        paramBundle.putString("gameServerId", severId);
        paramBundle.putString("gameId", gameId);
        paramBundle.putString("gameCode", gameCode);

        RequestEntity requestEntity = new RequestEntity(paramBundle);

        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                // Hands the application context, not the activity, to the unbind handler, which
                // stores data through GlobalLoginDao.
                handleUnbindSuccess(activity.getApplicationContext(), jsonObject, userType, callback);
            }

            @Override
            public void callbackError(String error) {
                callback.onError(10001, error);
            }
        };

        DoRequestUtil.getInstance().doPostRequest(activity, url, requestEntity, true, netCallback);
    }

    private void handleBindSuccess(Activity activity, JSONObject jobj, UserType userType,
                                   ResultCallback<Map<String, String>> callback) {
        // optInt yields 0 when "result" is missing or not numeric, so such a reply is treated as a
        // failure. optString yields an empty string for a missing "msg", and optJSONObject yields
        // null for a missing or non-object "data".
        int result = jobj.optInt("result");
        String msg = jobj.optString("msg");
        JSONObject dataObj = jobj.optJSONObject("data");
        // Only result 1 counts as success. The DAO update runs before the map is built, and the
        // map takes its bind flags from GlobalUserInformation rather than from dataObj.
        if (result == 1) {
            // 更新本地信息
            GlobalLoginDao.getInstance().updateUserBindInfo(activity.getApplicationContext(), userType, dataObj);
            Map<String, String> params = createBindInfoParams(userType, msg, dataObj);
            callback.onSuccess(1, params);
        } else {
            // Every other result value, including the 0 given for a missing field, goes to the
            // failure path.
            bindFailedCallback(activity, userType, msg, dataObj, callback);
        }
    }

    private void bindFailedCallback(Activity activity, UserType userType, String msg, JSONObject dataObj,
                                    ResultCallback<Map<String, String>> callback) {

        // 目前仅涉及tw
        if (userType == UserType.TWITTER_TYPE) {
            // Only a Twitter failure may be retried; Facebook and Google rejections always end in
            // onFailure with code 0 and the server message.
            handleTwitterRequestFailed(activity, dataObj, msg, callback);
        } else {
            callback.onFailure(0, msg);
        }

    }

    private void handleTwitterRequestFailed(final Activity activity, JSONObject dataObj, String msg,
                                            final ResultCallback<Map<String, String>> callback) {
        // With no data object there is no error code to inspect, so the server message is returned
        // as a plain failure.
        if (dataObj != null) {
            String error = dataObj.optString("ERROR_CODE");
            // Calling equals on the constant means the comparison works whatever string optString
            // returns for ERROR_CODE.
            if (BaseLoginManager.TWITTER_SESSION_EXPIRE_CODE.equals(error)) {
                // The session is cleared before bindTwitter runs again, so the new Twitter login
                // produces a new token and secret. The same callback is passed on, and the caller
                // only hears the result of the repeated bind.
                TwitterApi.getInstance().clearActiveSession();
                bindTwitter(activity, callback); // 清除会话后重新登录并绑定
            } else {
                callback.onFailure(0, msg);
            }
        } else {
            callback.onFailure(0, msg);
        }
    }

    private void handleUnbindSuccess(Context context, JSONObject jsonObject, UserType userType,
                                     final ResultCallback<Map<String, String>> callback) {
        // The reply is parsed with the same rules as a bind: a missing result counts as 0
        // (failure), a missing msg becomes empty, and missing data becomes null.
        int result = jsonObject.optInt("result");
        String msg = jsonObject.optString("msg");
        JSONObject dataObj = jsonObject.optJSONObject("data");

        // The DAO update and the map from createBindInfoParams follow the same order as on a bind,
        // so the map reflects bind state after the local update.
        if (result == 1) {
            // 更新本地信息
            GlobalLoginDao.getInstance().updateUserBindInfo(context, userType, dataObj);
            Map<String, String> params = createBindInfoParams(userType, msg, dataObj);

            boolean isGPBind = "1".equals(GlobalUserInformation.getInstance().isBindGooglePlay()); // 第三方是否绑定过
            boolean isFBBind = "1".equals(GlobalUserInformation.getInstance().isBindFacebook());
            boolean isTWBind = "1".equals(GlobalUserInformation.getInstance().isBindTwitter());

            // 平台解绑当前类型的账号，切换成匿名账号
            if (userType == UserInformation.getInstance().getCurUserType()) { // 当前登录的账号是解绑的账号
                // Comparing against the current user type means unbinding the platform used for
                // the current login also switches the session to UserType.ANYNOMOUS_TYPE.
                params.put("ISLOGOUT", "1");//登出
                UserInformation.getInstance().setCurUserType(UserType.ANYNOMOUS_TYPE);
            } else {
                params.put("ISLOGOUT", "0");// 解绑的不是当前登录的账号，无需登出
            }
            // createBindInfoParams always returns a new HashMap, so adding ISLOGOUT works even
            // when data was null and the map would otherwise be empty.
            callback.onSuccess(1, params);
        } else {
            // A rejected unbind has no special retry case and always reports code 0 with the
            // server message.
            callback.onFailure(0, msg);
        }
    }

    /**
     * Builds the result map from the stored bind state rather than from the reply. When data is
     * absent, the map is returned empty and even msg is left out. The IS_BIND_* values are the raw
     * stored strings, and elsewhere in this class "1" is read as bound.
     */
    private Map<String, String> createBindInfoParams(UserType userType, String msg, JSONObject dataObj) {
        Map<String, String> params = new HashMap<>();
        if (dataObj == null) {
            return params;
        }

        params.put("msg", msg);
        params.put("IS_BIND_GP", GlobalUserInformation.getInstance().isBindGooglePlay());
        params.put("GP_NAME", GlobalUserInformation.getInstance().getGpName());
        params.put("IS_BIND_FB", GlobalUserInformation.getInstance().isBindFacebook());
        params.put("FB_NAME", GlobalUserInformation.getInstance().getFbName());
        params.put("IS_BIND_TW", GlobalUserInformation.getInstance().isBindTwitter());
        params.put("TW_NAME", GlobalUserInformation.getInstance().getTwName());

        return params;
    }

}
