package com.lanrato.riversdk.global.webview.presenter;

import android.app.Activity;
import android.content.Intent;

import com.lanrato.riversdk.core.presenter.IActivityPresenter;
import com.lanrato.riversdk.global.login.manager.GlobalLoginManager;

/**
 * Controller of the global web view screen. The page can bind or switch to a Facebook, Google or
 * Twitter account; their sign-in screens answer to this activity, so its results go to the login
 * manager, which hands them to the platform that waits for them.
 */
public class WVActivityPresenter implements IActivityPresenter {

    @Override
    public void onCreate(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        GlobalLoginManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }
}
