// Stand-in for the Twitter kit's TwitterException: a failed authorization.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
    public TwitterException(String message) {
        super(message);
    }
}
