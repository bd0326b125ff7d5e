// Stand-in for the AppsFlyer SDK's AppsFlyerLib: the attribution tracker. Events are logged under
// the tag "AppsFlyer" and kept in a list instead of being sent.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Records each tracked event as "name {key=value, ...}" (keys sorted).
 */
public class AppsFlyerLib {

    private static final String TAG = "AppsFlyer";

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    /**
     * Every tracked event, oldest first.
     */
    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void setDebugLog(boolean debugLog) {
        Log.i(TAG, "setDebugLog " + debugLog);
    }

    public void setLogLevel(AFLogger.LogLevel logLevel) {
        Log.i(TAG, "setLogLevel " + logLevel);
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        String event = eventName + " " + new TreeMap<>(eventValues);
        events.add(event);
        Log.i(TAG, "trackEvent " + event);
    }
}
