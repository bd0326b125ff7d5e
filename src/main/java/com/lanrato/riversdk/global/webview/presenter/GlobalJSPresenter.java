/*
 * Serves the web page's requests from the JS bridge: each public method parses a JSON string of
 * parameters, hands the work to the login, bind, purchase, browser or clipboard helpers, and for
 * bind, switch and page-init answers the page through a BusinessCallback. Those answers are all
 * built by buildPlatBindInfo, which reads the current bind state from the GlobalUserInformation
 * singleton, so the page gets fresh bind data with every reply. Switching and logging out also
 * notify the game through the SWITCH callback registered in SDKCallbackInstance. Parse errors are
 * caught and logged, so malformed params produce no reply to the page.
 */
package com.lanrato.riversdk.global.webview.presenter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.facebook.AccessToken;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.callback.BaseCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.presenter.IJSBusinessPresenter;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.global.login.manager.GlobalBindManagerImpl;
import com.lanrato.riversdk.global.login.manager.GlobalLoginManager;
import com.lanrato.riversdk.global.login.view.WelcomeDialog;
import com.lanrato.riversdk.global.model.BindInfo;
import com.lanrato.riversdk.global.model.GlobalUserInformation;
import com.lanrato.riversdk.global.model.PlatBindInfo;
import com.lanrato.riversdk.global.purchase.manager.GlobalPurchaseManagerImpl;
import com.lanrato.riversdk.global.webview.model.JSParams;
import com.lanrato.riversdk.global.webview.utils.GlobalWebParamsWrapper;
import com.lanrato.riversdk.global.webview.utils.GlobalWebViewUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GlobalJSPresenter extends IJSBusinessPresenter{
	public static final String TAG = "GlobalJSPresenter";

	public static final String CODE = "code";
	public static final String CONTENT = "content";
	
	public static final String CALLBACK = "callback";
	public static final String EXTEND = "extend";
	public static final String PASSWORD = "pw";
	public static final String TYPE = "type";
	
	public static final String URL = "url";
	public static final String LOGINDIR = "loginDir";
	public static final String APPENDPARAMS = "appendParams";
	/**
	 * Only the exact value "googlePay" (GOOGLEPLAY_RECHAGRE_WAY) sends a recharge to the store;
	 * any other value, including a missing key, goes to the third-party recharge page.
	 */
	public static final String RECHAGRE_WAY = "way";
	
	//可以选择第三方充值
	public static final String THRID_RECHAGRE_WAY = "thridType";
	public static final String GOOGLEPLAY_RECHAGRE_WAY = "googlePay";
	
	/**
	 * Replies straight away with result code 1, a localized init-success message and the current
	 * bind state, so the page can draw its bind buttons without a round trip. A null activity
	 * throws inside the try and no reply is sent.
	 */
	public void initPageInfo(Activity activity, String params,
			BusinessCallback businessCallback) {
		LogHelper.i(TAG, "initPageInfo params = " + params);
		try {
			JSONObject jsonObject = new JSONObject(params);
			// optString returns "" when the key is absent, so the page may be answered on an empty
			// callback name.
			String callbackMethod = jsonObject.optString(CALLBACK);
			
			//告诉h5界面各个渠道账号绑定情况
			String jsParams = buildPlatBindInfo(1,
					activity.getString(ResourceUtils.getStringId(activity,
							"g1_sdk_init_success")));
			
			LogHelper.d(TAG, "initPageInfo callback js params = " + jsParams);
			businessCallback.onFinished(callbackMethod, jsParams);
		} catch (Exception e) {
			LogHelper.e(TAG, "initPageInfo Exception = " + e);
		}
		
	}

	/**
	 * 绑定平台帐户
	 */
	public void bindAccount(final Activity activity, String params,
			final BusinessCallback businessCallback) {
		LogHelper.i(TAG, "bindAccount params = " + params);

		try {
			JSONObject jsonObject = new JSONObject(params);
			final String callbackMethod = jsonObject.optString(CALLBACK);
			String type = jsonObject.optString(TYPE);
			
			requestBindAccount(activity, type, callbackMethod, businessCallback);
		} catch (Exception e) {
			LogHelper.e(TAG, "bindAccount Exception = " + e);
		}
	}
	
	/**
	 * All three outcomes reply on the same callback name: success with code 1 and the manager's
	 * "msg", failure and error with the manager's own code and message. The reply is built after
	 * the bind finishes, so it carries the updated bind flags.
	 */
	private void requestBindAccount(final Activity activity, String userTypeStr,
			final String callbackMethod, final BusinessCallback businessCallback) {
		
		GlobalBindManagerImpl.getInstance().
		bindPlatform(activity, toUserType(userTypeStr),
				new ResultCallback<Map<String, String>>() {
					
					@Override
					public void onSuccess(int resultCode, Map<String, String> resultMap) {
						// If the result map has no "msg" entry this is null; Gson leaves null
						// fields out of its output by default.
						String msg = resultMap.get("msg");
						String jsParams = buildPlatBindInfo(1, msg);
						LogHelper.e(TAG, "bindPlat jsParams = " + jsParams);
						
						businessCallback.onFinished(callbackMethod, jsParams);
					}
					
					@Override
					public void onFailure(int errorCode, String message) {
						String jsParams = buildPlatBindInfo(errorCode, message);
						businessCallback.onFinished(callbackMethod, jsParams);
					}
					
					@Override
					public void onError(int errorCode, String message) {
						String jsParams = buildPlatBindInfo(errorCode, message);
						businessCallback.onFinished(callbackMethod, jsParams);
					}
				});
	}

	
	/**
	 * extend and password hold the migration code and its password; they are read and passed on
	 * whatever the type, as "" when absent.
	 */
	public void switchAccount(final Activity activity, String params,
			final BusinessCallback businessCallback) {
		
		LogHelper.i(TAG, "switchAccount");

		try {
			JSONObject jsonObject = new JSONObject(params);
			final String callbackMethod = jsonObject.optString(CALLBACK);
			
			String type = jsonObject.optString(TYPE);
			String extend = jsonObject.optString(EXTEND);
			String password = jsonObject.optString(PASSWORD);

			requestSwitchAccount(activity, type, extend, password,
					callbackMethod, businessCallback);
		} catch (Exception e) {
			LogHelper.e(TAG, "reward Exception = " + e);
		}
	}


	private void requestSwitchAccount(final Activity activity,
			String userTypeStr, String extend, String password,
			final String callbackMethod, final BusinessCallback businessCallback) {

		// An unknown type string becomes NULL_TYPE and is still sent to the login manager.
		UserType userType = toUserType(userTypeStr);

		// Behavior 1 is the default; it becomes 2 only for a Facebook switch when the Facebook SDK
		// already holds an access token. For example, type "fb" with a cached token gives 2, while
		// type "tw" gives 1 even with a token.
		int fbLoginBehavior = 1;

		if (UserType.FACEBOOK_TYPE == userType && AccessToken.getCurrentAccessToken() != null) {
			//有token的情况下直接网络登录
			fbLoginBehavior = 2;
		}

		DataBundle dataBundle = new DataBundle();
		dataBundle.putStringData("USERTYPE", userType.toString());
		dataBundle.putIntData("FB_LOGINBEHAVIOR", fbLoginBehavior);
		dataBundle.putStringData("MIGRATE_CODE", extend);
		dataBundle.putStringData("MIGRATE_CODE_PWD", password);

		GlobalLoginManager.getInstance().switchPlatAccount(activity,
				dataBundle, new ResultCallback<Map<String, String>>() {
			
					@Override
					public void onSuccess(int resultCode,
							Map<String, String> resultMap) {
						String msg = resultMap.get("msg");
						
						// The page is answered first; the game is notified afterwards, because the
						// game notification may show the welcome dialog and then finish this
						// activity.
						String jsParams = buildPlatBindInfo(1,
								msg);
						businessCallback.onFinished(callbackMethod, jsParams);
						
						//拿到切换结果，再通知游戏切换账号回调
						String msgChangeSuccess = activity.
								getString(ResourceUtils.getStringId(activity, "g1_sdk_switch_account_success"));
						switchAccountCallback2Game(activity, 1, msgChangeSuccess, resultMap);
					}

					@Override
					public void onFailure(int errorCode, String message) {
						String jsParams = buildPlatBindInfo(errorCode,
								message);
						businessCallback.onFinished(callbackMethod, jsParams);
					}

					@Override
					public void onError(int errorCode, String message) {
						String jsParams = buildPlatBindInfo(errorCode,
								message);
						businessCallback.onFinished(callbackMethod, jsParams);
					}
				});
	}

	/**
	 * 切换账号后的回调给游戏
	 */
	public void switchAccountCallback2Game(Activity activity, final int resultCode, String resultMsg,
			Map<String, String> resultMap){
		
		final BaseCallback callback = SDKCallbackInstance.getInstance()
				.getCallback(SDKCallbackInstance.SDKCallbackType.SWITCH);
		
		if (null != callback) {
			if(resultCode == 1){
				GlobalLoginManager.getInstance().callback2Game(resultMap, callback);
				
				showWelcomDialog(activity);
			}else{
				Map<String, String> errorMap = new HashMap<String, String>();
				errorMap.put("msg", resultMsg);
				
				callback.onResult(0, errorMap);
			}
		}
	}
	
	/**
	 * 切换账号，登录后的欢迎界面
	 * 
	 * @param activity
	 */
	private void showWelcomDialog(final Activity activity){
		// The activity's content view is hidden so the web page is not visible behind the welcome
		// dialog, and the activity is finished once that dialog reports it is done.
		if (null != activity){
			View contentView = activity.getWindow().getDecorView()
					.findViewById(android.R.id.content);
			contentView.setVisibility(View.GONE);
			// 显示welcome界面
			GlobalLoginManager.getInstance().showWelcomeToast(activity,
					new WelcomeDialog.FinishCallback() {
						
						@Override
						public void onFinished() {
							activity.finish();
						}
					});
		}
	}
	
	/**
	 * Always lists four platforms in the order gp, fb, tw, gc; gc always has empty bound and name
	 * values. The numeric code is turned into a string for the result field, e.g. 1 becomes "1"
	 * and an error code of -3 becomes "-3". The direct-login URL is attached to every reply.
	 */
	private String buildPlatBindInfo(int code, String msg){
		List<PlatBindInfo> bindInfos = new ArrayList<PlatBindInfo>();
		bindInfos.add(new PlatBindInfo("gp", 
				GlobalUserInformation.getInstance().isBindGooglePlay(), 
				GlobalUserInformation.getInstance().getGpName()));
		
		bindInfos.add(new PlatBindInfo("fb", 
				GlobalUserInformation.getInstance().isBindFacebook(), 
				GlobalUserInformation.getInstance().getFbName()));
		
		bindInfos.add(new PlatBindInfo("tw", 
				GlobalUserInformation.getInstance().isBindTwitter(), 
				GlobalUserInformation.getInstance().getTwName()));
		
		bindInfos.add(new PlatBindInfo("gc", 
				"", 
				""));
		
		BindInfo info = new BindInfo();
		info.setBind_info(bindInfos);
		String path = GlobalWebParamsWrapper.getDirLoginURL();
		info.setLoginPath(path);
		
		JSParams jsParams = new JSParams();
		jsParams.setData(info);
		jsParams.setMsg(msg);
		jsParams.setResult(String.valueOf(code));
		
		return new Gson().toJson(jsParams);
	}
	
	/**
	 * 转换帐户类型
	 * 
	 * @param userType
	 *            String,用户帐号类型
	 * @return UserType,用户帐号类型
	 */
	private UserType toUserType(String userType) {
		// Matching is exact and case-sensitive; null, "", "FB" or any other value stays NULL_TYPE.
		UserType userTypes = UserType.NULL_TYPE;
		if ("fb".equals(userType)) {
			userTypes = UserType.FACEBOOK_TYPE;
		} else if ("tw".equals(userType)) {
			userTypes = UserType.TWITTER_TYPE;
		} else if ("gp".equals(userType)) {
			userTypes = UserType.GOOGLE_TYPE;
		} else if ("mg".equals(userType)) {
			userTypes = UserType.MIGRATE_CODE;
		}
		return userTypes;
	}
	
	
	/**
	 * Both flags default to 0 when missing and act only when equal to 1. Public params are
	 * appended first and the result is then wrapped into the direct-login URL, so with both flags
	 * set the inner URL carries the params; swapping the two steps would put them on the wrapper
	 * instead.
	 */
	public void openBrowser(Activity activity, String params) {
		LogHelper.i(TAG, "openBrowser params = " + params);
		
		try {
			JSONObject jsonObject = new JSONObject(params);
			String path = jsonObject.optString(URL);
			int loginDir = jsonObject.optInt(LOGINDIR, 0);
			int appendParams = jsonObject.optInt(APPENDPARAMS, 0);
			
			if(appendParams == 1){
				path = GlobalWebParamsWrapper.putPublicParams2URL(path);
			}
			
			if(loginDir == 1){
				path = GlobalWebParamsWrapper.getDirLoginURL(path);
			}
			
			GlobalWebViewUtil.openBrowser(activity, path);
		
		} catch (Exception e) {
			LogHelper.e(TAG, "openBrowser Exception = " + e);
		}
	}
	
	/**
	 * The SWITCH callback is looked up before logging out and used only on success, after the
	 * activity is finished. Failure and error are only logged, so neither the page nor the game
	 * hears about them.
	 */
	public void logout(final Activity activity) {
		final BaseCallback callback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.SWITCH);
		GlobalLoginManager.getInstance().logout(activity, UserInformation.getInstance()
				.getCurUserType(), new ResultCallback<Map<String, String>>() {
			
			@Override
			public void onSuccess(int statusCode, Map<String, String> userInfo) {
				LogHelper.i(TAG, "changeAccount success!");
				activity.finish();
				if (null != callback) {
					callback.onResult(statusCode, userInfo);
				}
			}
			
			@Override
			public void onFailure(int statusCode, String msg) {
				LogHelper.e(TAG, "changeAccount fail! msg=" + msg);
			}
			
			@Override
			public void onError(int statusCode, String msg) {
				LogHelper.e(TAG, "changeAccount error! msg=" + msg);
			}
		});
	}

	/**
	 * A null purchaseInfo is not checked here and is passed on unchanged to whichever recharge
	 * path is chosen.
	 */
	public void openRecharge(Activity activity, String params, PurchaseInfo purchaseInfo) {
		LogHelper.i(TAG, "openRecharge params = " + params);
		
		try {
			JSONObject jsonObject = new JSONObject(params);
			String way = jsonObject.optString(RECHAGRE_WAY);
			if(GOOGLEPLAY_RECHAGRE_WAY.equals(way)){
				openStoreRecharge(activity, purchaseInfo);
			}else{
				openThridRecharge(activity, purchaseInfo);
			}
		} catch (Exception e) {
			LogHelper.e(TAG, "openRecharge Exception = " + e);
		}
	}

	private void openThridRecharge(Activity activity, PurchaseInfo purchaseInfo) {
		LogHelper.i(TAG, "showChooseRechargeModeDialog");
		Bundle bundle = new Bundle();
		// The purchase info is passed to the recharge web view as a Serializable under
		// "purchase_info".
		bundle.putSerializable("purchase_info", purchaseInfo);
		GlobalWebViewUtil.openWebView(activity, WebViewUtil.WebType.RECHARGE, bundle);
	}
	
	/**
	 * The store purchase activity is started before this activity is finished, so the web view
	 * closes once the store flow opens.
	 */
	private void openStoreRecharge(Activity activity, PurchaseInfo purchaseInfo) {
		GlobalPurchaseManagerImpl.openPurchaseActivity(activity, purchaseInfo);
		
		if(null != activity){
			activity.finish();
		}
	}

	public void copyText(Activity activity, String params) {
		LogHelper.i(TAG, "copyText params = " + params);
		
		try {
			JSONObject jsonObject = new JSONObject(params);
			String content = jsonObject.optString(CONTENT);
			
			// Empty or missing content is ignored without a toast; the success toast is shown only
			// after the text has been copied.
			if(StringVerifyUtil.isNotEmpty(content)){
				CommonUtils.copy2Clipboard(activity.getApplicationContext(), content);
				ToastUtil.toastByResName(activity, "g1_sdk_copy_success");
			}
		} catch (Exception e) {
			LogHelper.e(TAG, "copyText Exception = " + e);
		}
	}

}
