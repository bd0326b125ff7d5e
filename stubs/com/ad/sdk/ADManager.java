// Stand-in for the ad SDK's ADManager: it takes the config and the activity lifecycle, logs them
// under the tag "ADManager" and keeps them in a list, and hands out the AppsFlyer id.
package com.ad.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ad.sdk.config.ADConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Singleton made by {@link #init}; getInstance returns null before that.
 */
public class ADManager {

    private static final String TAG = "ADManager";

    private static ADManager instance;

    private final ADConfig config;

    /**
     * Every call received, e.g. "init ..." or "onResume MainActivity", oldest first.
     */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private ADManager(ADConfig config) {
        this.config = config;
    }

    public static synchronized void init(ADConfig config) {
        instance = new ADManager(config);
        instance.record("init " + config);
    }

    public static ADManager getInstance() {
        return instance;
    }

    /**
     * The AppsFlyer id of this install, made once and kept in the app's preferences; null when
     * AppsFlyer is not configured.
     */
    public String getAppsFlyerUniqueId(Context context) {
        if (!config.isAppsFlyerEnabled()) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences("ad_sdk", Context.MODE_PRIVATE);
        String id = prefs.getString("appsflyer_id", null);
        if (id == null) {
            id = System.currentTimeMillis() + "-" + (new Random().nextLong() & Long.MAX_VALUE);
            prefs.edit().putString("appsflyer_id", id).apply();
        }
        return id;
    }

    public void onCreate(Activity activity) {
        record("onCreate " + activity.getClass().getSimpleName());
    }

    public void onStart(Activity activity) {
        record("onStart " + activity.getClass().getSimpleName());
    }

    public void onResume(Activity activity) {
        record("onResume " + activity.getClass().getSimpleName());
    }

    public void onPause(Activity activity) {
        record("onPause " + activity.getClass().getSimpleName());
    }

    public void onStop(Activity activity) {
        record("onStop " + activity.getClass().getSimpleName());
    }

    public void onDestroy(Activity activity) {
        record("onDestroy " + activity.getClass().getSimpleName());
    }

    private void record(String call) {
        calls.add(call);
        Log.i(TAG, call);
    }
}
