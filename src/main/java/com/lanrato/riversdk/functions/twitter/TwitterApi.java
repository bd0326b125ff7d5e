/*
 * Signs a user in to Twitter through Twitter Kit and returns the credentials in a Bundle keyed by
 * the LOGIN_* constants. login first reuses the token of any active session and otherwise starts
 * the interactive authorize flow on a lazily created TwitterAuthClient. That flow finishes only
 * when the host activity forwards its onActivityResult here, so the same client must receive both
 * the authorize and the result calls. Twitter must already be initialized, as
 * TwitterApplicationProxy.init does, before any method here touches TwitterCore.
 */
package com.lanrato.riversdk.functions.twitter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

public class TwitterApi {
    public final static String LOGIN_USERID = "LOGIN_USERID";
    public final static String LOGIN_USERNAME = "LOGIN_USERNAME";
    public final static String LOGIN_TOKEN = "LOGIN_TOKEN";
    public final static String LOGIN_SECRET = "LOGIN_SECRET";
    public final static String TAG = "TwitterApi";

    private static volatile TwitterApi instance;

    /**
     * Single client kept for the life of the instance so onActivityResult reaches the client that
     * started authorize.
     */
    private TwitterAuthClient mAuthClient;

    public static TwitterApi getInstance() {
        if (instance == null) {
            synchronized (TwitterApi.class) {
                if (instance == null) {
                    instance = new TwitterApi();
                }
            }
        }
        return instance;
    }

    private TwitterApi() {
    }

    private TwitterAuthClient getTwitterAuthClient() {
        if (mAuthClient == null) {
            synchronized (TwitterApi.class) {
                if (mAuthClient == null) {
                    mAuthClient = new TwitterAuthClient();
                }
            }
        }
        return mAuthClient;
    }

    public void login(Activity activity, TwitterCallback<Bundle> callback) {
        // 如果session存在则直接取用，否则重新登陆
        TwitterSession activeTwitterSession = TwitterCore.getInstance().getSessionManager().getActiveSession();
        // The cached path puts only LOGIN_TOKEN and LOGIN_SECRET in the Bundle, so callers cannot
        // count on LOGIN_USERID or LOGIN_USERNAME; a session without a token falls through to a
        // fresh authorize.
        if (activeTwitterSession != null) {
            // session存在，直接返回TwitterSession结果
            TwitterAuthToken authToken = activeTwitterSession.getAuthToken();
            if (authToken != null) {
                Bundle result = new Bundle();
                result.putString(LOGIN_TOKEN, authToken.token);
                result.putString(LOGIN_SECRET, authToken.secret);

                callback.onSuccess(result);
                return;
            }
        }
        // session不存在，执行登陆 验证，并获取TwitterSession
        twitterAuth(activity, callback);
    }

    private void twitterAuth(Activity activity, final TwitterCallback<Bundle> callback) {
        // authorize opens the Twitter sign-in screen, and neither callback method runs until
        // onActivityResult below is called with its request code.
        getTwitterAuthClient().authorize(activity, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> twitterSessionResult) {
                TwitterSession session = twitterSessionResult.data;
                Bundle result = new Bundle();
                // The numeric user id is stored as its decimal string, e.g. 12345 becomes "12345".
                result.putString(LOGIN_USERID, String.valueOf(session.getUserId()));
                result.putString(LOGIN_USERNAME, session.getUserName());
                LogHelper.i(TAG, "login userId = " + session.getUserId() + " userName = " + session.getUserName());

                TwitterAuthToken authToken = session.getAuthToken();
                // Logs only whether a token exists, never the token or secret themselves.
                LogHelper.i(TAG, "login authToken = " + (null == authToken ? "null" : "present"));
                if (authToken != null) {
                    result.putString(LOGIN_TOKEN, authToken.token);
                    result.putString(LOGIN_SECRET, authToken.secret);
                }

                callback.onSuccess(result);
            }

            @Override
            public void failure(TwitterException exception) {
                LogHelper.e(TAG, "login failure exception = " + exception.toString());
                // The exception message is passed through, with a fixed text as the fallback when
                // there is no exception object.
                if (exception != null) {
                    callback.onFailed(exception.getMessage());
                } else {
                    callback.onFailed("login failure");
                }
            }
        });
    }

    /**
     * After clearing, the next login call skips the cached path and always runs the interactive
     * authorize flow.
     */
    public void clearActiveSession() {
        TwitterCore.getInstance().getSessionManager().clearActiveSession();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results whose request code is not the auth client's own are ignored, so the host can
        // forward every activity result here.
        if (requestCode == getTwitterAuthClient().getRequestCode()) {
            getTwitterAuthClient().onActivityResult(requestCode, resultCode, data);
        }
    }

    public interface TwitterCallback<T> {

        /**
         * 成功回调
         *
         * @param t
         */
        void onSuccess(T t);

        /**
         * 失败回调
         *
         * @param msg
         */
        void onFailed(String msg);
    }


}
