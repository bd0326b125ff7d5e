/*
 * RiverSDKApi is a facade that hands each SDK call to one implementation object. The constructor
 * passes className to RiverSDKTransfer.getRiverSDKApi once and keeps the result in mBaseApiImpl.
 * Every method after that passes its arguments unchanged to that object. If the lookup returned
 * null, every call is dropped silently: callbacks are never invoked and sqSDKhasLogin reports
 * false. The lifecycle methods at the end only forward calls, so the implementation sees Activity
 * events only when the host Activity calls them itself.
 */
package com.lanrato.riversdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrato.riversdk.core.api.RiverSDKBaseApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.route.RiverSDKTransfer;
import com.lanrato.riversdk.core.share.SocialType;

import java.util.List;

/**
 * Every method has the same shape, a null check on mBaseApiImpl followed by a one-to-one forward.
 * Adding a method to RiverSDKBaseApi therefore means adding one more forwarder here with the same
 * guard.
 */
public class RiverSDKApi implements RiverSDKBaseApi{

	/**
	 * Assigned only in the constructor and never changed afterwards. A null lookup result leaves
	 * this instance doing nothing for its whole life, so retrying the lookup means building a new
	 * RiverSDKApi.
	 */
	private RiverSDKBaseApi mBaseApiImpl;
	/**
	 * className is not checked here. A name that resolves to nothing shows up only later, as calls
	 * that have no effect.
	 */
	public RiverSDKApi(String className){
		mBaseApiImpl = RiverSDKTransfer.getRiverSDKApi(className);
	}
	
	@Override
	public void sqSDKInit(Activity activity) {
		// When there is no implementation the call is dropped with no exception and no log, and
		// the same holds for every forwarder below.
		if (mBaseApiImpl != null) {
			mBaseApiImpl.sqSDKInit(activity);
		}
	}

	@Override
	public void sqSDKInit(Activity activity, SDKCallback callback) {
		// With a null mBaseApiImpl the callback never fires, so caller code that continues setup
		// only inside the callback will never run.
		if (mBaseApiImpl != null) {
			mBaseApiImpl.sqSDKInit(activity, callback);
		}
	}

	@Override
	public void sqSDKSetLocalLanguage(Activity activity, int iso) {
		// iso is forwarded as a raw int; this layer gives its values no meaning and checks no
		// range.
		if (mBaseApiImpl != null) {
			mBaseApiImpl.sqSDKSetLocalLanguage(activity, iso);
		}
	}

	@Override
	public void sqSDKAutoLogin(Activity activity, SDKCallback callback) {
		if (mBaseApiImpl != null) {
			mBaseApiImpl.sqSDKAutoLogin(activity, callback);
		}
	}

	@Override
	public void sqSDKGuestLogin(Activity activity, SDKCallback callback) {
		if (mBaseApiImpl != null) {
			mBaseApiImpl.sqSDKGuestLogin(activity, callback);
		}
	}

	@Override
	public void sqSDKFacebookLogin(Activity activity, SDKCallback callback) {
		if (mBaseApiImpl != null) {
			mBaseApiImpl.sqSDKFacebookLogin(activity, callback);
		}
	}

	@Override
	public void sqSDKGoogleLogin(Activity activity, SDKCallback callback) {
		if (mBaseApiImpl != null) {
			mBaseApiImpl.sqSDKGoogleLogin(activity, callback);
		}
	}

	@Override
	public void sqSDKTwitterLogin(Activity activity, SDKCallback callback) {
		if (mBaseApiImpl != null) {
			mBaseApiImpl.sqSDKTwitterLogin(activity, callback);
		}
	}

	@Override
	public void sqSDKPresentLoginView(Activity activity, SDKCallback callback) {
		if (mBaseApiImpl != null) {
			mBaseApiImpl.sqSDKPresentLoginView(activity, callback);
		}
		
	}

	@Override
	public void sqSDKBindPlatform(Activity activity, UserType type, SDKCallback callback) {
		if (mBaseApiImpl != null) {
			mBaseApiImpl.sqSDKBindPlatform(activity, type, callback);
		}
		
	}

	@Override
	public void sqSDKUnbindPlatform(Activity activity, UserType type, SDKCallback callback) {
		if (mBaseApiImpl != null) {
			mBaseApiImpl.sqSDKUnbindPlatform(activity, type, callback);
		}
		
	}
	
	@Override
	public void sqSDKSetSwitchAccountCallback(SDKCallback callback) {
		// This method takes no Activity, so this layer places no screen requirement on it. Whether
		// the callback is kept for later is up to the implementation.
		if(mBaseApiImpl!=null){
			mBaseApiImpl.sqSDKSetSwitchAccountCallback(callback);
		}
	}
	
	@Override
	public void sqSDKReportServerCode(Activity activity,String serverCode) {
		// serverCode is forwarded as given; null or empty values are not screened here.
		if(mBaseApiImpl!=null){
			mBaseApiImpl.sqSDKReportServerCode(activity,serverCode);
		}
	}

	/**
	 * Unlike the two-argument form, this sends serverCode, roleId and roleName, all as unchecked
	 * Strings.
	 */
	@Override
	public void sqSDKReportServerCode(Activity activity, String serverCode, String roleId, String roleName) {
		if (mBaseApiImpl != null) {
			mBaseApiImpl.sqSDKReportServerCode(activity, serverCode, roleId, roleName);
		}
	}

	@Override
	public void sqSDKPresentUserCenterView(Activity activity, ShowViewCallback callback) {
		if (mBaseApiImpl != null) {
			mBaseApiImpl.sqSDKPresentUserCenterView(activity, callback);
		}
		
	}
	
	@Override
	public void sqSDKPresentOnlineChatView(Activity activity){
		if (mBaseApiImpl != null) {
			mBaseApiImpl.sqSDKPresentOnlineChatView(activity);
		}
	}
	
	@Override
	public void sqSDKPresentFAQView(Activity activity,ShowViewCallback callback){
		// The FAQ and user-center views report through ShowViewCallback, not SDKCallback. Callers
		// need to pass the matching callback type for each view.
		if(mBaseApiImpl != null){
			mBaseApiImpl.sqSDKPresentFAQView(activity,callback);
		}
	}

	/**
	 * roleLevel travels as a String and is forwarded as given; nothing is parsed or validated at this
	 * layer.
	 */
	@Override
    public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel,
                                   String serverId, String productId, String cpOrderId, String remark, final SDKCallback callback) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKInAppPurchase(activity, roleId, roleName, roleLevel, serverId, productId, cpOrderId, remark, callback);
        }
    }
	
	/**
	 * Same as the shorter overload plus purchaseType, which is passed through without any range
	 * check here.
	 */
	@Override
    public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel,
                                   String serverId, String productId, String cpOrderId, String remark, int purchaseType, final SDKCallback callback) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKInAppPurchase(activity, roleId, roleName, roleLevel, serverId, productId, cpOrderId, remark, purchaseType, callback);
        }
    }
	
	/**
	 * In this overload cpProductId comes before remark. Both are Strings, so swapping them still
	 * compiles and goes unnoticed.
	 */
	@Override
    public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel,
                                   String serverId, String productId, String cpOrderId, String cpProductId, String remark, int purchaseType, final SDKCallback callback) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKInAppPurchase(activity, roleId, roleName, roleLevel, serverId, productId, cpOrderId, cpProductId, remark, purchaseType, callback);
        }

    }

	@Override
	public void sqSDKReportGoogleEvent(Context context,String eventName,String eventValue) {
		if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKReportGoogleEvent(context, eventName, eventValue);
        }
		
	}
	
	@Override
	public void sqSDKReportFacebookEvent(Context context, String eventName, double value, String eventInfo){
		// value is a double and eventInfo a String, both passed through without conversion or
		// checks.
		if (mBaseApiImpl != null) {
			mBaseApiImpl.sqSDKReportFacebookEvent(context, eventName, value, eventInfo);
		}
	}
	
	@Override
	public void sqSDKPresentNoticeView(Context context,ShowViewCallback callback){
		// Takes a Context rather than an Activity, so any Context the caller holds is forwarded
		// unchanged.
		if(mBaseApiImpl!=null){
			mBaseApiImpl.sqSDKPresentNoticeView(context,callback);
		}
	}
	@Override
	public void sqSDKPresentFacebookSocialCenter(Activity activity,String type,String inviteTitle,String inviteContent){
		if(mBaseApiImpl!=null){
			mBaseApiImpl.sqSDKPresentFacebookSocialCenter(activity,type,inviteTitle,inviteContent);
		}
	}
	
	@Override
	public void sqSDKOpenWebFloatView(Activity activity,String url,String moduleName,String moduleKey){
		// The url, moduleName and moduleKey values are passed on without any format check at this
		// layer.
		if(mBaseApiImpl!=null){
			mBaseApiImpl.sqSDKOpenWebFloatView(activity,url,moduleName,moduleKey);
		}
	}

	@Override
	public void sqSDKFacebookShare(Activity mActivity, String id, String serverId, String roleId, String roleName,
			String path, SDKCallback callback) {
		if(mBaseApiImpl != null){
			mBaseApiImpl.sqSDKFacebookShare(mActivity, id, serverId, roleId, roleName,
					path, callback);
		}
		
	}
	
	@Override
	public void sqSDKKakaoShare(Activity activity, String id,
			String serverId, String roleId, String roleName,
			String path,SDKCallback callback) {
		if(mBaseApiImpl != null){
			mBaseApiImpl.sqSDKKakaoShare(activity, id, 
					serverId, roleId, roleName,path,callback);
		}
		
	}

	@Override
	public void sqSDKLogout(Context context, SDKCallback callback) {
		if (mBaseApiImpl != null) {
			mBaseApiImpl.sqSDKLogout(context, callback);
		}
		
	}

	@Override
	public boolean sqSDKhasLogin() {
		// The result is false both when the implementation reports no login and when there is no
		// implementation. Callers cannot tell these two cases apart from the return value.
		if (mBaseApiImpl != null) {
			return mBaseApiImpl.sqSDKhasLogin();
		}
		
		return false;
	}

	@Override
	public void sqSDKRequestGoogleSkuDetail(Activity mActivity,List<String> skuList, SDKCallback callback) {
		// The same skuList object is handed over. This class neither copies it nor checks it for
		// null or emptiness.
		if (mBaseApiImpl != null) {
			mBaseApiImpl.sqSDKRequestGoogleSkuDetail(mActivity, skuList,callback);
		}
		
	}

	@Override
	public void sqSDKHuaweiLogin(Activity mActivity, SDKCallback loginCallback) {
		if(mBaseApiImpl != null){
			mBaseApiImpl.sqSDKHuaweiLogin(mActivity, loginCallback);
		}
		
	}

	@Override
	public void sqSDKShareLink(Activity activity, String title, String description, String linkUrl, SocialType socialType,
							   SDKCallback callback) {
		if(mBaseApiImpl != null){
			// socialType picks the target network. It is forwarded unchanged, with no check that
			// the implementation supports it.
			mBaseApiImpl.sqSDKShareLink(activity, title, description, linkUrl, socialType, callback);
		}

	}

	@Override
	public void sqSDKFBInGameFriendInfo(Activity activity, SDKCallback callback) {
		if (mBaseApiImpl != null) {
			mBaseApiImpl.sqSDKFBInGameFriendInfo(activity, callback);
		}
	}

	@Override
	public void sqSDKInviteFBFriends(Activity activity, String title, String description, SDKCallback callback) {
		if (mBaseApiImpl != null) {
			mBaseApiImpl.sqSDKInviteFBFriends(activity, title, description, callback);
		}
	}

	@Override
	public void sqSDKGetDeepLinkData(Activity activity, Intent intent, SDKCallback callback) {
		if (mBaseApiImpl != null) {
			// The intent is forwarded as received; no deep-link data is read from it at this
			// layer.
			mBaseApiImpl.sqSDKGetDeepLinkData(activity, intent, callback);
		}
	}

	@Override
	public void sqSDKPresentNaverSDKMainView(Activity activity){
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKPresentNaverSDKMainView(activity);
        }
    }

	//下面方法为生命周期实现
	@Override
	public void onCreate(Activity activity) {
		// Nothing in this class registers for lifecycle events. These forwarders reach the
		// implementation only when the host Activity calls each one from its own matching
		// callback.
		if(mBaseApiImpl != null){
			mBaseApiImpl.onCreate(activity);
		}
		
	}

	@Override
	public void onStart(Activity activity) {
		if(mBaseApiImpl != null){
			mBaseApiImpl.onStart(activity);
		}
		
	}

	@Override
	public void onResume(Activity activity) {
		if(mBaseApiImpl != null){
			mBaseApiImpl.onResume(activity);
		}
		
	}

	@Override
	public void onPause(Activity activity) {
		if(mBaseApiImpl != null){
			mBaseApiImpl.onPause(activity);
		}
		
	}

	@Override
	public void onStop(Activity activity) {
		if(mBaseApiImpl != null){
			mBaseApiImpl.onStop(activity);
		}
		
	}

	@Override
	public void onDestroy(Activity activity) {
		if(mBaseApiImpl != null){
			mBaseApiImpl.onDestroy(activity);
		}
		
	}

	@Override
	public void onRestart(Activity activity) {
		if(mBaseApiImpl != null){
			mBaseApiImpl.onRestart(activity);
		}
		
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		// Unlike the other lifecycle forwarders this one carries no Activity, only the new Intent.
		if(mBaseApiImpl != null){
			mBaseApiImpl.onNewIntent(intent);
		}
		
	}
	
	@Override
	public void onActivityResult(Activity activity,int requestCode, int resultCode, Intent data) {
		if(mBaseApiImpl != null){
			// Whatever the host passes is forwarded unfiltered; no requestCode is matched here, so
			// choosing which results to handle is left to the implementation.
			mBaseApiImpl.onActivityResult(activity, requestCode, resultCode, data);
		}
	}

}
