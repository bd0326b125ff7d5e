// Stand-in for the Twitter kit's SessionManager: holds the active session.
package com.twitter.sdk.android.core;

public interface SessionManager<T> {
    /** Null when nobody is signed in. */
    T getActiveSession();

    void setActiveSession(T session);

    void clearActiveSession();
}
