/*
 * Singleton facade for login: init picks one of two login strategies from a user-mode string, and
 * the other methods forward login, logout, registration and activity results to that strategy. The
 * mode comes from the caller or from the last value GlobalLoginDao stored. Until init has run,
 * loginManager is null, so every forwarding method does nothing and never calls its callback.
 * Account switching chains a platform logout with a fresh doLoginAction on the same bundle. The
 * class also shows the welcome dialog and renames login result fields into the key set handed to
 * the game's BaseCallback.
 */
package com.lanrato.riversdk.global.login.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.BaseCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao;
import com.lanrato.riversdk.global.login.view.WelcomeDialog;
import com.lanrato.riversdk.global.model.GlobalUserInformation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GlobalLoginManager
{
    public static final String TAG = "GlobalLoginManager";
    /**
     * volatile is required for the double-checked locking in getInstance, so another thread cannot
     * see a reference to a half-built instance.
     */
    private static volatile GlobalLoginManager instance = null;
    /**
     * The strategy chosen by init; it stays null until init is called and is replaced on each
     * later init.
     */
    private BaseLoginManager loginManager;

    private GlobalLoginManager()
    {
    }

    public static GlobalLoginManager getInstance()
    {
        // The outer check skips the lock once the instance exists; the inner check under the lock
        // stops two threads that both passed the outer check from creating two instances.
        if (instance == null) {
            synchronized (GlobalLoginManager.class) {
                if (instance == null) {
                    instance = new GlobalLoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化
     *
     * @param context
     */
    public void init(Context context, String usermode)
    {
        // An empty argument reuses the persisted mode, and a non-empty one is saved first, so
        // init(ctx, "1") followed later by init(ctx, "") still selects NormalLoginManagerImpl.
        if (StringVerifyUtil.isEmpty(usermode)) {
            usermode = GlobalLoginDao.getInstance().getUserMode(context);
        } else {
            GlobalLoginDao.getInstance().setUserMode(context, usermode);
        }

        // "1" 为sdk自己的登录模式，其余为直接登录模式
        if ("1".equals(usermode)) {
            loginManager = new NormalLoginManagerImpl();
        } else {
            // Any mode other than "1" lands here, including a null stored mode, because the
            // constant-first equals does not throw on null.
            loginManager = new DirectLoginManagerImpl();
        }
    }

    /**
     * 自动登陆
     *
     * @param activity
     * @param callback
     */
    public void autoLogin(Activity activity, ResultCallback<Map<String, String>> callback)
    {
        if (loginManager != null) {
            loginManager.autoLogin(activity, callback);
        }
    }

    /**
     * 真正登录前的准备
     *
     * @param activity
     * @param userType 手动登陆时用户选择的登陆类型,包括自动登陆的(自动登陆的userType是获取的历史的值)
     */
    public void doLoginAction(Activity activity, UserType userType, DataBundle bundle, ResultCallback<Map<String, String>> callback)
    {
        LogHelper.i(TAG, "login");
        if (loginManager != null) {
            loginManager.doLoginAction(activity, userType, bundle, callback);
        }
    }

    /**
     * 弹出登陆/注册UI
     *
     * @param activity
     */
    public void presentLoginView(Activity activity)
    {
        if (loginManager != null) {
            loginManager.presentLoginView(activity);
        }
    }

    /**
     * 登出
     *
     * @param context
     */
    public void logout(Context context, UserType userType, ResultCallback<Map<String, String>> resultCallback)
    {
        LogHelper.i(TAG, "logout userType = " + userType);
        if (loginManager != null) {
            loginManager.logout(context, userType, resultCallback);
        }
    }

    /**
     * 登出第三方平台
     *
     * @param context
     */
    public void platformLogout(Context context, UserType userType, ResultCallback<Map<String, String>> resultCallback)
    {
        LogHelper.i(TAG, "platformLogouts userType = " + userType);
        if (loginManager != null) {
            loginManager.platformLogout(context, userType, resultCallback);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
        if (loginManager != null) {
            loginManager.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void register(Activity activity, String userName, String password, ResultCallback<Map<String, String>> resultCallback)
    {
        if (loginManager != null) {
            // Credentials go under the same keys that NormalLoginManagerImpl.register reads back;
            // nothing is built or sent while loginManager is null.
            DataBundle bundle = new DataBundle();
            bundle.putStringData("LOGIN_USERNAME", userName);
            bundle.putStringData("LOGIN_PWD", password);
            loginManager.register(activity, bundle, resultCallback);
        }
    }

    /**
     * 显示欢迎详情
     *
     * @param activity
     */
    public void showWelcomeToast(Activity activity)
    {
        showWelcomeToast(activity, null);
    }

    public void showWelcomeToast(Activity activity, WelcomeDialog.FinishCallback finishCallback)
    {
        // Nothing is shown, and finishCallback is not handed to a dialog, when CommonUtils rejects
        // the activity.
        if (CommonUtils.isValidActivity(activity)) {
            String name = GlobalUserInformation.getInstance().getDisplayName();
            WelcomeDialog welcomeDialog = new WelcomeDialog(activity, finishCallback);
            // Falls back to the login account when the display name is empty, so the dialog always
            // receives some user label.
            if (StringVerifyUtil.isNotEmpty(name)) {
                welcomeDialog.show(name);
            } else {
                welcomeDialog.show(UserInformation.getInstance().getLoginAccount());
            }
        }
    }

    /**
     * 切换账号
     *
     * @param activity
     * @param dataBundle
     */
    public void switchPlatAccount(final Activity activity, final DataBundle dataBundle, final ResultCallback<Map<String, String>> callback)
    {
        // dataBundle must be non-null and carry USERTYPE. The new login starts only after the
        // platform logout succeeds; a failure or error is passed to the caller's callback with its
        // original code and message.
        platformLogout(activity, UserType.toUserType(dataBundle.getStringData("USERTYPE")), new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int code, Map<String, String> ret)
            {
                doSwitchAccountAction(activity, dataBundle, callback);
            }

            @Override
            public void onFailure(int code, String msg)
            {
                callback.onFailure(code, msg);
            }

            @Override
            public void onError(int code, String msg)
            {
                callback.onError(code, msg);
            }
        });
    }

    /**
     * 切换第三方账号的真正动作实现
     *
     * @param activity
     * @param bundle
     * @param resultCallback
     */
    private void doSwitchAccountAction(Activity activity, DataBundle bundle, ResultCallback<Map<String, String>> resultCallback)
    {
        // The type is read again from the same bundle, which is then passed whole, so
        // doLoginAction sees both the type and any credentials the caller included.
        UserType loginType = UserType.toUserType(bundle.getStringData("USERTYPE"));
        LogHelper.i(TAG, "doSwitchAccountAction loginType = " + loginType);
        if (loginManager != null) {
            loginManager.doLoginAction(activity, loginType, bundle, resultCallback);
        }
    }

    /**
     * 给游戏做回调的实现
     *
     * @param result
     */
    public void callback2Game(Map<String, String> result, BaseCallback baseCallback)
    {
        // Renames internal result keys to the names the game receives; absent keys become null
        // values because Map.get returns null. device, gameCode and channelId come from
        // SDKInformation, not from the result.
        Map<String, String> map = new HashMap<String, String>();
        map.put("userType", result.get("USER_TYPE"));
        map.put("msg", result.get("msg"));
        map.put("userId", result.get("UID"));
        map.put("sign", result.get("GAME_TOKEN"));
        map.put("timeStamp", result.get("TIMESTAMP"));
        map.put("device", SDKInformation.getInstance().getDeviceType());
        map.put("gameCode", SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE"));
        // Only SID falls back to an empty string when absent; the other result fields map to null
        // in that case.
        map.put("SID", result.containsKey("SID") ? result.get("SID") : "");
        map.put("channelId", SDKInformation.getInstance().getMetaDataBundle().getStringData("RiverSDK.PublishPlatform"));

        // The code passed to the game is always 1 in both overloads.
        baseCallback.onResult(1, map);
    }

    /**
     * 给游戏做回调的实现（JSON 结果）
     *
     * @param result
     * @param baseCallback
     */
    public void callback2Game(JSONObject result, BaseCallback baseCallback)
    {
        Map<String, String> map = new HashMap<String, String>();
        // optString returns "" for absent keys, so in this overload missing fields reach the game
        // as empty strings rather than null.
        map.put("userType", result.optString("USER_TYPE"));
        map.put("msg", result.optString("msg"));
        map.put("userId", result.optString("UID"));
        map.put("sign", result.optString("GAME_TOKEN"));
        map.put("timeStamp", result.optString("TIMESTAMP"));
        map.put("device", SDKInformation.getInstance().getDeviceType());
        map.put("gameCode", SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE"));
        map.put("SID", result.optString("SID"));
        map.put("channelId", SDKInformation.getInstance().getMetaDataBundle().getStringData("RiverSDK.PublishPlatform"));

        baseCallback.onResult(1, map);
    }
}
