// Stand-in for the Twitter kit's TwitterAuthClient: starts the stand-in authorization screen for
// a result; onActivityResult makes the returned user the active session and answers the callback.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    private final TwitterCore twitterCore;
    private final TwitterAuthConfig authConfig;
    private Callback<TwitterSession> pendingCallback;

    /**
     * @throws IllegalStateException when Twitter.initialize has not run
     */
    public TwitterAuthClient() {
        this.twitterCore = TwitterCore.getInstance();
        this.authConfig = twitterCore.getAuthConfig();
    }

    /**
     * The kit rejects a null activity or callback with IllegalArgumentException and skips a
     * finishing activity, but this stub checks for neither.
     */
    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        synchronized (this) {
            if (pendingCallback != null) {
                callback.failure(new TwitterException("Authorize already in progress"));
                return;
            }
            pendingCallback = callback;
        }
        Intent intent = new Intent(activity, TwitterLoginStandInActivity.class);
        intent.putExtra(TwitterLoginStandInActivity.EXTRA_CONSUMER_KEY, authConfig.getConsumerKey());
        activity.startActivityForResult(intent, getRequestCode());
    }

    public int getRequestCode() {
        return authConfig.getRequestCode();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback<TwitterSession> callback;
        synchronized (this) {
            if (requestCode != getRequestCode() || pendingCallback == null) {
                return;
            }
            callback = pendingCallback;
            pendingCallback = null;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            // The kit fails with TwitterAuthException, a TwitterException subclass, while this
            // stub passes a plain TwitterException here and above.
            callback.failure(new TwitterException("Authorization failed, request was canceled."));
            return;
        }
        TwitterSession session = new TwitterSession(
                new TwitterAuthToken(data.getStringExtra(TwitterLoginStandInActivity.EXTRA_TOKEN),
                        data.getStringExtra(TwitterLoginStandInActivity.EXTRA_SECRET)),
                data.getLongExtra(TwitterLoginStandInActivity.EXTRA_USER_ID, 0),
                data.getStringExtra(TwitterLoginStandInActivity.EXTRA_SCREEN_NAME));
        twitterCore.getSessionManager().setActiveSession(session);
        callback.success(new Result<>(session));
    }
}
