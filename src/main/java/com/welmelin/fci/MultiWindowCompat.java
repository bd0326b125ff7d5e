/*
 * Keeps the Unity player running or paused in step with screen and system-dialog events, mainly
 * while the app shares the screen in multi-window mode. onCreate activates the helper by setting
 * currentActivity, but only on API 24+ and outside two excluded models; otherwise every method
 * returns early. onResume and onPause track isForeground, and the broadcast receiver records the
 * last dialog-close reason in lastReason. Both values decide when to call forceResumeUnity or
 * forcePauseUnity on MainActivity.
 */
package com.welmelin.fci;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;

@TargetApi(24)
public class MultiWindowCompat {
    private static final String REASON_EXTRA_RECENTAPPS = "recentapps";
    private static final String REASON_EXTRA_HOME = "homekey";
    private static final String REASON_EXTRA_ASSIST = "assist";

    private BroadcastReceiver screenReceiver;
    private IntentFilter screenStateFilter;
    private MainActivity currentActivity;

    private String lastReason = "";

    private boolean isForeground = false;

    @TargetApi(20)
    private boolean isInteractive() {
        // Returns false below API 20, or before onCreate has activated the helper.
        if (Build.VERSION.SDK_INT >= 20 && null != currentActivity) {
            PowerManager pm = (PowerManager) currentActivity.getSystemService(Context.POWER_SERVICE);
            return pm.isInteractive();
        }
        return false;
    }

    @TargetApi(24)
    public void onCreate(MainActivity mainActivity) {
        if (Build.VERSION.SDK_INT < 24)
            return;

        String model = Build.MODEL.toLowerCase();
        // These two models are excluded, so currentActivity stays null and the helper does nothing
        // on them.
        if ("redmi note 4x".equals(model) || "redmi note 4".equals(model)) {
            return;
        }

        currentActivity = mainActivity;

        // The null checks make repeated onCreate calls register the receiver only once; onDestroy
        // resets both fields, so a later onCreate registers it again.
        if (null == screenReceiver) {
            screenReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    if (Build.VERSION.SDK_INT < 24 || null == currentActivity || currentActivity.isFinishing())
                        return;

                    String action = intent.getAction();
                    if (TextUtils.isEmpty(action))
                        return;

                    switch (action) {
                        case Intent.ACTION_SCREEN_ON:
                            if (isForeground && isInteractive()) {
                                currentActivity.forceResumeUnity();
                            }
                            break;
                        case Intent.ACTION_CLOSE_SYSTEM_DIALOGS:
                            String reason = intent.getStringExtra("reason");
                            if (TextUtils.isEmpty(reason))
                                return;

                            switch (reason) {
                                case REASON_EXTRA_RECENTAPPS:
                                    if (isInteractive() && currentActivity.isInMultiWindowMode()) {
                                        currentActivity.forceResumeUnity();
                                    }
                                break;
                                case REASON_EXTRA_HOME:
                                    // The home key pauses Unity unless the app is in front and the
                                    // previous reason was recentapps; for example, opening recents
                                    // and then pressing home while in the foreground leaves the
                                    // player running.
                                    if (!isForeground || !REASON_EXTRA_RECENTAPPS.equals(lastReason)) {
                                        currentActivity.forcePauseUnity();
                                    }
                                    break;
                                case REASON_EXTRA_ASSIST:
                                    currentActivity.forcePauseUnity();
                                    break;
                            }

                            // Reached for any non-empty reason, including unlisted ones; an empty
                            // reason returns early and keeps the previous value.
                            lastReason = reason;
                            break;
                        case Intent.ACTION_SCREEN_OFF:
                            currentActivity.forcePauseUnity();
                            break;
                    }
                }
            };
        }

        if (null == screenStateFilter) {
            screenStateFilter = new IntentFilter();
            screenStateFilter.addAction(Intent.ACTION_SCREEN_ON);
            screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
            screenStateFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            currentActivity.registerReceiver(screenReceiver, screenStateFilter);
        }
    }

    @TargetApi(24)
    public void onPause() {
        if (Build.VERSION.SDK_INT < 24 || null == currentActivity) {
            return;
        }

        // In multi-window mode the activity can be paused while still visible. Unless the pause
        // followed a home key, Unity is resumed again after MainActivity has already run the base
        // pause.
        if (!REASON_EXTRA_HOME.equals(lastReason) &&
                Build.VERSION.SDK_INT >= 24 &&
                isForeground &&
                isInteractive() &&
                currentActivity.isInMultiWindowMode()) {
            currentActivity.forceResumeUnity();
        }

        // Reset on every pause so that a home or recents reason never carries past the current
        // foreground period.
        lastReason = "";
        isForeground = false;
    }

    @TargetApi(24)
    public void onResume() {
        if (Build.VERSION.SDK_INT < 24 || null == currentActivity) {
            return;
        }
        isForeground = true;
    }

    @TargetApi(24)
    public void onStart() {
        if (Build.VERSION.SDK_INT < 24 || null == currentActivity) {
            return;
        }

        // onPause clears isForeground, so this resumes only when onStart arrives without a pause
        // since the last onResume.
        if (isForeground) {
            currentActivity.forceResumeUnity();
        }
    }

    @TargetApi(24)
    public void onStop() {
        if (Build.VERSION.SDK_INT < 24 || null == currentActivity) {
            return;
        }

        currentActivity.forcePauseUnity();
        // Pauses the player and also reports that focus was lost.
        currentActivity.onWindowFocusChanged(false);
    }

    @TargetApi(24)
    public void onDestroy() {
        if (Build.VERSION.SDK_INT < 24 || null == currentActivity) {
            return;
        }
        if (null != screenReceiver) {
            // currentActivity is kept, so lifecycle calls made after destroy still pass the
            // guards.
            currentActivity.unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
        screenStateFilter = null;
    }
}
