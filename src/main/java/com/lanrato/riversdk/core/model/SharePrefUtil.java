/*
 * Typed string, boolean and int values kept in a preference store under string keys; each call
 * takes a Context, each getter takes the caller's default, and setBundle takes a whole Bundle at
 * once.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;
import android.os.Bundle;

/**
 * Key-value access to a DAO's preference store (LoginDao, PurchaseDao, FirebaseDao).
 */
public interface SharePrefUtil {

    void setBundle(Context ctx, Bundle bundle);

    String getString(Context ctx, String key, String defaultValue);

    void setString(Context ctx, String key, String value);

    boolean getBool(Context ctx, String key, boolean defaultValue);

    void setBool(Context ctx, String key, boolean value);

    int getInt(Context ctx, String key, int defaultValue);

    void setInt(Context ctx, String key, int value);
}
