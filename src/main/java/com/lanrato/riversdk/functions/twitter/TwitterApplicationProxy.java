/*
 * Initializes Twitter Kit with the app's consumer key and secret, a verbose logger and the given
 * debug flag. When either credential is empty, init does nothing, so Twitter stays uninitialized
 * and TwitterApi cannot be used.
 */
package com.lanrato.riversdk.functions.twitter;

import android.content.Context;
import android.util.Log;

import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;

public class TwitterApplicationProxy {
    // 代理初始化方法，初始化方法参数必须前后保证一致
    public static void init(Context context, String consumerKey, String consumerSecret, boolean logDebugMode) {
        //保证Application的初始化是可持续性的。
        if (StringVerifyUtil.isNotEmpty(consumerKey) && StringVerifyUtil.isNotEmpty(consumerSecret)) {
            // The application context is used so the configuration does not keep the passed-in
            // context alive.
            TwitterConfig.Builder builder = new TwitterConfig.Builder(context.getApplicationContext());
            // Create Twitter logger
            DefaultLogger logger = new DefaultLogger(Log.VERBOSE);
            TwitterAuthConfig AuthConfig = new TwitterAuthConfig(consumerKey, consumerSecret);
            builder.logger(logger).twitterAuthConfig(AuthConfig).debug(logDebugMode);
            Twitter.initialize(builder.build());
        }
    }
}
