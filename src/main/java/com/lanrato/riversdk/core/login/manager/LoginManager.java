/*
 * Defines the event keys and failure codes used for login reporting, and answers whether a user is
 * logged in and whether a user type counts as a third-party login. report reads the current user
 * from UserInformation and the game and package details from SDKInformation. It packs them with
 * the caller's error code and message into a JSON object and passes that object's text to
 * AFSDKHelper under the given event key. The report therefore holds whatever those two singletons
 * hold at the moment of the call.
 */
package com.lanrato.riversdk.core.login.manager;

import android.content.Context;

import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.purchase.dao.AFSDKHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录相关事件管理
 *
 */

public class LoginManager {

	public static final String NORMAL_LOGIN_EVENTKEY = "login";
	public static final String REGISTER_EVENTKEY = "register";
	public static final String FACEBOOK_LOGIN_EVENTKEY = "facebook";
	public static final String TWITTER_LOGIN_EVENTKEY = "twitter";
	public static final String GOOGLE_LOGIN_EVENTKEY = "google";
	public static final String HUAWEI_LOGIN_EVENTKEY = "huawei";
	public static final String MIGRATE_CODE_LOGIN_EVENTKEY = "migrate_code";
	public static final String DIRECT_LOGIN_EVENTKEY = "dirlogin";

	// 登录事件请求，返回错误状态码
	public static final int AUTH_FAIL_FLAG = 1;
	// 登录事件请求，返回错误状态码
	public static final int LOGIN_FAIL_FLAG = 2;

	public static boolean hasLogin(){
		return UserInformation.getInstance().getLoginStatus();
	}

	/**
	 * 是否第三方登陆
	 */
	public static boolean isThirdPlatLogin(UserType userType){
		if(userType == null){
			return false;
		}
		// Only Facebook, Twitter and Google count here, so HUAWEI_TYPE, MIGRATE_CODE and the other
		// types all return false.
		if(UserType.FACEBOOK_TYPE == userType || UserType.TWITTER_TYPE == userType || UserType.GOOGLE_TYPE == userType){
			return true;
		}

		return false;
	}

	public static void report(Context context, int type, String eventKey, String errormsg) {
		String userId = UserInformation.getInstance().getUserId();
		String loginAccount = UserInformation.getInstance().getLoginAccount();
		String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
		String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
		String packageName = SDKInformation.getInstance().getPackageName();
		JSONObject data = new JSONObject();
		// If any put throws, the exception is only printed, and the partly filled object is still
		// reported below.
		try {
			data.put("msg", errormsg);
			data.put("errorCode", type);
			data.put("userId", userId);
			data.put("gameId", gameId);
			data.put("gameCode", gameCode);
			data.put("packageName", packageName);
			data.put("loginAccount", loginAccount);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		AFSDKHelper.reportLoginErrorInfo(context, eventKey, data.toString());
	}
}
