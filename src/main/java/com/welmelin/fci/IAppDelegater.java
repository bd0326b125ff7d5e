package com.welmelin.fci;

import android.content.Context;
import android.content.Intent;

/**
 * Delegate of MainActivity, loaded by class name (package + ".AppDelegater"). MainActivity forwards
 * its lifecycle, new intents, activity results and back presses to it.
 */
public abstract class IAppDelegater {

    /**
     * Called once from MainActivity.onCreate with the activity.
     */
    public abstract void onCreate(Context context);

    public abstract void onRestart();

    public abstract void onStart();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onStop();

    public abstract void onDestroy();

    public abstract void onNewIntent(Intent intent);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * @return true when the delegate consumed the back press; MainActivity then skips the default.
     */
    public abstract boolean onBackPressed();
}
