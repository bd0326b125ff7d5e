/*
 * Base class for the SDK's public API. Activity lifecycle calls are forwarded to the ad plugin.
 * onResume also reloads SDK and user information, and onDestroy clears SDK, user, login and social
 * state. Init, guest, auto and Facebook login, logout, server code reporting, online chat and the
 * user center are left abstract for subclasses, and many optional features are empty defaults
 * here. The remaining code provides shared helpers for locale setup, log configuration, init
 * results and error callbacks. handleInit reports code 1 to its callback; the SKU query reports 1
 * on success and 0 on failure.
 */
package com.lanrato.riversdk.core.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.JsonUtil;
import com.lanrato.riversdk.common.utils.PackageUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.ad.ADPlugin;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.controler.IntentRequest;
import com.lanrato.riversdk.core.login.dao.LoginDao;
import com.lanrato.riversdk.core.login.manager.LoginManager;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.PurchasePlatformInfo;
import com.lanrato.riversdk.core.purchase.presenter.PurchasePresenterImpl;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.core.social.RiverSocialHandler;
import com.lanrato.riversdk.core.social.actions.SocialAction;
import com.lanrato.riversdk.core.social.model.SocialPlatformInfo;
import com.lanrato.riversdk.core.util.SDKUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 所有SDK的接口实现的基类，核心基础处理都在这个类
 *
 */

public abstract class RiverSDKBaseApiImpl implements RiverSDKBaseApi {

	public static final String TAG = "RiverSDKBaseApiImpl";

	@Override
    public void onCreate(Activity act) {
		// print the facebook key_hash.
        LogHelper.i(TAG, "the app keyhash: " + PackageUtil.getKeyHash(act));
        // Inbound intent handling runs before the ad plugin's onCreate. The plugin's onCreate
        // starts the install report with the bundle kept by ADPlugin.initAdSdk, so that must have
        // run first.
        IntentRequest.handleInboundIntent(act, act.getIntent());

        // initialize ad platform
        ADPlugin.getInstance().onCreate(act);
    }

	@Override
    public void onStart(Activity act) {
        LogHelper.i(TAG, "onStart");
        ADPlugin.getInstance().onStart(act);
    }

	@Override
	public void onRestart(Activity activity) {
	}

	@Override
    public void onResume(Activity act) {
        LogHelper.i(TAG, "onResume");
        ADPlugin.getInstance().onResume(act);

        // On every resume, SDK configuration is reloaded from the class named by this string, then
        // user information is set up again from the activity.
        SDKInformation.getInstance().reInitData(act, "com.lanrato.riversdk.core.config.SDKConfig");

        UserInformation.getInstance().init(act);
    }

	@Override

    public void onPause(Activity act) {
        LogHelper.i(TAG, "onPause");
        ADPlugin.getInstance().onPause(act);
    }

	@Override

    public void onStop(Activity act) {
        LogHelper.i(TAG, "onStop");
        ADPlugin.getInstance().onStop(act);
    }

	@Override

    public void onDestroy(Activity act) {
        LogHelper.i(TAG, "onDestroy");
        ADPlugin.getInstance().onDestroy(act);

        // After the ad plugin is told, SDK info, user info, realtime login data and the social
        // handler are cleared in turn, so the next session starts from cleared state.
        SDKInformation.getInstance().clearData();

        UserInformation.getInstance().clearInfo(act.getApplicationContext());

        // 清除登录的信息
        new LoginDao().clearRealtimeLoginData(act.getApplicationContext());

        //清除social handler
        RiverSocialHandler.getInstance().dispose(act.getApplicationContext());
    }

	@Override

    public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
        // Activity results are forwarded only to the social handler.
        RiverSocialHandler.getInstance().onActivityResult(act, requestCode, resultCode, data);
    }

	@Override

    public void onNewIntent(Intent intent) {
    }

    /**
     * 初始化SDK，不需要回调
     * @param act
     */
	@Override

    public void sqSDKInit(Activity act) {
        // Delegates to the abstract overload with a null listener, so subclasses must accept a
        // null callback.
        sqSDKInit(act, null);
    }

	@Override
	public abstract void sqSDKInit(Activity activity, SDKCallback listener);

	@Override

    public abstract void sqSDKGuestLogin(Activity act, SDKCallback listener);

	@Override

    public abstract void sqSDKAutoLogin(Activity act, SDKCallback listener );

	@Override
    public abstract void sqSDKFacebookLogin(Activity act, SDKCallback listener);

	@Override
	public void sqSDKTwitterLogin(Activity act, SDKCallback listener) {
	}

    @Override
    public void sqSDKKakaoShare(Activity activity, String id, String serverId, String roleId, String roleName, String path,final SDKCallback listener) {
    }

    @Override
    public void sqSDKGoogleLogin(Activity activity, SDKCallback listener) {
    }

    @Override
    public void sqSDKHuaweiLogin(Activity activity,SDKCallback listener){
    }

	@Override
	public abstract void sqSDKLogout(Context context, SDKCallback listener);

	@Override
	public void sqSDKReportServerCode(Activity act, String serverCode) {
		// Role and nickname default to empty strings.
		sqSDKReportServerCode(act, serverCode, "", "");
	}

	 @Override
    public abstract void sqSDKReportServerCode(Activity act, String serverCode, String role, String nickName);

    @Override
    public void sqSDKGetDeepLinkData(Activity activity, Intent intent, SDKCallback listener) {

	}


	@Override
	public void sqSDKInAppPurchase(Activity act, String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String remark, SDKCallback listener) {

    }

    /**
     * This overload, with cpProductId, is a separate no-op here; the purchaseType router below
     * calls the nine-argument overload for type 1, not this one.
     */
    @Override
	public void sqSDKInAppPurchase(Activity act, String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String cpProductId, String remark, int purchaseType, SDKCallback listener) {

    }
	/**
	 * Subscription purchase does nothing here; the purchaseType 2 branch below has an effect only when
	 * a subclass overrides it.
	 */
	public void sqSDKSubscriptionPurchase(Activity act, String roleId, String roleName, String roleLevel, String serverId,
													 String productId, String cpOrderId,
													 String remark,SDKCallback listener)
	{
	}
	/**
	 * purchaseType 1 routes to the one-time purchase overload and 2 to subscription. Any other value is
	 * only logged, and the listener is never called.
	 */
	@Override
    public void sqSDKInAppPurchase(Activity act, String roleId, String roleName, String roleLevel, String serverId,
								   String productId, String cpOrderId,
								   String remark,int purchaseType, SDKCallback listener)
	{
		if (purchaseType==1){
			this.sqSDKInAppPurchase( act,  roleId,  roleName,  roleLevel,  serverId,
					 productId,   cpOrderId,
					 remark, listener);
		}else if (purchaseType==2){

     		this.sqSDKSubscriptionPurchase( act,  roleId,  roleName,  roleLevel,  serverId,
					 productId,   cpOrderId,
					 remark, listener);
		}else {
			LogHelper.e(TAG, "sqSDKInAppPurchase purchaseType[" + purchaseType + "] error!");
		}
	}

	@Override
	public void sqSDKPresentFAQView(Activity activity, ShowViewCallback viewCallback) {
	}

	@Override
	public void sqSDKPresentNoticeView(Context context, ShowViewCallback viewCallback) {
	}

	@Override
    public abstract void sqSDKPresentOnlineChatView(Activity act);

	@Override
	public void sqSDKPresentLoginView(Activity activity, SDKCallback callback) {
	}

	@Override
	public boolean sqSDKhasLogin() {
		// Login state comes from LoginManager, not from any field of this class.
		return LoginManager.hasLogin();
	}

	@Override
	public void sqSDKPresentNaverSDKMainView(Activity activity){
        LogHelper.i(TAG, "sqSDKPresentNaverSDKMainView");

        // The three Naver values are read from string resources looked up by name.
        String cafeId = activity.getString(ResourceUtils.getStringId(activity.getApplicationContext(), "riversdk_naver_cafeId"));
        String clientId = activity.getString(ResourceUtils.getStringId(activity.getApplicationContext(), "riversdk_naver_clientId"));
        String clientSecret = activity.getString(ResourceUtils.getStringId(activity.getApplicationContext(), "riversdk_naver_clientSecret"));

        LogHelper.i(TAG, "sqSDKPresentNaverSDKMainView cafeId=" + cafeId);
        LogHelper.i(TAG, "sqSDKPresentNaverSDKMainView clientId=" + clientId);
        // Only whether the secret is empty is logged, never its value.
        LogHelper.i(TAG, "sqSDKPresentNaverSDKMainView clientSecret is empty=" + StringVerifyUtil.isEmpty(clientSecret));

        // 判断关键字是否有效
        if(StringVerifyUtil.isNotEmpty(clientId) && StringVerifyUtil.isNotEmpty(cafeId) && StringVerifyUtil.isNotEmpty(clientSecret)) {
            // All three values must be non-empty; otherwise nothing is shown and only an error is
            // logged.
            SocialPlatformInfo.setNaver(cafeId, clientId, clientSecret);

            SocialAction socialAction = new SocialAction();
            socialAction.setPlatform(SocialPlatformInfo.Platform.NAVER)
            .showSocialCenter(activity);
        } else {
            LogHelper.e(TAG, "sqSDKPresentNaverSDKMainView the params is empty!");
        }
    }

    @Override
    public void sqSDKSetLocalLanguage(Activity activity, int iso) {
        LogHelper.i(TAG, "sqSDKSetLocalLanguage iso = " + iso);
        // A non-zero code stored here makes initSDKLocale take its first branch later; a code of 0
        // looks to it as never set.
        UserInformation.getInstance().setAppLocale(iso);

        Configuration configuration = SDKUtil.configSDKLocale(activity, iso);
        // The returned configuration's locale supplies both the bare language and the full locale
        // string.
        SDKUtil.configAppLanguage(configuration.locale.getLanguage(), configuration.locale.toString());
    }


    @Override
    public void sqSDKRequestGoogleSkuDetail(Activity activity, List<String> skuList,final SDKCallback listener){
        LogHelper.i(TAG, "sqSDKRequestGoogleSkuDetail the skuList size = " + (skuList == null ? "0" : String.valueOf(skuList.size())));

        final Map<String, String> result = new HashMap<String, String>();

        // 参数判断
        if(skuList == null || skuList.size() == 0) {
            // A null or empty list answers at once with code 0 and a msg entry; the listener is
            // called without a null check, so it must not be null.
            LogHelper.i(TAG, "sqSDKRequestGoogleSkuDetail the skuList is empty");
            result.put("msg", "the skuList is empty!");

            listener.onResult(0, result);
            return;
        }

        // 先设置PurchasePlatformInfo
        PurchasePlatformInfo.setGooglePlay(SDKInformation.getInstance().getSdkConfigMap().getStringData("GOOGLE_API_KEY"));

        // GOOGLE_API_KEY from the SDK config is set as the Google Play platform info just before
        // each query. All callbacks write into the same result map.
        PurchasePresenterImpl.getInstance().queryProductIdDetails(activity, PurchasePlatformInfo.Platform.GOOGLEPLAY, skuList, new PurchaseListener<JSONObject>() {
            @Override
            public void onFailure(int errorCode, String msg) {
                // Every failure path ends here: the message goes into the shared result map and
                // the listener gets code 0.
                result.put("msg", msg);

                listener.onResult(0, result);
            }

            @Override
            public void onCancel() {
                // Cancel is reported as a failure with code -1 and message cancel; the listener
                // sees only the message.
                onFailure(-1, "cancel");
            }

            @Override
            public void onError(int errorCode, String msg, Map<String, Object> datas) {
                // The extra datas map is dropped, and only the message reaches the listener.
                onFailure(errorCode, msg);
            }

            @Override
            public void onSuccess(JSONObject data) {
                // Success returns code 1 with the JSON object converted to a map.
                listener.onResult(1, JsonUtil.jsonObject2Map(data));
            }
        });
    }

	@Override
	public void sqSDKPresentFacebookSocialCenter(Activity activity, String title, String content, String linkUrl) {


	}

	@Override
	public void sqSDKInviteFBFriends(Activity activity, String title, String appLinkUrl, SDKCallback facebookCallback) {


	}

	@Override
	public void sqSDKFBInGameFriendInfo(Activity activity, SDKCallback listener) {

	}

	@Override
	public void sqSDKFacebookShare(Activity activity, String id, String serverId, String roleId, String roleName, String path, SDKCallback listener) {


	}

	@Override
	public void sqSDKShareLink(Activity activity, String title, String caption, String link, SocialType type, final SDKCallback shareCallback) {

	}


	@Override
    public abstract void sqSDKPresentUserCenterView(Activity act, ShowViewCallback showViewCallback);
	@Override
    public void sqSDKReportGoogleEvent(Context context, String eventName, String eventInfo) {
	}

	@Override
    public void sqSDKReportFacebookEvent(Context context, String eventName, double value, String eventInfo) {
	}

	protected void initSDKLocale(Activity act) {
		// Precedence: a non-zero stored locale wins, then the LANGUAGE config entry, then the
		// SDK's own language and country.
		int locale = UserInformation.getInstance().getAppLocale();
        // 曾经手动设置过
        if(locale != 0) {
            Configuration configuration = SDKUtil.configSDKLocale(act, locale);
            SDKUtil.configAppLanguage(configuration.locale.getLanguage(), configuration.locale.toString());
        } else {
            // 读取配置文件
            String language = SDKInformation.getInstance().getSdkConfigMap().getStringData("LANGUAGE");
            if(StringVerifyUtil.isNotEmpty(language)) {
                // LANGUAGE must hold a decimal integer; for example "3" becomes iso 3, which is
                // stored so the next call takes the first branch.
                int iso = Integer.valueOf(language);
                UserInformation.getInstance().setAppLocale(iso);

                Configuration configuration = SDKUtil.configSDKLocale(act, iso);
                SDKUtil.configAppLanguage(configuration.locale.getLanguage(), configuration.locale.toString());
            } else {
                // 使用SDK信息中的语言和国家
                String sdkLanguage = SDKInformation.getInstance().getLanguage();
                // The full locale is built as language-country, so language en and country US give
                // en-US.
                SDKUtil.configAppLanguage(sdkLanguage, sdkLanguage + "-" + SDKInformation.getInstance().getCountry());
            }
        }

	}

	/**
	 * Sets LogHelper.LOG_TAG before anything else so every later log line uses the game's tag.
	 * LogHelper.init runs only in debug mode, so with debugging off, LogHelper keeps whatever
	 * state it already has.
	 */
	protected void configSDKValue(String gameTag, boolean isDebugable) {
		// 内部log打印使用，在log打印前赋值
        LogHelper.LOG_TAG = gameTag;

        // 调试模式下打开log
        if (isDebugable) {
            LogHelper.init(gameTag, isDebugable);
        }
	}

	/**
	 * Debug mode defaults to true when the bundle has no RiverSDK.DebugMode entry.
	 */
	protected void handleInit(Context context, String gameTag, DataBundle initBundle, SDKCallback callback) {
		// 设置log的输出状态
        configSDKValue(gameTag, initBundle.getBoolData("RiverSDK.DebugMode", true));

        String pId = initBundle.getStringData("RiverSDK.Pid");
        String publishPlatform = initBundle.getStringData("RiverSDK.PublishPlatform");

        // A null callback skips the result. Otherwise it gets code 1 with six entries: pid and
        // channelId come from the init bundle, gid and ptCode from the SDK config, and the package
        // name and device type from the context and SDK info.
        if(callback != null) {
        	Map<String, String> map = new HashMap<String, String>();
        	map.put("packageName", context.getPackageName());
        	map.put("gid", SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID"));
        	map.put("ptCode", SDKInformation.getInstance().getSdkConfigMap().getStringData("PTCODE"));
        	map.put("device", SDKInformation.getInstance().getDeviceType());
        	map.put("pid", pId);
        	map.put("channelId", publishPlatform);
        	callback.onResult(1, map);
        }
	}

	@Override
	public void sqSDKSetSwitchAccountCallback(SDKCallback listener) {
	}

	@Override
    public void sqSDKOpenWebFloatView(Activity activity, String url, String behavior, String position){
    }

    @Override
    public void sqSDKUnbindPlatform(Activity activity, UserType type, SDKCallback callback) {
    }

    @Override
    public void sqSDKBindPlatform(Activity activity, UserType type, SDKCallback callback) {
    }

	protected void errorCallback(int code, String msg, SDKCallback callback) {
		// Nothing happens when callback is null.
		if(callback != null) {
			Map<String, String> map = new HashMap<String, String>();
	    	// When isNotEmpty rejects msg, the callback gets the code with an empty map instead of
	    	// a blank msg entry.
	    	if(StringVerifyUtil.isNotEmpty(msg)) map.put("msg", msg);
	    	callback.onResult(code, map);
	    }
	}
}
