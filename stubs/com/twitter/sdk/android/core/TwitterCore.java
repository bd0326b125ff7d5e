// Stand-in for the Twitter kit's TwitterCore: the session manager, whose active session is kept
// in SharedPreferences so it survives a restart.
package com.twitter.sdk.android.core;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class TwitterCore {
    private static TwitterCore instance;

    private final SessionManager<TwitterSession> sessionManager;

    private TwitterCore(Context context) {
        this.sessionManager = new StoredSessionManager(
                context.getSharedPreferences("com.twitter.sdk.android.core.sessions", Context.MODE_PRIVATE));
    }

    /**
     * @throws IllegalStateException when Twitter.initialize has not run
     */
    public static synchronized TwitterCore getInstance() {
        if (instance == null) {
            instance = new TwitterCore(Twitter.getConfig().getContext());
        }
        return instance;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }

    public TwitterAuthConfig getAuthConfig() {
        return Twitter.getConfig().getTwitterAuthConfig();
    }

    private static final class StoredSessionManager implements SessionManager<TwitterSession> {
        private static final String KEY = "active_twittersession";

        private final SharedPreferences prefs;

        StoredSessionManager(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        @Override
        public synchronized TwitterSession getActiveSession() {
            // Each call parses the stored JSON into a new session object, whereas the kit returns
            // the active session it holds in memory.
            String stored = prefs.getString(KEY, null);
            if (stored == null) {
                return null;
            }
            try {
                JSONObject json = new JSONObject(stored);
                return new TwitterSession(new TwitterAuthToken(json.getString("token"), json.getString("secret")),
                        json.getLong("user_id"), json.getString("user_name"));
            } catch (JSONException e) {
                return null;
            }
        }

        @Override
        public synchronized void setActiveSession(TwitterSession session) {
            // A null session fails below with NullPointerException, whereas the kit's session
            // manager throws IllegalArgumentException.
            try {
                JSONObject json = new JSONObject()
                        .put("token", session.getAuthToken().token)
                        .put("secret", session.getAuthToken().secret)
                        .put("user_id", session.getUserId())
                        .put("user_name", session.getUserName());
                prefs.edit().putString(KEY, json.toString()).apply();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public synchronized void clearActiveSession() {
            prefs.edit().remove(KEY).apply();
        }
    }
}
