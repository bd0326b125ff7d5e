/*
 * Runs social features on top of the Facebook and LINE wrappers: sharing to Messenger, LINE or
 * Facebook, fetching the player's Facebook in-game friends, inviting Facebook friends and reading
 * a deep link from an Intent. The operations answer through callbacks with an integer code and a
 * string map that usually holds a "msg" entry. Code 1 means success, -1 means cancel and 0 means a
 * local failure, while some wrapper failures pass their own code through. Successful shares and
 * invites, and deep links that carry a URI, are reported to AppsFlyer as a custom_sdk_social
 * event. A single lazily created instance is shared across callers.
 */
package com.lanrato.riversdk.core.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.facebook.social.model.Friend;
import com.lanrato.riversdk.functions.facebook.FacebookWrapper;
import com.lanrato.riversdk.functions.line.LineWrapper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Title: SocialShareManager<p>
 * Description: 分享回流 回调管理 <p>
 */
public class SocialShareManager {
    private static final String TAG = SocialShareManager.class.getSimpleName();
    /**
     * These keys and the event name below make up the AppsFlyer payloads. KEY_INVITE_PLAY tags
     * Messenger and LINE shares, KEY_INVITE tags Facebook, and KEY_TEAMMATCH tags deep-link
     * arrivals.
     */
    public static final String KEY_INVITE = "invite";
    public static final String KEY_INVITE_PLAY = "inviteplay";
    public static final String KEY_TEAMMATCH = "teammatch";
    public static final String EVENT_SOCIAL = "custom_sdk_social";

    /**
     * This field is volatile so that a thread which skips the lock in getInstance sees a fully
     * constructed object rather than a partly published reference.
     */
    private volatile static SocialShareManager instance;

    private SocialShareManager() {
    }

    public static SocialShareManager getInstance() {
        // Double-checked locking: the outer check avoids locking once the instance exists, and the
        // inner check stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (SocialShareManager.class) {
                if (instance == null) {
                    instance = new SocialShareManager();
                }
            }
        }
        return instance;
    }

    public void shareToSocialApp(final Activity context, final String title, final String description,
                                 SocialType socialType, String imageUrl, final SDKCallback callback) {

        // Dispatch compares against three SocialType constants by identity. Any other value,
        // including null, falls through to the invalid-type branch with code 0.
        if (socialType == SocialType.MESSENGER_TYPE) {
            FacebookWrapper.getInstance().messengerShare(context, imageUrl, new FacebookWrapper.FBCallback<String>() {
                @Override
                public void onSuccess(String msg) {
                    // The analytics event is sent before the caller's callback runs, and only on
                    // success; failure and cancel report nothing.
                    reportSocialEvent(context, SocialType.MESSENGER_TYPE);

                    Map<String, String> map = new HashMap<>();
                    map.put("msg", msg);
                    callback.onResult(1, map);
                }

                @Override
                public void onFailed(int code, String msg) {
                    Map<String, String> map = new HashMap<>();
                    map.put("msg", msg);
                    callback.onResult(code, map);
                }

                @Override
                public void onCancel() {
                    Map<String, String> map = new HashMap<>();
                    // Cancellation returns -1 with an empty map, so no "msg" key is present here.
                    callback.onResult(-1, map);
                }
            });

        } else if (socialType == SocialType.LINE_TYPE) {
            // Only title and imageUrl are passed to LINE; description is not used on this path.
            LineWrapper.getInstance().lineShare(context, title, imageUrl, new LineWrapper.LineCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean res) {
                    reportSocialEvent(context, SocialType.LINE_TYPE);

                    Map<String, String> map = new HashMap<>();
                    // LINE reports success as a Boolean rather than a message, so the reply text
                    // comes from the app's localized string resource.
                    String msg = context.getString(ResourceUtils.getStringId(context, "r1_social_share_success"));
                    map.put("msg", msg);
                    callback.onResult(1, map);
                }

                @Override
                public void onFailed(int code, String msg) {
                    Map<String, String> map = new HashMap<>();
                    map.put("msg", msg);
                    callback.onResult(code, map);
                }

                @Override
                public void onCancel() {
                }
            });
        } else if (socialType == SocialType.FACEBOOK_TYPE) {
            FacebookWrapper.getInstance().facebookShare(context, title, description, "",
                    imageUrl, new FacebookWrapper.FBCallback<String>() {
                        @Override
                        public void onSuccess(String msg) {
                            reportSocialEvent(context, SocialType.FACEBOOK_TYPE);

                            Map<String, String> map = new HashMap<>();
                            map.put("msg", msg);
                            callback.onResult(1, map);
                        }

                        @Override
                        public void onFailed(int code, String msg) {
                            Map<String, String> map = new HashMap<>();
                            map.put("msg", msg);
                            callback.onResult(code, map);
                        }

                        @Override
                        public void onCancel() {
                            Map<String, String> map = new HashMap<>();
                            callback.onResult(-1, map);
                        }
                    });
        } else {
            Map<String, String> map = new HashMap<>();
            // An unsupported type produces code 0 with a localized message, and nothing is sent to
            // the wrapper or to analytics.
            String msg = context.getString(ResourceUtils.getStringId(context, "r1_social_invalid_type"));
            map.put("msg", msg);
            callback.onResult(0, map);
        }
    }

    public void getFBFriendInfo(final Activity context, final SDKCallback callback) {
        // Logs in to Facebook first; the friend list is requested only after login succeeds, and
        // the login bundle is handed on so its profile fields can be merged into the reply.
        FacebookWrapper.getInstance().facebookLogin(context, true, 1, new FacebookWrapper.FBCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle res) {
                facebookLoginSuccess(context, res, callback);
            }

            @Override
            public void onFailed(int code, String msg) {
                Map<String, String> map = new HashMap<>();
                map.put("msg", msg);
                // A login failure is reported as 0 whatever the wrapper's code was, unlike the
                // share paths, which forward the code.
                callback.onResult(0, map);
            }

            @Override
            public void onCancel() {
                String msg = context.getString(ResourceUtils.getStringId(context, "r1_user_cancel"));

                Map<String, String> map = new HashMap<>();
                map.put("msg", msg);
                callback.onResult(-1, map);
            }
        });
    }

    /**
     * This is the second step of getFBFriendInfo. The login bundle is read for fbid, accessToken,
     * picture and name, and these are copied into the reply in both success branches.
     */
    private void facebookLoginSuccess(final Activity context, final Bundle bundle, final SDKCallback callback) {
        FacebookWrapper.getInstance().facebookGetInGameFriendsInfo(new FacebookWrapper.FBCallback<Bundle[]>() {
            @Override
            public void onSuccess(Bundle[] infos) {
                Map<String, String> params = new HashMap<>();
                params.put("fbid", bundle.getString("fbid"));
                params.put("accessToken", bundle.getString("accessToken"));
                params.put("picture", bundle.getString("picture"));
                params.put("fb_name", bundle.getString("name"));

                // A null or empty friend array still counts as success (code 1), carrying the
                // profile fields but no friendsInfo key; only the message differs.
                if (infos != null && infos.length > 0) {
                    List<Friend> friends = new ArrayList<>();
                    // Each friend bundle becomes a Friend object, and Gson serializes the whole
                    // list into one JSON array string; for example, two friends produce a
                    // two-element array under friendsInfo.
                    for (Bundle info : infos) {
                        Friend friend = new Friend();
                        friend.setToken(info.getString("inviteToken"));
                        friend.setName(info.getString("name"));
                        friend.setPicture(info.getString("picture"));
                        friend.setFbId(info.getString("fbid"));
                        friends.add(friend);
                    }

                    Gson gson = new Gson();
                    String json = gson.toJson(friends);
                    params.put("friendsInfo", json);
                    params.put("msg", context.getString(ResourceUtils.getStringId(context, "r1_sdk_get_fb_friendinfo_success")));
                    callback.onResult(1, params);
                } else {
                    // here authorize success
                    params.put("msg", context.getString(ResourceUtils.getStringId(context, "r1_sdk_fb_friendinfo_empty")));
                    callback.onResult(1, params);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                // Failure and cancel replies carry only msg, without the profile fields from the
                // login bundle.
                Map<String, String> map = new HashMap<>();
                map.put("msg", msg);
                callback.onResult(0, map);
            }

            @Override
            public void onCancel() {
                String msg = context.getString(ResourceUtils.getStringId(context, "r1_user_cancel"));

                Map<String, String> map = new HashMap<>();
                map.put("msg", msg);
                callback.onResult(-1, map);
            }
        });
    }

    public void getDeepLinkData(Activity context, Intent intent, ResultCallback<Map<String, String>> callback) {
        // A null Intent and an Intent without a data URI both fail with code 0 and the same
        // localized message.
        if (intent == null) {
            callback.onFailure(0, context.getString(ResourceUtils.getStringId(context, "r1_get_deeplink_fail")));
            return;
        }
        Uri uri = intent.getData();
        if (uri != null) {
            Map<String, String> map = new HashMap<>();
            String msg = context.getString(ResourceUtils.getStringId(context, "r1_get_deepklink_success"));
            map.put("msg", msg);
            // The whole URI is returned as one string; any query parameters are left for the
            // caller to parse.
            map.put("deeplink_url", uri.toString());
            callback.onSuccess(1, map);
            // The team-match event is sent after the caller's onSuccess returns, and only when a
            // URI was present.
            reportTeamMatchEvent(context);
        } else {
            callback.onFailure(0, context.getString(ResourceUtils.getStringId(context, "r1_get_deeplink_fail")));
        }
    }

    public void inviteFBFriends(final Activity context, String title, String url, final SDKCallback callback) {
        FacebookWrapper.getInstance().facebookInviteFriends(context, url, title, null, new FacebookWrapper.FBCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle bundle) {
                reportSocialEvent(context, SocialType.FACEBOOK_TYPE);

                Map<String, String> map = new HashMap<>();
                String msg = context.getString(ResourceUtils.getStringId(context, "r1_social_share_success"));
                map.put("msg", msg);

                // friendsId is added, as a JSON array string, only when the wrapper returned at
                // least one id; for example ids a and b become ["a","b"]. Otherwise the map holds
                // just msg.
                ArrayList<String> friends = bundle.getStringArrayList("friendsId");
                if (friends != null && friends.size() > 0) {
                    Gson gson = new Gson();
                    map.put("friendsId", gson.toJson(friends));
                }
                callback.onResult(1, map);
            }

            @Override
            public void onFailed(int code, String msg) {
                Map<String, String> map = new HashMap<>();
                map.put("msg", msg);
                // The wrapper's own failure code is forwarded unchanged, unlike getFBFriendInfo,
                // which maps every failure to 0.
                callback.onResult(code, map);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Builds a one-key payload: Messenger gives inviteplay=messenger, LINE gives inviteplay=line
     * and Facebook gives invite=facebook. Any other type still sends the event, with an empty map.
     */
    private void reportSocialEvent(Activity context, SocialType socialType) {
        Log.i(TAG, "reportSocialEvent: socialType=" + socialType);
        Map<String, Object> values = new HashMap<>();
        if (socialType== SocialType.MESSENGER_TYPE){
            //inviteplay,messenger
            values.put(KEY_INVITE_PLAY,"messenger");
        }else if (socialType== SocialType.LINE_TYPE){
            values.put(KEY_INVITE_PLAY,"line");
        }else  if (socialType== SocialType.FACEBOOK_TYPE){
            values.put(KEY_INVITE,"facebook");
        }
        AppsFlyerLib.getInstance().trackEvent(context, EVENT_SOCIAL, values);
    }

    private void reportTeamMatchEvent(Activity context) {
        Log.i(TAG, "reportTeamMatchEvent");
        Map<String, Object> values = new HashMap<>();
        // Deep-link arrivals share the custom_sdk_social event name and are told apart by
        // teammatch=1, an integer rather than the string values used for shares.
        values.put(KEY_TEAMMATCH, 1);
        AppsFlyerLib.getInstance().trackEvent(context, EVENT_SOCIAL, values);
    }

}
