// Stand-in for the Facebook SDK's AccessToken: the token of the signed-in stand-in account. The
// current token is kept in memory and in SharedPreferences, so it survives a restart.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * No argument is checked here, whereas the SDK rejects a null or empty token, application id or
 * user id. A null expiry also stays null and counts as never expired, where the SDK puts in a
 * far-future default date.
 */
public final class AccessToken {
    private static final String PREFS = "com.facebook.AccessTokenManager.SharedPreferences";
    private static final String KEY_TOKEN = "current_token";

    private static AccessToken currentAccessToken;

    private final String token;
    private final String applicationId;
    private final String userId;
    private final Set<String> permissions;
    private final Set<String> declinedPermissions;
    private final AccessTokenSource source;
    private final Date expires;
    private final Date lastRefresh;
    private final Date dataAccessExpirationTime;

    public AccessToken(String accessToken, String applicationId, String userId,
                       Collection<String> permissions, Collection<String> declinedPermissions,
                       AccessTokenSource accessTokenSource, Date expirationTime, Date lastRefreshTime,
                       Date dataAccessExpirationTime) {
        this.token = accessToken;
        this.applicationId = applicationId;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(permissions == null
                ? new HashSet<String>() : new HashSet<>(permissions));
        this.declinedPermissions = Collections.unmodifiableSet(declinedPermissions == null
                ? new HashSet<String>() : new HashSet<>(declinedPermissions));
        this.source = accessTokenSource;
        this.expires = expirationTime;
        this.lastRefresh = lastRefreshTime == null ? new Date() : lastRefreshTime;
        this.dataAccessExpirationTime = dataAccessExpirationTime;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /**
     * Replaces the current token (null signs out) and stores it when the SDK is initialized.
     */
    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
        Context context = FacebookSdk.getApplicationContext();
        // Before sdkInitialize the token is kept only in memory, where the SDK throws if it has
        // not been initialized.
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs(context).edit();
        if (accessToken == null) {
            editor.remove(KEY_TOKEN);
        } else {
            editor.putString(KEY_TOKEN, accessToken.toJson().toString());
        }
        editor.apply();
    }

    static synchronized void loadCurrentAccessToken(Context context) {
        String stored = prefs(context).getString(KEY_TOKEN, null);
        if (stored == null) {
            return;
        }
        try {
            currentAccessToken = fromJson(new JSONObject(stored));
        } catch (JSONException e) {
            prefs(context).edit().remove(KEY_TOKEN).apply();
        }
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public Set<String> getDeclinedPermissions() {
        return declinedPermissions;
    }

    public AccessTokenSource getSource() {
        return source;
    }

    public Date getExpires() {
        return expires;
    }

    public Date getLastRefresh() {
        return lastRefresh;
    }

    public Date getDataAccessExpirationTime() {
        return dataAccessExpirationTime;
    }

    public boolean isExpired() {
        return expires != null && new Date().after(expires);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("token", token);
            json.put("application_id", applicationId);
            json.put("user_id", userId);
            json.put("permissions", new JSONArray(permissions));
            json.put("declined_permissions", new JSONArray(declinedPermissions));
            json.put("source", source == null ? null : source.name());
            json.put("expires_at", expires == null ? 0 : expires.getTime());
            json.put("last_refresh", lastRefresh.getTime());
            json.put("data_access_expiration_time",
                    dataAccessExpirationTime == null ? 0 : dataAccessExpirationTime.getTime());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    private static AccessToken fromJson(JSONObject json) throws JSONException {
        String source = json.optString("source", null);
        long expires = json.getLong("expires_at");
        long dataAccess = json.getLong("data_access_expiration_time");
        return new AccessToken(json.getString("token"), json.optString("application_id", null),
                json.getString("user_id"), toSet(json.getJSONArray("permissions")),
                toSet(json.getJSONArray("declined_permissions")),
                source == null ? null : AccessTokenSource.valueOf(source),
                expires == 0 ? null : new Date(expires), new Date(json.getLong("last_refresh")),
                dataAccess == 0 ? null : new Date(dataAccess));
    }

    private static Set<String> toSet(JSONArray array) throws JSONException {
        Set<String> set = new HashSet<>();
        for (int i = 0; i < array.length(); i++) {
            set.add(array.getString(i));
        }
        return set;
    }
}
