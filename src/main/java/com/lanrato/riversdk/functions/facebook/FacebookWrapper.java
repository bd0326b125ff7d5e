/*
 * Wraps the Facebook Android SDK in one lazily created singleton that handles login, Graph queries
 * for the player's profile and friends, game requests and gifts, link, photo and Messenger
 * sharing, and a purchase event. Each operation reports its outcome through an FBCallback carrying
 * a Bundle, a Bundle array or a String, and failures carry one of the integer status constants.
 * All login and dialog callbacks register against one static CallbackManager. initFacebookSDK must
 * therefore run before any other call, and the host activity must forward its results into
 * onActivityResult so those callbacks are reached. Graph requests run asynchronously and read the
 * SDK's current access token.
 */
package com.lanrato.riversdk.functions.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook请求接口调用的封装类
 */
public class FacebookWrapper {
    private static final String TAG = "FacebookWrapper";

    /**
     * Status codes for the code argument of onFailed. In this class only FAILED and
     * NOT_INSTALL_APP are passed there; success and cancel go through their own callback methods.
     */
    public static final Integer SUCCESS = 1;

    public static final Integer CANCEL = -1;

    public static final Integer FAILED = 0;

    public static final Integer NOT_INSTALL_APP = -2;

    /**
     * Keys of the result Bundles handed to FBCallback.onSuccess; each method fills only the keys
     * its own documentation lists.
     */
    public static final String KEY_MSG = "msg";

    public static final String KEY_REQUESTID= "request";

    public static final String KEY_POSTID= "postId";

    public static final String KEY_ACCESS_TOKEN = "accessToken";

    public static final String KEY_BUSINESS_TOKEN = "businessToken";

    public static final String KEY_PERMISSIONS = "permissions";

    public static final String KEY_EXPIRES = "expiration";

    // 玩家id
    public static final String KEY_FBID = "fbid";

    // 邀请的好友id
    public static final String KEY_FRIENDSID = "friendsId";

    public static final String KEY_INVITE_TOKEN = "inviteToken";

    // 获取的玩家信息
    public static final String KEY_NAME = "name";

    // 获取的玩家头像
    public static final String KEY_PICTURE = "picture";

    /**
     * Chooses how friend data is keyed and how a request dialog is built. INVITED stores a
     * friend's id under KEY_INVITE_TOKEN and sends a plain request; INGAME stores it under
     * KEY_FBID and sends a gift with the SEND action.
     */
    enum FriendType {
        INVITED, // 可邀请好友
        INGAME // 游戏内好友
    }

    /**
     * Receives the outcome of one asynchronous operation. The onFailed code is one of the status
     * constants above, and errorMsg is usually the text of a Facebook exception or Graph error.
     */
    public interface FBCallback<T> {
        void onSuccess(T t);

        void onFailed(int code, String errorMsg);

        void onCancel();
    }

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private volatile static FacebookWrapper instance;

    /**
     * Shared by every login and dialog callback. It is null until initFacebookSDK runs and is
     * recreated on each call to that method, after which onActivityResult forwards results only to
     * the newest manager.
     */
    private static CallbackManager callbackManager;

    /**
     * 单例
     *
     * @return
     */
    public static FacebookWrapper getInstance() {
        // Double check locking for performance.
        if (instance == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // creating an instance.
            synchronized (FacebookWrapper.class) {
                if (instance == null) {
                    instance = new FacebookWrapper();
                }
            }
        }
        return instance;
    }

    private FacebookWrapper() {

    }

    public void initFacebookSDK(Context context) {
        // Skips SDK initialization when it is already done, but the callback manager below is
        // still recreated on every call.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(context);
        }
        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * 统计购买事件
     *
     * @param context
     */
    public void logPurchaseEvent(Context context) {

        // Set up the parameters needed for the call
        BigDecimal value = new BigDecimal("0.99");
        // Logs a fixed purchase of 0.99 USD with an empty parameter Bundle; the context only
        // serves to create the logger.
        Currency currency = Currency.getInstance("USD");
        Bundle parameters = new Bundle();

        // Write the purchase event to Facebook Analytics
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        logger.logPurchase(value, currency, parameters);
    }

    /**
     * facebook登录，支持快速登录(不带业务token)和登录后获取帐号相关信息(带有业务token)
     *
     * @param activity
     * @param isGetAccountInfo true表示登录并获取帐号信息
     * @param loginBehavior 登录类型
     * @param callback 支持异步回调处理
     */
    public void facebookLogin(final Activity activity, final boolean isGetAccountInfo, int loginBehavior,
                              final FBCallback<Bundle> callback) {
        // 设置登录方式
        setLoginBehavior(loginBehavior);

        List<String> permissionList = new ArrayList<>();
        // Quick login asks only for public_profile and returns just the token. Account-info login
        // also asks for user_friends and then continues into the /me Graph request.
        if (!isGetAccountInfo) {
            permissionList.add("public_profile");
            // 请求access token
            requestAccessToken(activity, permissionList, callback);
        } else {
            permissionList.add("public_profile");
            permissionList.add("user_friends");
            // 请求access token并获取帐号信息
            facebookGetAccountInfo(activity, permissionList, callback);
        }

    }

    /**
     * Obtains a usable token with the given permissions and shows login only when needed. Example:
     * with a valid token granting {public_profile} and a request for [public_profile,
     * user_friends], login runs for [user_friends] only. If every permission is already granted,
     * the callback succeeds at once with the existing token and no UI.
     */
    private void requestAccessToken(final Activity activity, final List<String> permissionList,
                                    final FBCallback<Bundle> callback) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        // accessToken为空或者已过期，则重新登录
        if (null == accessToken || accessToken.isExpired()) {
            // 清空access token
            logoutByFB();
            // 重新登录Facebook
            facebookLoginWithPermission(activity, permissionList, callback);
        } else {
            // 判断当前accessToken是否已经包含了需要授权的permission
            List<String> unGrantedPermission = getUnGrantedPermission(permissionList);
            // 需要请求新的permission
            if (unGrantedPermission != null && unGrantedPermission.size() > 0) {
                // Only the missing permissions are requested; the token returned by that login is
                // what reaches the callback.
                facebookLoginWithPermission(activity, unGrantedPermission, callback);
            } else { // 不需要请求新的permission
                String token = accessToken.getToken();
                Bundle bundle = new Bundle();
                bundle.putString(KEY_ACCESS_TOKEN, token);
                callback.onSuccess(bundle);
            }
        }
    }

    /**
     * Each call registers a new login callback on the shared manager and then starts
     * read-permission login. The result arrives only after the activity result is passed through
     * onActivityResult.
     */
    private void facebookLoginWithPermission(final Activity activity, List<String> permissionList,
                                             final FBCallback<Bundle> callback) {
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                LogHelper.i(TAG, "requestAccessToken onSuccess");
                String token = loginResult.getAccessToken().getToken();
                Bundle bundle = new Bundle();
                bundle.putString(KEY_ACCESS_TOKEN, token);
                callback.onSuccess(bundle);
            }

            @Override
            public void onCancel() {
                LogHelper.i(TAG, "requestAccessToken onCancel");
                callback.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                LogHelper.e(TAG, "requestAccessToken onError " + "message:" + error.getMessage());

                // An authorization error also clears the current token, so the next request starts
                // from a fresh login.
                if (error instanceof FacebookAuthorizationException) {
                    if (AccessToken.getCurrentAccessToken() != null) {
                        LoginManager.getInstance().logOut();
                    }
                }

                LogHelper.e(TAG, "requestAccessToken FacebookException:" + error);
                if (null != error) {
                    callback.onFailed(FAILED, error.toString());
                }
            }
        });

        LoginManager.getInstance().logInWithReadPermissions(activity, permissionList);
    }

    /**
     * Chains two steps: requestAccessToken first, then the /me query only after it succeeds. The
     * token Bundle from step one is dropped because the query reads the current token itself;
     * failure and cancel are passed straight through to the caller.
     */
    private void facebookGetAccountInfo(final Activity activity,List<String> permissionList,
                                        final FBCallback<Bundle> callback) {
        // 请求AccessToken，并授权所需的权限
        requestAccessToken(activity, permissionList, new FBCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle bundle) {
                getAccountInfoByFB(callback);
            }

            @Override
            public void onFailed(int code, String errorMsg) {
                callback.onFailed(code, errorMsg);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        });
    }

    private void getAccountInfoByFB(final FBCallback<Bundle> callback) {
        Bundle params = new Bundle();
        // picture.type(large) makes the picture field an object whose data.url is the large avatar
        // link.
        params.putString("fields", "name,picture.type(large)");
        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me",
                params,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        try {
                            // Only HTTP 200 is parsed. Any other status reports the Graph error
                            // text, or the word error when there is none. An exception thrown
                            // while reading the response is caught below and reported as FAILED.
                            if(response.getConnection().getResponseCode() == 200) {
                                try {
                                    String fbid = response.getJSONObject().getString("id");
                                    String userName = response.getJSONObject().getString("name");
                                    // The picture object is read back as a string and parsed
                                    // again; for {"data":{"url":"U"}} the result is U. A missing
                                    // data object raises an exception that the inner catch reports
                                    // as FAILED.
                                    String pictureJson = response.getJSONObject().getString("picture");
                                    JSONObject jsonObject = new JSONObject(pictureJson);
                                    JSONObject pictureData = jsonObject.optJSONObject("data");
                                    String url = pictureData.optString("url");

                                    Bundle bundle = new Bundle();
                                    bundle.putString(KEY_FBID, fbid);
                                    bundle.putString(KEY_NAME, userName);
                                    bundle.putString(KEY_PICTURE, url);
                                    bundle.putString(KEY_BUSINESS_TOKEN, "businessToken");

                                    bundle.putString(KEY_ACCESS_TOKEN, AccessToken.getCurrentAccessToken().getToken());
                                    // Permissions are sent as the Set's toString form and the
                                    // expiry as the Date's toString form, not as structured
                                    // values.
                                    bundle.putString(KEY_PERMISSIONS, AccessToken.getCurrentAccessToken().getPermissions().toString());
                                    bundle.putString(KEY_EXPIRES, AccessToken.getCurrentAccessToken().getExpires().toString());

                                    callback.onSuccess(bundle);
                                }catch(Exception e) {
                                    callback.onFailed(FAILED, e.toString());
                                }
                            }else {
                                String error = (response.getError() == null ? "error" : response.getError().toString());
                                callback.onFailed(FAILED, error);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onFailed(FAILED, e.toString());
                        }
                    }
                });
        request.executeAsync();
    }

    /**
     * 设置登录类型
     *
     * @param loginBehavior 2表示选择Web view only登录方式
     *                      其他值表示选择默认的Native with fallback登录方式
     */
    public void setLoginBehavior(int loginBehavior) {
        // Any value other than 2, including 0 or negative values, selects native login with web
        // fallback.
        if (loginBehavior == 2) {
            LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_VIEW_ONLY);
        } else {
            // 设置默认的登录方式
            LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        }
    }

    /**
     * 获取可邀请好友
     *
     * @param callback
     *      Bundle[] 每个Bundle包含KEY_INVITE_TOKEN、KEY_NAME、KEY_PICTURE
     */
    public void facebookGetInvitableFriendsInfo(final FBCallback<Bundle[]> callback) {
        LogHelper.i(TAG, "facebookGetInvitableFriendsInfo");
        // The INVITED type makes each friend Bundle carry the id under KEY_INVITE_TOKEN instead of
        // KEY_FBID.
        doGraphRequestForGetFriends("me/invitable_friends", FriendType.INVITED, callback);
    }

    /**
     * 邀请好友
     *
     * @param activity
     * @param msg 邀请的消息
     * @param title 弹框的标题
     * @param toFriendids
     * @param callback
     *      Bundle 包含KEY_REQUESTID和KEY_FRIENDSID
     */
    public void facebookInviteFriends(Activity activity, String msg, String title, String[] toFriendids,
                                      FBCallback<Bundle> callback) {
        // Passes an empty payload, which showRequestDialog ignores for the INVITED type.
        showRequestDialog(activity, title, msg, "", toFriendids, FriendType.INVITED, callback);
    }

    /**
     * 获取游戏内好友
     *
     * @param callback
     *      Bundle[] 每个Bundle包含KEY_FBID、KEY_NAME、KEY_PICTURE
     */
    public void facebookGetInGameFriendsInfo(final FBCallback<Bundle[]> callback) {
        LogHelper.i(TAG, "facebookGetInGameFriendsInfo");
        // The INGAME type puts each friend's id under KEY_FBID.
        doGraphRequestForGetFriends("me/friends", FriendType.INGAME, callback);
    }

    /**
     * 赠送礼物
     *
     * @param activity
     * @param msg 礼物消息
     * @param title 对话框标题
     * @param giftid 礼物id
     * @param toFriendids 接收礼物好友id列表
     * @param callback
     *      Bundle 包含KEY_REQUESTID和KEY_FRIENDSID
     */
    public void facebookSendGift(Activity activity, String msg, String title, String giftid, String[] toFriendids,
                                 FBCallback<Bundle> callback) {
        // giftid becomes the object id of a game request with the SEND action.
        showRequestDialog(activity, title, msg, giftid, toFriendids, FriendType.INGAME, callback);
    }

    /**
     * 分享，参数Uri.parse("")表示空的Uri
     *
     * @param activity
     * @param title 分享的title
     * @param desc 分享的描述信息
     * @param picUrl 分享的图片地址
     * @param gameUrl 分享的app的url
     * @param callback
     *      String postid 分享成功后返回的提交id
     */
    public void facebookShare(Activity activity, String title, String desc, String picUrl, String gameUrl,
                              final FBCallback<String> callback) {

        // A new ShareDialog is created per call, and its callback is registered on the shared
        // manager before the dialog is shown.
        final ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                LogHelper.i(TAG, "facebookShare onSuccess");
                callback.onSuccess(result.getPostId());
            }

            @Override
            public void onCancel() {
                LogHelper.i(TAG, "facebookShare onCancel");
                callback.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                LogHelper.e(TAG, "facebookShare onError " + "error:" + error);
                if (null != error) {
                    callback.onFailed(FAILED, error.toString());
                }
            }
        });

        // When link content cannot be shown, the method returns without calling any callback
        // method.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle(title)
                    .setContentDescription(desc)
                    .setContentUrl(Uri.parse(gameUrl))
                    .setImageUrl(Uri.parse(picUrl))
                    .build();
            shareDialog.show(linkContent);
        }
    }

    /**
     * messenger分享
     *
     * @param activity
     * @param imageUrl 分享的链接地址
     * @param callback
     *      String postid 分享成功后返回的提交id
     */
    public void messengerShare(Activity activity, String imageUrl,
                               final FBCallback<String> callback) {
        final MessageDialog messageDialog = new MessageDialog(activity);
        messageDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                LogHelper.i(TAG, "messengerShare onSuccess");
                callback.onSuccess(result.getPostId());
            }

            @Override
            public void onCancel() {
                LogHelper.i(TAG, "messengerShare onCancel");
                callback.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                LogHelper.e(TAG, "messengerShare onError " + "error:" + error);
                if (null != error) {
                    callback.onFailed(FAILED, error.toString());
                }
            }
        });

        // The given URL is shared as link content, not as an attached image.
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(imageUrl))
                .build();

        if (MessageDialog.canShow(ShareLinkContent.class)) {
            messageDialog.show(content);
        } else {
            // The failure text comes from the string resource named r1_messenger_no_found, looked
            // up by name at runtime.
            callback.onFailed(FAILED,
                    activity.getString(ResourceUtils.getStringId(activity, "r1_messenger_no_found")));
        }
    }

    /**
     * 分享一张本地图片
     *
     * @param activity
     * @param imagePathName 本地分享的图片路径
     * @param callback
     *      Bundle bundle
     *      bundle.getString(KEY_POSTID)获取到的是分享成功后返回的提交id
     */
    public void facebookSharePhoto(Activity activity, String imagePathName, final FBCallback<Bundle> callback) {

        final ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                LogHelper.i(TAG, "facebookSharePhoto onSuccess");
                Bundle bundle = new Bundle();
                bundle.putString(KEY_POSTID, result.getPostId());
                callback.onSuccess(bundle);
            }

            @Override
            public void onCancel() {
                LogHelper.i(TAG, "facebookSharePhoto onCancel");
                callback.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                LogHelper.e(TAG, "facebookSharePhoto onError " + "error:" + error.getMessage());
                if (null != error) {
                    callback.onFailed(FAILED, error.getMessage());
                }
            }
        });

        if(ShareDialog.canShow(SharePhotoContent.class)) {
            // The path is turned into a file Uri; the file's existence is not checked here.
            Uri uri = Uri.fromFile(new File(imagePathName));
            SharePhoto photo = new SharePhoto.Builder()
                    .setImageUrl(uri)
                    .build();
            SharePhotoContent photoContent = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build();

            shareDialog.show(photoContent);
        } else {
            // This cannot-show case is the only place NOT_INSTALL_APP is reported.
            callback.onFailed(NOT_INSTALL_APP, "please install Facebook app!");
        }
    }

    /**
     * 清空当前的Access Token
     */
    public void logoutByFB() {
        // 清空access token
        if (AccessToken.getCurrentAccessToken() != null) {
            // Clears the token only when one exists; with no token this does nothing.
            LoginManager.getInstance().logOut();
        }
    }

    /**
     * Must be called from the host activity's onActivityResult with its arguments unchanged, since
     * this is how login and dialog results reach the callbacks registered above. Calling it before
     * initFacebookSDK throws because callbackManager is still null.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void doGraphRequestForGetFriends(String requestPath, final FriendType type,
                                            final FBCallback<Bundle[]> callback) {
        LogHelper.i(TAG, "getFriendsInfo type:" + type.toString());
        Bundle parameterBundle = new Bundle();
        parameterBundle.putString("fields", "id,name,picture.type(large)");
        // Asks for at most 200 friends. Only this first page is read; any further pages are never
        // requested.
        parameterBundle.putInt("limit", 200);

        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                requestPath,
                parameterBundle,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        JSONObject jsObject = response.getJSONObject();
                        // Any response with a JSON body goes to onSuccess with the parsed array.
                        // Only a missing body is reported through onFailed.
                        if (jsObject != null) {
                            LogHelper.e(TAG, "doGraphRequestForGetFriends graphObject.toString:" + jsObject.toString());
                            callback.onSuccess(getFriendsInfoFromJson(jsObject, type));
                        } else {
                            String error = (response.getError() == null ? "error" : response.getError().toString());
                            LogHelper.e(TAG, "doGraphRequestForGetFriends onCompleted error:" + error);
                            callback.onFailed(FAILED, error);
                        }
                    }
                });
        request.executeAsync();
    }

    /**
     * Turns the Graph data array into one Bundle per friend, in the same order; a data array of
     * three entries gives an array of length 3. If data is missing, null is returned. A
     * JSONException partway through leaves the remaining slots null.
     */
    private Bundle[] getFriendsInfoFromJson(JSONObject jsObject, FriendType type) {
        Bundle[] userBundles = null;
        if (null != jsObject) {
            try {
                JSONArray jsonArray = jsObject.getJSONArray("data");
                userBundles = new Bundle[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    Bundle userBundle = new Bundle();
                    if (FriendType.INVITED == type) {
                        userBundle.putString(KEY_INVITE_TOKEN, object.optString("id"));
                    }else {
                        userBundle.putString(KEY_FBID, object.optString("id"));
                    }
                    userBundle.putString(KEY_NAME, object.optString("name"));
                    // Reads picture.data.url, matching the picture.type(large) field requested
                    // above.
                    userBundle.putString(KEY_PICTURE, object.optJSONObject("picture").optJSONObject("data").optString("url"));
                    userBundles[i] = userBundle;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return userBundles;
    }

    private void showRequestDialog(Activity activity, String title, String message, String payload, String[] toids,
                                     final FriendType type, final FBCallback<Bundle> callback) {

        final GameRequestDialog requestDialog = new GameRequestDialog(activity);
        requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            // One Bundle per dialog callback, filled only when the request succeeds.
            Bundle bundle = new Bundle();
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                LogHelper.i(TAG, "showRequestDialog onSuccess type=" + type.toString());
                bundle.putString(KEY_REQUESTID, result.getRequestId());
                // The recipient ids are cast to ArrayList so they can be stored with
                // putStringArrayList.
                bundle.putStringArrayList(KEY_FRIENDSID, (ArrayList<String>) result.getRequestRecipients());
                callback.onSuccess(bundle);
            }

            @Override
            public void onCancel() {
                LogHelper.i(TAG, "showRequestDialog onCancel type=" + type.toString());
                callback.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                LogHelper.e(TAG, "showRequestDialog onError type=" + type.toString() + " error:" + error.getMessage());
                if (null != error) {
                    callback.onFailed(FAILED, error.toString());
                }
            }
        });

        GameRequestContent.Builder builder = new GameRequestContent.Builder();
        //设置接收者
        StringBuilder sb = new StringBuilder();
        // Joins the recipient ids with commas and drops the trailing comma; for [a, b] the builder
        // receives "a,b". With null or empty ids, no recipient is set.
        if(null != toids && toids.length > 0) {
            for (String toid : toids) {
                sb.append(toid).append(",");
            }
            builder.setTo(sb.substring(0, sb.length() - 1));
        }
        builder.setTitle(title).setMessage(message);
        // Only gifts set the SEND action and the object id; invitations keep the builder's default
        // action type.
        if(FriendType.INGAME == type) {
            builder.setActionType(GameRequestContent.ActionType.SEND).setObjectId(payload);
        }

        // 构造GameRequestContent
        GameRequestContent gameRequestContent = builder.build();
        requestDialog.show(gameRequestContent);
    }

    /**
     * 获取还未请求授权的权限
     *
     * @param permissions 请求的 权限
     * @return 还未请求授权的权限 permissions - haveGranted
     */
    public List<String> getUnGrantedPermission(List<String> permissions) {
        // Returns the requested permissions missing from the current token's granted set, in
        // request order. For requested [public_profile, user_friends] and granted
        // {public_profile}, the result is [user_friends]. If the list is null or the granted set
        // is empty, the result is empty. A current token is required because its permissions are
        // read directly.
        List<String> unGranted = new ArrayList<>();
        // 已经授权的权限
        Set<String> granted = AccessToken.getCurrentAccessToken().getPermissions();
        if (permissions != null
                && granted != null
                && granted.size() != 0) {
            for (String permission : permissions) {
                if (!granted.contains(permission)) {
                    unGranted.add(permission);
                }
            }
        }
        return unGranted;
    }
}
