/*
 * Declares every call a game can make on the SDK. They are grouped as initialisation and language,
 * login and account binding, game data reports, SDK screens, purchases, social features and
 * lifecycle forwarding. Most results come back through an SDKCallback or ShowViewCallback
 * argument, and sqSDKhasLogin is the only method that returns a value. Several calls take no
 * callback at all, so they give the caller no outcome.
 */
package com.lanrato.riversdk.core.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.share.SocialType;

import java.util.List;

/**
 * The SDK's public interface. RiverSDKApi forwards every call to the channel's implementation
 * (a RiverSDKBaseApiImpl subclass such as GlobalSDKApi); the host activity forwards its lifecycle
 * through the on* methods.
 */
public interface RiverSDKBaseApi {

    /*============================== init / locale ==================================*/

    void sqSDKInit(Activity activity);

    void sqSDKInit(Activity activity, SDKCallback callback);

    /**
     * The language is passed as an int code, not as a locale string.
     */
    void sqSDKSetLocalLanguage(Activity activity, int iso);

    /*============================== login ==================================*/

    void sqSDKAutoLogin(Activity activity, SDKCallback callback);

    void sqSDKGuestLogin(Activity activity, SDKCallback callback);

    void sqSDKFacebookLogin(Activity activity, SDKCallback callback);

    void sqSDKGoogleLogin(Activity activity, SDKCallback callback);

    void sqSDKTwitterLogin(Activity activity, SDKCallback callback);

    void sqSDKHuaweiLogin(Activity activity, SDKCallback callback);

    void sqSDKPresentLoginView(Activity activity, SDKCallback callback);

    /**
     * Binding and unbinding name the platform by UserType, and both report through the callback.
     */
    void sqSDKBindPlatform(Activity activity, UserType type, SDKCallback callback);

    void sqSDKUnbindPlatform(Activity activity, UserType type, SDKCallback callback);

    /**
     * Takes a callback only, with no activity or context.
     */
    void sqSDKSetSwitchAccountCallback(SDKCallback callback);

    void sqSDKLogout(Context context, SDKCallback callback);

    boolean sqSDKhasLogin();

    /*============================== game data ==================================*/

    void sqSDKReportServerCode(Activity activity, String serverCode);

    /**
     * The longer overload adds the role id and role name after the server code.
     */
    void sqSDKReportServerCode(Activity activity, String serverCode, String roleId, String roleName);

    void sqSDKReportGoogleEvent(Context context, String eventName, String eventInfo);

    /**
     * The Facebook event carries a numeric value that the Google event does not.
     */
    void sqSDKReportFacebookEvent(Context context, String eventName, double value, String eventInfo);

    /*============================== screens ==================================*/

    void sqSDKPresentUserCenterView(Activity activity, ShowViewCallback callback);

    void sqSDKPresentOnlineChatView(Activity activity);

    void sqSDKPresentFAQView(Activity activity, ShowViewCallback callback);

    void sqSDKPresentNoticeView(Context context, ShowViewCallback callback);

    void sqSDKPresentNaverSDKMainView(Activity activity);

    void sqSDKOpenWebFloatView(Activity activity, String url, String behavior, String position);

    /*============================== purchase ==================================*/

    void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId,
                            String productId, String cpOrderId, String remark, SDKCallback callback);

    /**
     * Each purchase overload keeps the earlier parameters in place and inserts new ones.
     * purchaseType goes before the callback, and in the longest form cpProductId goes between
     * cpOrderId and remark. Because these are runs of Strings, a value placed one slot off still
     * compiles.
     */
    void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId,
                            String productId, String cpOrderId, String remark, int purchaseType, SDKCallback callback);

    void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId,
                            String productId, String cpOrderId, String cpProductId, String remark, int purchaseType,
                            SDKCallback callback);

    void sqSDKRequestGoogleSkuDetail(Activity activity, List<String> skuList, SDKCallback callback);

    /*============================== social ==================================*/

    void sqSDKFacebookShare(Activity activity, String id, String serverId, String roleId, String roleName,
                            String path, SDKCallback callback);

    /**
     * Kakao share takes the same parameters, in the same order, as the Facebook share.
     */
    void sqSDKKakaoShare(Activity activity, String id, String serverId, String roleId, String roleName,
                         String path, SDKCallback callback);

    /**
     * The target network is chosen by SocialType rather than by a separate method for each
     * network.
     */
    void sqSDKShareLink(Activity activity, String title, String description, String linkUrl, SocialType socialType,
                        SDKCallback callback);

    void sqSDKPresentFacebookSocialCenter(Activity activity, String type, String inviteTitle, String inviteContent);

    void sqSDKFBInGameFriendInfo(Activity activity, SDKCallback callback);

    void sqSDKInviteFBFriends(Activity activity, String title, String description, SDKCallback callback);

    void sqSDKGetDeepLinkData(Activity activity, Intent intent, SDKCallback callback);

    /*============================== activity lifecycle ==================================*/

    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    /**
     * Unlike the other lifecycle methods, onNewIntent receives only the Intent and no activity.
     */
    void onNewIntent(Intent intent);

    /**
     * The parameters follow Activity.onActivityResult, with the activity added in front.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
