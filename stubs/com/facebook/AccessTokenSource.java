// Stand-in for the Facebook SDK's AccessTokenSource: how a token was obtained.
package com.facebook;

public enum AccessTokenSource {
    /** Login through the (stand-in) Facebook app, with fallback. */
    FACEBOOK_APPLICATION_WEB,
    /** Login in a web view only. */
    WEB_VIEW
}
