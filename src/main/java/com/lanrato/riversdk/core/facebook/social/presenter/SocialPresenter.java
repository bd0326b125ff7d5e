/*
 * Drives the social screen's Facebook and LINE work for an activity: login, sharing, loading
 * invitable and in-game friends, and sending invites that are then reported to the game server.
 * init must run first, because it assigns the Facebook and LINE wrappers that every later call
 * uses. Each wrapper callback maps onto a ResultCallback the same way. Success passes code 1 with
 * the result, an error passes on the wrapper's code and message, and a cancel becomes a failure
 * with code -1 and a localized message.
 */
package com.lanrato.riversdk.core.facebook.social.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.facebook.social.model.Friend;
import com.lanrato.riversdk.core.facebook.social.model.ShareContent;
import com.lanrato.riversdk.core.facebook.social.utils.SocialWebRequestUtil;
import com.lanrato.riversdk.core.facebook.social.view.QuestionDialog;
import com.lanrato.riversdk.core.presenter.IActivityPresenter;
import com.lanrato.riversdk.functions.facebook.FacebookWrapper;
import com.lanrato.riversdk.functions.line.LineWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SocialPresenter implements IActivityPresenter {

    public static final String TAG = "SocialPresenter";

    private FacebookWrapper mFacebookWrapper;
    private LineWrapper mLineWrapper;

    /**
     * Built from the constructor's bundle; in this class it is used only to report sent invites to
     * the server.
     */
    private SocialWebRequestUtil mRequestUtil;

    public SocialPresenter(Bundle bundle) {
        mRequestUtil = new SocialWebRequestUtil(bundle);
    }

    /**
     * initCallback reports only the Facebook login outcome; the LINE wrapper needs no login and is
     * just fetched.
     */
    public void init(Activity activity, ResultCallback<Bundle> initCallback) {

        initFacebook(activity, initCallback);
    }

    /**
     * 初始化Facebook相关
     *
     * @param activity
     */
    private void initFacebook(final Activity activity, final ResultCallback<Bundle> initCallback) {

        mFacebookWrapper = FacebookWrapper.getInstance();

        //sdk的初始化通常在Application中初始化，这里不管做兼容
        mFacebookWrapper.initFacebookSDK(activity);

        //强制退出原FB账号
        mFacebookWrapper.logoutByFB();

        //登陆获取token
        int loginBehavior = 1;

        mFacebookWrapper.facebookLogin(activity, true, loginBehavior, new FacebookWrapper.FBCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle result) {
                if (null != initCallback) {
                    // Code 1 marks success here and on every other success path in this class.
                    initCallback.onSuccess(1, result);
                }
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                handleErrorCallback(errCode, errMsg, initCallback);
            }

            @Override
            public void onCancel() {
                handleCancelCallback(activity, initCallback);
            }
        });

        // This is assigned after facebookLogin is called, so lineShare also depends on init having
        // run, even though LINE takes no part in the login.
        mLineWrapper = LineWrapper.getInstance();
    }


    /**
     * Skipping an activity that is already finishing avoids a second finish call while one is
     * under way.
     */
    public void closeActivity(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    public void openFaq(Activity activity, String messageTitleEnStr, String messageContentEnStr) {
        LogHelper.i(TAG, "openFaq title = " + messageTitleEnStr + " content = " + messageContentEnStr);

        if (CommonUtils.isValidActivity(activity)) {
            // If either text is empty, no dialog is shown and no error is reported.
            if (StringVerifyUtil.isNotEmpty(messageTitleEnStr) && StringVerifyUtil.isNotEmpty(messageContentEnStr)) {
                QuestionDialog dialog = new QuestionDialog(activity, messageTitleEnStr, messageContentEnStr);
                dialog.show();
            }
        }

    }


    /**
     * facebook分享
     *
     * @param activity
     * @param shareContent
     */
    public void fbShare(final Activity activity, ShareContent shareContent, final ResultCallback<String> shareCallback) {
        //做一些非空判断，不影响下面代码运行
        LogHelper.i(TAG, "fbShare content = " + (shareContent == null ? "null" : shareContent.toString()));

        // With an invalid activity or null content, the method returns without invoking
        // shareCallback, so the caller gets neither success nor failure.
        if (CommonUtils.isValidActivity(activity) && shareContent != null) {
            mFacebookWrapper.facebookShare(activity, shareContent.getTitle(), shareContent.getDescription(),
                    shareContent.getThumb(), shareContent.getLink(), new FacebookWrapper.FBCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            if (null != shareCallback) {
                                shareCallback.onSuccess(1, result);
                            }
                        }

                        @Override
                        public void onFailed(int errCode, String errMsg) {
                            handleErrorCallback(errCode, errMsg, shareCallback);
                        }

                        @Override
                        public void onCancel() {
                            handleCancelCallback(activity, shareCallback);
                        }
                    });
        }
    }

    /**
     * line分享
     *
     * @param activity
     * @param shareContent
     */
    public void lineShare(final Activity activity, ShareContent shareContent, final ResultCallback<Boolean> shareCallback) {
        //做一些非空判断，不影响下面代码运行
        LogHelper.i(TAG, "lineShare content = " + (shareContent == null ? "null" : shareContent.toString()));

        if (CommonUtils.isValidActivity(activity) && shareContent != null) {
            // LINE receives only the description and the link; the title and thumbnail are not
            // used on this path.
            mLineWrapper.lineShare(activity, shareContent.getDescription(), shareContent.getLink(), new LineWrapper.LineCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    if (null != shareCallback) {
                        shareCallback.onSuccess(1, result);
                    }
                }

                @Override
                public void onFailed(int errCode, String errMsg) {
                    handleErrorCallback(errCode, errMsg, shareCallback);
                }

                @Override
                public void onCancel() {
                    handleCancelCallback(activity, shareCallback);
                }
            });
        }
    }

    /**
     * 加载所有未安装游戏的好友
     *
     * @param activity
     * @param initCallback
     */
    public void loadInviteFriend(final Activity activity, final ResultCallback<List<Friend>> initCallback) {

        // Friends built here get an inviteToken but no fbId, unlike the ones built in
        // loadSendableFriends.
        mFacebookWrapper.facebookGetInvitableFriendsInfo(new FacebookWrapper.FBCallback<Bundle[]>() {
            @Override
            public void onSuccess(Bundle[] result) {
                // A null or empty array invokes no callback, so the caller receives neither an
                // empty list nor a failure.
                if (result != null && result.length > 0) {
                    List<Friend> friendList = new ArrayList<Friend>();
                    for (Bundle bundle : result) {
                        Friend friend = new Friend();
                        friend.setToken(bundle.getString("inviteToken"));
                        friend.setName(bundle.getString("name"));
                        friend.setPicture(bundle.getString("picture"));
                        friendList.add(friend);
                    }
                    initCallback.onSuccess(1, friendList);
                }
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                handleErrorCallback(errCode, errMsg, initCallback);
            }

            @Override
            public void onCancel() {
                handleCancelCallback(activity, initCallback);
            }
        });
    }

    /**
     * 请求facebook通知接口
     *
     * @param activity     上下文
     * @param title        facebook自己弹出框标题
     * @param message      facebook自己弹出框显示的消息
     * @param reciverIds   发送给哪些用户
     * @param paramsBundle 通知时需要传递的参数
     * @param listener     异步回调
     */
    public void requestFacebookInviteFriends(final Activity activity, String title, String message,
                                             List<String> reciverIds, final Bundle paramsBundle,
                                             final ResultCallback<JSONObject> listener) {
        // The receiver list is copied into an array for the wrapper. On success, the request id
        // and reported ids go to the server call, and listener is handed on with them, so its
        // final result comes from the server rather than from Facebook.
        mFacebookWrapper.facebookInviteFriends(activity, title, message, reciverIds.toArray(new String[]{}),
                new FacebookWrapper.FBCallback<Bundle>() {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        String requestId = bundle.getString("request");
                        // The ids sent to the server are read back from the result bundle rather
                        // than taken from reciverIds.
                        ArrayList<String> userIds = bundle.getStringArrayList("friendsId");
                        requestServerInvite(activity, requestId, userIds, paramsBundle, listener);
                    }

                    @Override
                    public void onFailed(int errCode, String message) {
                        handleErrorCallback(errCode, message, listener);
                    }

                    @Override
                    public void onCancel() {
                        handleCancelCallback(activity, listener);
                    }
                });
    }

    /**
     * Joins the ids with commas and then drops the last character: for ids a and b the loop builds
     * "a,b," and the substring gives "a,b". The list must hold at least one id for the substring
     * end to be valid.
     */
    private void requestServerInvite(Activity activity, String requestId, List<String> userIds, Bundle params, ResultCallback<JSONObject> listener) {
        StringBuilder userIdSb = new StringBuilder();
        for (String userId : userIds) {
            userIdSb.append(userId);
            userIdSb.append(",");
        }
        String fbFriendsId = userIdSb.substring(0, userIdSb.length() - 1);
        mRequestUtil.requestServerInvited(activity, requestId, fbFriendsId, params, listener);
    }


    /**
     * 加载所有已有游戏的好友
     *
     * @param activity
     * @param initCallback
     */
    public void loadSendableFriends(final Activity activity, final ResultCallback<List<Friend>> initCallback) {
        // In-game friends get an fbId instead of an invite token. As with invitable friends, a
        // null or empty result invokes no callback.
        mFacebookWrapper.facebookGetInGameFriendsInfo(new FacebookWrapper.FBCallback<Bundle[]>() {

            @Override
            public void onSuccess(Bundle[] result) {
                if (result != null && result.length > 0) {
                    List<Friend> friendList = new ArrayList<Friend>();
                    for (Bundle bundle : result) {
                        Friend friend = new Friend();
                        friend.setFbId(bundle.getString("fbid"));
                        friend.setName(bundle.getString("name"));
                        friend.setPicture(bundle.getString("picture"));
                        friendList.add(friend);
                    }
                    initCallback.onSuccess(1, friendList);
                }
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                handleErrorCallback(errCode, errMsg, initCallback);
            }

            @Override
            public void onCancel() {
                handleCancelCallback(activity, initCallback);
            }

        });
    }

    /**
     * The lifecycle hooks other than onActivityResult have no work in this presenter.
     */
    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

        // The null check covers results that arrive before init has created the Facebook wrapper.
        if (null != mFacebookWrapper) {
            mFacebookWrapper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy(Activity activity) {

    }

    /**
     * fb或line登陆/分享出错的回调
     *
     * @param errCode
     * @param errMsg
     * @param resultCallback
     */
    private void handleErrorCallback(int errCode, String errMsg, ResultCallback resultCallback) {
        // Error codes and messages from either wrapper are passed on unchanged.
        if (null != resultCallback) {
            resultCallback.onFailure(errCode, errMsg);
        }
    }

    /**
     * 用户取消登陆/分享的回调
     *
     * @param activity
     * @param resultCallback
     */
    private void handleCancelCallback(Activity activity, ResultCallback resultCallback) {
        if (null != resultCallback) {
            // The -1 code is the only way for a caller to tell a user cancel from a real error.
            // activity must be non-null here, because the message string is read from it.
            resultCallback.onFailure(-1,
                    activity.getString(ResourceUtils.getStringId(activity, "i1_sdk_fb_social_cancel")));
        }
    }

}
