// Stand-in for the Twitter kit's TwitterAuthConfig: the app's consumer key and secret (the
// stand-in authorization needs only the key).
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
    /** The request code the authorization screen is started with. */
    public static final int DEFAULT_AUTH_REQUEST_CODE = 140;

    private final String consumerKey;
    private final String consumerSecret;

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }

    public String getConsumerKey() {
        return consumerKey;
    }

    public int getRequestCode() {
        return DEFAULT_AUTH_REQUEST_CODE;
    }
}
