/*
 * Implements the global-region SDK entry points on top of RiverSDKBaseApiImpl. Each game-facing
 * call is handed to the login, bind, purchase, share, web view or resupply helpers, and the
 * outcome is reported back through an SDKCallback. sqSDKInit has to run first: it fills the
 * SDKInformation and UserInformation singletons, reads the SLD and config map that later URLs,
 * signatures and bind info depend on, and initializes GlobalLoginManager. Login, bind, unbind,
 * logout, purchase, share and user-center calls register their callback with SDKCallbackInstance
 * under a type before the asynchronous work starts, and several of them are gated on the user's
 * login status. The lifecycle hooks refresh or reset GlobalUserInformation.
 */
package com.lanrato.riversdk.global;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.ad.ADPlugin;
import com.lanrato.riversdk.core.api.RiverSDKBaseApiImpl;
import com.lanrato.riversdk.core.callback.OnBtnClickListener;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.facebook.share.FacebookShare;
import com.lanrato.riversdk.core.kakao.KakaoShare;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.resupply.manager.ResupplyManager;
import com.lanrato.riversdk.core.share.SocialShareManager;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.core.social.actions.SocialAction;
import com.lanrato.riversdk.core.social.model.SocialPlatformInfo;
import com.lanrato.riversdk.core.util.SDKUtil;
import com.lanrato.riversdk.core.util.UpdatePlugin;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.functions.facebook.FacebookWrapper;
import com.lanrato.riversdk.global.constant.GlobalUrlConstant;
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao;
import com.lanrato.riversdk.global.login.manager.GlobalBindManagerImpl;
import com.lanrato.riversdk.global.login.manager.GlobalLoginManager;
import com.lanrato.riversdk.global.login.view.GlobalWebPrivacyDialog;
import com.lanrato.riversdk.global.model.GlobalUserInformation;
import com.lanrato.riversdk.global.purchase.manager.GlobalPurchaseManagerImpl;
import com.lanrato.riversdk.global.utils.BusinessCallUtil;
import com.lanrato.riversdk.global.utils.GlobalSDKUtils;
import com.lanrato.riversdk.global.webview.utils.GlobalWebViewUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Global版本实现，相关接口实现类
 */
public class GlobalSDKApi extends RiverSDKBaseApiImpl {
    /**
     * Log tag shared by every LogHelper call in this class.
     */
    public static final String TAG = "GlobalSDKApi";

    //用来判断是否正在弹窗，避免重复弹窗
    private boolean isShowWebPrivacyDialog = false;

    /**
     * The order matters. SDKInformation.init runs before anything that reads getMetaDataBundle or
     * getSdkConfigMap, so the SLD lookup, initAdSdk, handleInit and the GlobalLoginManager
     * USER_MODE lookup all see loaded configuration. The SLD is overwritten from metadata before
     * any host is built from GlobalUrlConstant. The metadata value "RiverSDK.SLD" wins, and the
     * current SLD is kept only as the default when that key is absent.
     */
    @Override
    public void sqSDKInit(final Activity activity, final SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKInit");
        //初始化SDK运行信息
        SDKInformation.getInstance().init(activity, "com.lanrato.riversdk.core.config.SDKConfig");
        // Takes the language from the system at init. onResume sets it again, so a change made
        // while the app was in the background is picked up.
        SDKInformation.getInstance().setLanguage(GlobalSDKUtils.getSystemLan());
        // 初始化当前用户信息
        UserInformation.getInstance().init(activity);
        // Runs immediately after UserInformation.init and uses the application context rather than
        // the activity. The context given to it therefore outlives the activity passed in.
        UserInformation.getInstance().clearInfo(activity.getApplicationContext());
        //从配置文件中读取sld
        GlobalUrlConstant.SLD = SDKInformation.getInstance().getMetaDataBundle().getStringData("RiverSDK.SLD", GlobalUrlConstant.SLD);

        //初始化SDK语言环境
        GlobalSDKUtils.initSDKLocale(activity);
        // Runs after initSDKLocale and after the SLD is set, because the install-info URL it
        // builds comes from getPassportHost.
        initAdSdk(activity, SDKInformation.getInstance().getSdkConfigMap());
        // 初始化FaceBook SDK
        FacebookWrapper.getInstance().initFacebookSDK(activity);

        //SDK更新提示
        UpdatePlugin.update(activity,
                GlobalUrlConstant.getPassportHost() + "check_version",
                activity.getString(ResourceUtils.getStringId(activity, "g1_sdk_update_dialog_text")),
                activity.getString(ResourceUtils.getStringId(activity, "g1_sdk_update_message")),
                activity.getString(ResourceUtils.getStringId(activity, "g1_sdk_update_btn_text")));

        // Hands the game's init callback to the base class's handleInit, tagged "RiverSDK_GLOBAL"
        // and carrying the metadata bundle. ResupplyManager and GlobalLoginManager are initialized
        // after this call. Code added later in this method runs after handleInit has been called.
        handleInit(activity, "RiverSDK_GLOBAL", SDKInformation.getInstance().getMetaDataBundle(), callback);
        // Initializes ResupplyManager with the activity. sqSDKReportServerCode later asks this
        // manager to show its in-game resupply dialog.
        ResupplyManager.getInstance().init(activity);

        //初始化登录管理类
        GlobalLoginManager.getInstance().init(activity.getApplicationContext(), SDKInformation.getInstance().getSdkConfigMap().getStringData("USER_MODE"));

    }

    /**
     * install信息记录
     *
     * @param activity
     */
    private void initAdSdk(Activity activity, DataMap sdkConfigMap) {
        // The endpoint travels inside the Bundle under "url", so ADPlugin receives the target
        // address together with the signed fields.
        final String checkInfoUrl = GlobalUrlConstant.getPassportHost() + "install_info";
        // A single timestamp string is both signed and sent. Both uses must read this one value,
        // or the sign would not match the timeStamp field.
        final String timeStamp = CommonUtils.getSystemTimeMillis();
        final String secretKey = sdkConfigMap.getStringData("SECRETKEY");
        final String gameId = sdkConfigMap.getStringData("PRODUCTID");
        final String gameCode = sdkConfigMap.getStringData("GAMECODE");
        // The sign is the MD5 of gameId, gameCode, timeStamp and secretKey joined in that order
        // with no separators. For example, "12", "ab", "1000" and "k" give the MD5 of "12ab1000k".
        // Reordering the parts changes the digest. The secret key itself is not put in the Bundle;
        // only the digest is.
        String sign = MD5Util.getMd5(gameId + gameCode + timeStamp + secretKey);
        Bundle data = new Bundle();
        data.putString("gameId", gameId);
        data.putString("timeStamp", timeStamp);
        data.putString("gameCode", gameCode);
        data.putString("sign", sign);
        data.putString("url", checkInfoUrl);
        // ADPlugin receives both the full config map and the Bundle of signed install fields.
        ADPlugin.getInstance().initAdSdk(activity, sdkConfigMap, data);
    }

    /**
     * Saves the ISO code in UserInformation first. It then applies it through
     * SDKUtil.configSDKLocale and passes the resulting locale's language and country to
     * configAppLanguage, so the SDK and app language settings follow the same Configuration.
     */
    @Override
    public void sqSDKSetLocalLanguage(Activity act, int isoCode) {
        LogHelper.i(TAG, "sqSDKSetLocalLanguage iso = " + isoCode);
        // 保存更改了的语言环境
        UserInformation.getInstance().setAppLocale(isoCode);
        Configuration config = SDKUtil.configSDKLocale(act, isoCode);
        GlobalSDKUtils.configAppLanguage(config.locale.getLanguage(), config.locale.getCountry());
    }

    /**
     * Registers the LOGIN callback before the agreement check. If the privacy agreement has not
     * been accepted, a dialog is shown. Confirming stores true and continues to autoLogin.
     * Cancelling stores false, makes no login attempt and does not call the callback. When the
     * agreement is already stored as accepted, autoLogin runs directly.
     */
    @Override
    public void sqSDKAutoLogin(final Activity activity, final SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKAutoLogin");
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.LOGIN, callback);
        if (!GlobalLoginDao.getInstance().getAgreementState(activity)) {
            // The flag stops a second dialog from stacking when sqSDKAutoLogin is called again
            // while one is showing. Such a repeat call does nothing at all. Both buttons clear the
            // flag so that a later call can show the dialog again.
            if (!isShowWebPrivacyDialog) {
                isShowWebPrivacyDialog = true;
                new GlobalWebPrivacyDialog(activity, new OnBtnClickListener() {
                    @Override
                    public void onConfirm() {
                        isShowWebPrivacyDialog = false;
                        // Persists the choice with the application context. The stored state is
                        // what the check at the top of sqSDKAutoLogin reads on the next call.
                        GlobalLoginDao.getInstance().setAgreementState(activity.getApplicationContext(), true);
                        autoLogin(activity, callback);
                    }

                    @Override
                    public void onCancel() {
                        isShowWebPrivacyDialog = false;
                        GlobalLoginDao.getInstance().setAgreementState(activity.getApplicationContext(), false);
                    }
                }).show();
            }
        } else {
            autoLogin(activity, callback);
        }
    }

    /**
     * On success this shows the welcome toast and then passes the login data to the game through
     * callback2Game. Failure and error are handled identically by handleAutoLoginFailed. A failed
     * auto-login is never reported to the game as an error here.
     */
    private void autoLogin(final Activity activity, final SDKCallback callback) {
        GlobalLoginManager.getInstance().autoLogin(activity, new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int statusCode, Map<String, String> data) {
                LogHelper.i(TAG, "sqSDKAutoLogin success!");
                GlobalLoginManager.getInstance().showWelcomeToast(activity);
                GlobalLoginManager.getInstance().callback2Game(data, callback);
            }

            @Override
            public void onFailure(int code, String msg) {
                LogHelper.w(TAG, "autologin fail! statusCode = " + code + " errorMsg=" + msg);
                handleAutoLoginFailed(activity, msg, callback);
            }

            @Override
            public void onError(int code, String msg) {
                LogHelper.w(TAG, "autologin error! statusCode = " + code + " errorMsg=" + msg);
                handleAutoLoginFailed(activity, msg, callback);
            }
        });
    }

    /**
     * Shows the failure message as a toast, then falls back to the full login view with the same
     * callback. sqSDKPresentLoginView registers that callback again under LOGIN, so the game's
     * answer comes from whatever login the user completes there.
     */
    private void handleAutoLoginFailed(Activity activity, String msg, SDKCallback callback) {
        ToastUtil.toastByData(activity, msg);
        //自动登录失败，弹出登录界面
        sqSDKPresentLoginView(activity, callback);
    }

    /**
     * The callback is not passed to presentLoginView. It reaches the login flow only by being
     * registered under LOGIN in SDKCallbackInstance.
     */
    @Override
    public void sqSDKPresentLoginView(final Activity activity, final SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKPresentLoginView");
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.LOGIN, callback);
        GlobalLoginManager.getInstance().presentLoginView(activity);
    }

    /**
     * Guest login goes through the shared login helper with ANYNOMOUS_TYPE. The Facebook, Google
     * and Twitter methods below differ only in the UserType they pass.
     */
    @Override
    public void sqSDKGuestLogin(final Activity activity, final SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKGuestLogin");
        login(activity, UserType.ANYNOMOUS_TYPE, callback);
    }

    @Override
    public void sqSDKFacebookLogin(final Activity activity, final SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKFacebookLogin");
        login(activity, UserType.FACEBOOK_TYPE, callback);
    }

    @Override
    public void sqSDKGoogleLogin(final Activity activity, final SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKGoogleLogin");
        login(activity, UserType.GOOGLE_TYPE, callback);
    }

    @Override
    public void sqSDKTwitterLogin(Activity activity, SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKTwitterLogin");
        login(activity, UserType.TWITTER_TYPE, callback);
    }

    /**
     * Registers the LOGIN callback, then calls doLoginAction with null as its third argument. On
     * success it shows the welcome toast, returns the data through callback2Game, and finishes the
     * activity only when it is an SDKLoginActivity. A login started from the SDK login screen
     * closes that screen, while the game's own activity is left open.
     */
    private void login(final Activity activity, final UserType userType, final SDKCallback callback) {
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.LOGIN, callback);
        GlobalLoginManager.getInstance().doLoginAction(activity, userType, null, new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int statusCode, Map<String, String> data) {
                LogHelper.i(TAG, "login success! userType = " + userType.name());
                GlobalLoginManager.getInstance().showWelcomeToast(activity);
                GlobalLoginManager.getInstance().callback2Game(data, callback);
                if (activity != null && activity instanceof SDKLoginActivity) {
                    activity.finish();
                }
            }

            @Override
            public void onFailure(int errcode, String errmsg) {
                LogHelper.w(TAG, "login failed! userType = " + userType.name() + "statusCode = " + errcode + " errorMsg=" + errmsg);
                // Failure and error both go to the base class's errorCallback with the code and
                // message. The only difference between them is the log level.
                errorCallback(errcode, errmsg, callback);
            }

            @Override
            public void onError(int code, String msg) {
                LogHelper.e(TAG, "login error! userType = " + userType.name() + " errorMsg=" + msg);
                errorCallback(code, msg, callback);
            }
        });
    }

    /**
     * Registers the BIND callback. On success it answers directly through callback.onResult with
     * the manager's status code and the map from createBindInfo, so the game receives the same
     * keys that unbinding returns.
     */
    @Override
    public void sqSDKBindPlatform(final Activity activity, final UserType userType, final SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKBindPlatform userType = " + userType);
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.BIND, callback);
        GlobalBindManagerImpl.getInstance().bindPlatform(activity, userType, new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int statusCode, Map<String, String> data) {
                callback.onResult(statusCode, createBindInfo(userType, data));
            }

            @Override
            public void onFailure(int code, String msg) {
                LogHelper.w(TAG, "bind fail! userType = " + userType + "statusCode = " + code + " errorMsg=" + msg);
                errorCallback(code, msg, callback);
            }

            @Override
            public void onError(int code, String msg) {
                LogHelper.e(TAG, "bind error! userType = " + userType + " errorMsg=" + msg);
                errorCallback(code, msg, callback);
            }
        });
    }

    /**
     * Mirrors sqSDKBindPlatform but registers the callback under UNBIND. It also builds the reply
     * with createBindInfo, so bind and unbind results share one shape.
     */
    @Override
    public void sqSDKUnbindPlatform(final Activity activity, final UserType userType, final SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKUnBindPlatform userType = " + userType);
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.UNBIND, callback);
        GlobalBindManagerImpl.getInstance().unBindPlatform(activity, userType, new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int statusCode, Map<String, String> data) {
                callback.onResult(statusCode, createBindInfo(userType, data));
            }

            @Override
            public void onFailure(int code, String msg) {
                LogHelper.w(TAG, "unbind fail! userType = " + userType + "statusCode = " + code + " errorMsg=" + msg);
                errorCallback(code, msg, callback);
            }

            @Override
            public void onError(int code, String msg) {
                LogHelper.e(TAG, "unbind error! userType = " + userType + " errorMsg=" + msg);
                errorCallback(code, msg, callback);
            }
        });
    }


    /**
     * 封装绑定信息
     *
     * @param userType
     * @param data
     * @return
     */
    private Map<String, String> createBindInfo(UserType userType, Map<String, String> data) {
        // Merges the server reply with local state. msg and the IS_BIND_* and *_NAME entries are
        // copied under new lowercase keys, and userId, device, gameCode and channelId come from
        // the singletons. data must not be null, because data.get is called without a guard. A key
        // missing from data is stored with a null value, which HashMap accepts. For example, data
        // {"IS_BIND_FB":"1"} gives is_fb_bind "1" and is_gp_bind null.
        Map<String, String> bindInfo = new HashMap<>();

        bindInfo.put("userType", userType.toString());
        bindInfo.put("msg", data.get("msg"));
        bindInfo.put("userId", UserInformation.getInstance().getUserId());
        bindInfo.put("device", SDKInformation.getInstance().getDeviceType());
        // gameCode is read from the SDK config map, while channelId is read from the manifest
        // metadata key "RiverSDK.PublishPlatform".
        bindInfo.put("gameCode", SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE"));
        bindInfo.put("channelId", SDKInformation.getInstance().getMetaDataBundle().getStringData("RiverSDK.PublishPlatform"));
        bindInfo.put("is_gp_bind", data.get("IS_BIND_GP"));
        bindInfo.put("is_fb_bind", data.get("IS_BIND_FB"));
        bindInfo.put("is_tw_bind", data.get("IS_BIND_TW"));
        bindInfo.put("gp_name", data.get("GP_NAME"));
        bindInfo.put("fb_name", data.get("FB_NAME"));
        bindInfo.put("tw_name", data.get("TW_NAME"));
        return bindInfo;
    }

    /**
     * The base class always receives the callback first, even when it is null. A null callback is
     * only logged, and the SWITCH slot in SDKCallbackInstance keeps whatever it held before.
     */
    @Override
    public void sqSDKSetSwitchAccountCallback(SDKCallback callback) {
        super.sqSDKSetSwitchAccountCallback(callback);
        LogHelper.i(TAG, "sqSDKSetSwitchAccountCallback");
        if (callback == null) {
            LogHelper.i(TAG, "sqSDKSetSwitchAccountCallback the callback is null!");
            return;
        }
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.SWITCH, callback);
    }

    /**
     * Saves the role locally first, with an empty string as the last argument, then reports it to
     * the server asynchronously. The report result is only logged and never reaches the game.
     */
    @Override
    public void sqSDKReportServerCode(Activity activity, String serverCode, String roleId, String roleName) {
        LogHelper.i(TAG, "sqSDKReportServerCode serverCode = " + serverCode + " roleId = " + roleId + " roleName = " + roleName);
        GlobalLoginDao.getInstance().saveRoleInfo(activity, serverCode, roleId, roleName, "");
        // The resupply dialog request after this call does not wait for the report to finish. It
        // runs as soon as the report has been started.
        BusinessCallUtil.reportServerCodeAndRoleInfo(activity, serverCode, roleId, roleName, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject data) {
                LogHelper.e(TAG, "sqSDKReportServerCode onSuccess");
            }

            @Override
            public void onFailure(int errcode, String errmsg) {
                LogHelper.w(TAG, "sqSDKReportServerCode onFailure statusCode = " + errcode + "errorMsg = " + errmsg);
            }

            @Override
            public void onError(int code, String msg) {
                LogHelper.e(TAG, "sqSDKReportServerCode onError errorMsg = " + msg);
            }
        });
        //游戏中上报数据后调用补偿单
        ResupplyManager.getInstance().showReInGameResupplyDialog(activity);
    }

    /**
     * Without a login, this only shows the "g1_toast_login_info" toast and returns. Otherwise it
     * registers the WEBVIEW callback and opens the ACCOUNT web page with null extra parameters.
     */
    @Override
    public void sqSDKPresentUserCenterView(Activity activity, ShowViewCallback callback) {
        LogHelper.i(TAG, "sqSDKPresentUserCenterView");
        if (!UserInformation.getInstance().getLoginStatus()) {
            ToastUtil.toastByResName(activity, "g1_toast_login_info");
            return;
        }
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, callback);
        GlobalWebViewUtil.openWebView(activity, WebViewUtil.WebType.ACCOUNT, null);
    }

    @Override
    public void sqSDKPresentOnlineChatView(Activity activity) {
        LogHelper.i(TAG, "sqSDKPresentOnlineChatView");

    }

    /**
     * Uses the same login gate as the user center. The FAQ URL is built for the FAQ web type and
     * opened in an external browser instead of the in-SDK web view.
     */
    @Override
    public void sqSDKPresentFAQView(Activity activity, ShowViewCallback callback) {
        LogHelper.i(TAG, "sqSDKPresentFAQView");
        if (!UserInformation.getInstance().getLoginStatus()) {
            ToastUtil.toastByResName(activity, "g1_toast_login_info");
            return;
        }
        GlobalWebViewUtil.openBrowser(activity, GlobalWebViewUtil.getUrl(activity, WebViewUtil.WebType.FAQ, null));
    }

    /**
     * Convenience overload. It fills cpProductId with "" and purchaseType with 1. Note that in the
     * full signature cpProductId comes before remark.
     */
    @Override
    public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String remark, SDKCallback callback) {
        sqSDKInAppPurchase(activity, roleId, roleName, roleLevel, serverId, productId, cpOrderId, "", remark, 1, callback);
    }

    /**
     * Same as above, but the caller supplies purchaseType and only cpProductId defaults to "".
     */
    @Override
    public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String remark, int purchaseType, SDKCallback callback) {
        sqSDKInAppPurchase(activity, roleId, roleName, roleLevel, serverId, productId, cpOrderId, "", remark, purchaseType, callback);
    }

    @Override
    public void sqSDKInAppPurchase(final Activity activity, final String roleId, final String roleName, final String roleLevel, final String serverId, final String productId,
                                   final String cpOrderId, final String cpProductId, final String remark, final int purchaseType, final SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKInAppPurchase roleId=" + roleId + " roleName=" + roleName + " roleLevel=" + roleLevel + " serverId=" + serverId
                + " productId=" + productId + " cpOrderId=" + cpOrderId + " cpProductId=" + cpProductId + " remark=" + remark + " pruchaseType=" + purchaseType);
        // A call that comes too soon after the previous one, by CommonUtils.isFastClick, returns
        // silently without calling the callback.
        if (CommonUtils.isFastClick()) {
            LogHelper.w(TAG, "sqSDKInAppPurchase click too fast!");
            return;
        }
        // A purchase without a login only shows a toast. The callback is not invoked.
        if (!UserInformation.getInstance().getLoginStatus()) {
            ToastUtil.toastByResName(activity, "g1_toast_login_info");
            return;
        }
        // The callback is both registered under PURCHASE and passed directly to
        // GlobalPurchaseManagerImpl.purchase.
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE, callback);
        PurchaseInfo purchaseInfo = new PurchaseInfo(roleId, roleName, roleLevel, serverId, productId, cpOrderId, cpProductId, remark, purchaseType);
        GlobalPurchaseManagerImpl.purchase(activity, purchaseInfo, callback);
    }

    /**
     * If no user is logged in, errorCallback is called immediately with code 0 and the localized
     * "g1_toast_login_info" text. Otherwise the current user type is read before logout starts and
     * passed to GlobalLoginManager.logout. Success forwards the manager's data unchanged, while
     * failure and error go through errorCallback.
     */
    @Override
    public void sqSDKLogout(Context context, SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKLogout");
        if (!UserInformation.getInstance().getLoginStatus()) {
            errorCallback(0, context.getString(ResourceUtils.getStringId(context, "g1_toast_login_info")), callback);
            return;
        }
        final UserType userType = UserInformation.getInstance().getCurUserType();
        LogHelper.i(TAG, "sqSDKLogout userType = " + userType);
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.LOGOUT, callback);
        GlobalLoginManager.getInstance().logout(context, userType, new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int statusCode, Map<String, String> data) {
                callback.onResult(statusCode, data);
            }

            @Override
            public void onFailure(int code, String msg) {
                errorCallback(code, msg, callback);
            }

            @Override
            public void onError(int code, String msg) {
                errorCallback(code, msg, callback);
            }
        });
    }

    /**
     * Registers the SHARE callback. It then initializes FacebookShare with a Bundle holding the
     * apps host and a secret key before every share. onFinished wraps the message in a map under
     * "msg" and returns it together with the share status.
     */
    @Override
    public void sqSDKFacebookShare(final Activity activity, final String id, final String serverId, final String roleId, final String roleName, final String path, final SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKFacebookShare id=" + id + " serverId=" + serverId + " roleId=" + roleId + " roleName=" + roleName + " path=" + path);
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.SHARE, callback);
        Bundle params = new Bundle();
        params.putString("FBSOCIAL_APP_HOST", GlobalUrlConstant.getFBAppsHost());
        params.putString("SECRETKEY", "<SECRET_KEY>");
        FacebookShare.getInstance().init(params);
        FacebookShare.getInstance().facebookShareWithImage(activity, id, serverId, roleId, roleName, path, new FacebookShare.ShareCallback() {
            @Override
            public void onFinished(int status, String msg) {
                Map<String, String> param = new HashMap<String, String>();
                param.put("msg", msg);
                callback.onResult(status, param);
            }
        });

    }

    /**
     * kakao分享
     *
     * @param activity
     * @param id
     * @param serverId
     * @param roleId
     * @param roleName
     * @param path
     * @param callback
     */
    @Override
    public void sqSDKKakaoShare(final Activity activity, final String id, final String serverId, final String roleId, final String roleName, final String path, final SDKCallback callback) {
        // Follows the same flow as the Facebook share, but the host goes under "SOCIAL_APP_HOST"
        // instead of "FBSOCIAL_APP_HOST". The host value still comes from getFBAppsHost.
        LogHelper.i(TAG, "sqSDKKakaoShare id=" + id + " serverId=" + serverId + " roleId=" + roleId + " roleName=" + roleName + " path=" + path);
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.SHARE, callback);
        Bundle params = new Bundle();
        params.putString("SOCIAL_APP_HOST", GlobalUrlConstant.getFBAppsHost());
        params.putString("SECRETKEY", "<SECRET_KEY>");
        KakaoShare.getInstance().init(params);
        KakaoShare.getInstance().kakaoShareWithImage(activity, id, serverId, roleId, roleName, path, new KakaoShare.ShareCallback() {
            @Override
            public void onFinished(int status, String msg) {
                Map<String, String> param = new HashMap<String, String>();
                param.put("msg", msg);
                callback.onResult(status, param);
            }
        });
    }

    /**
     * Calls the base class first, then reads the cafe id, client id and client secret from string
     * resources. Only the first two are logged. All three must be non-empty for the Naver social
     * center to open. If any is empty, only an error is logged and nothing is shown.
     */
    @Override
    public void sqSDKPresentNaverSDKMainView(Activity activity) {
        super.sqSDKPresentNaverSDKMainView(activity);
        LogHelper.i(TAG, "sqSDKPresentNaverSDKMainView");

        String cafeId = activity.getString(ResourceUtils.getStringId(activity.getApplicationContext(), "riversdk_naver_cafeId"));
        String clientId = activity.getString(ResourceUtils.getStringId(activity.getApplicationContext(), "riversdk_naver_clientId"));
        String clientSecret = activity.getString(ResourceUtils.getStringId(activity.getApplicationContext(), "riversdk_naver_clientSecret"));
        LogHelper.i(TAG, "sqSDKPresentNaverSDKMainView cafeId=" + cafeId);
        LogHelper.i(TAG, "sqSDKPresentNaverSDKMainView clientId=" + clientId);

        if (StringVerifyUtil.isNotEmpty(clientId) && StringVerifyUtil.isNotEmpty(cafeId) && StringVerifyUtil.isNotEmpty(clientSecret)) {
            SocialPlatformInfo.setNaver(cafeId, clientId, clientSecret);
            new SocialAction().setPlatform(SocialPlatformInfo.Platform.NAVER).showSocialCenter(activity);
        } else {
            LogHelper.e(TAG, "sqSDKPresentNaverSDKMainView the params is empty!");
        }
    }

    /**
     * Delegates directly to SocialShareManager and passes the callback straight through, without
     * registering it in SDKCallbackInstance. The manager takes socialType before linkUrl, unlike
     * this method's parameter order.
     */
    @Override
    public void sqSDKShareLink(Activity activity, String title, String description, String linkUrl, SocialType socialType, SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKShareLink shareUrl" + linkUrl + " socialType=" + socialType);
        SocialShareManager.getInstance().shareToSocialApp(activity, title, description, socialType, linkUrl, callback);
    }

    /**
     * Delegates straight to SocialShareManager. The game's callback receives the Facebook friend
     * result directly.
     */
    @Override
    public void sqSDKFBInGameFriendInfo(Activity activity, SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKFBInGameFriendInfo");
        SocialShareManager.getInstance().getFBFriendInfo(activity, callback);
    }

    /**
     * Delegates straight to SocialShareManager, passing title and description as the invite text.
     */
    @Override
    public void sqSDKInviteFBFriends(Activity activity, String title, String description, SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKInviteFBFriends title=" + title + " message=" + description);
        SocialShareManager.getInstance().inviteFBFriends(activity, title, description, callback);
    }

    /**
     * Wraps the deep-link lookup. Success passes status and data through unchanged, while failure
     * and error go to errorCallback, matching the other wrapped calls.
     */
    @Override
    public void sqSDKGetDeepLinkData(Activity activity, Intent dataIntent, final SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKGetDeepLinkData");
        SocialShareManager.getInstance().getDeepLinkData(activity, dataIntent, new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int statusCode, Map<String, String> data) {
                callback.onResult(statusCode, data);
            }

            @Override
            public void onFailure(int code, String msg) {
                errorCallback(code, msg, callback);
            }

            @Override
            public void onError(int code, String msg) {
                errorCallback(code, msg, callback);
            }
        });
    }

    /**
     * The base class runs first. GlobalUserInformation is then re-initialized and the SDK language
     * is re-read from the system on every resume.
     */
    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        GlobalUserInformation.getInstance().init(activity);
        SDKInformation.getInstance().setLanguage(GlobalSDKUtils.getSystemLan());
    }

    /**
     * Resets GlobalUserInformation after the base class has handled destruction.
     */
    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        GlobalUserInformation.getInstance().resetUserInformation();
    }

    /**
     * Activity results go to the base class first, then to GlobalLoginManager, with the original
     * request and result codes and intent.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(activity, requestCode, resultCode, intent);
        GlobalLoginManager.getInstance().onActivityResult(activity, requestCode, resultCode, intent);
    }
}
