// Stand-in for the Tencent Cloud SDK's LogServer: a log collector that follows the activity
// lifecycle. Here it logs each activity it sees resumed and paused.
package com.tencent.qcloud.logutils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

public class LogServer implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "QCloudLogServer";

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.v(TAG, "resumed " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.v(TAG, "paused " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
