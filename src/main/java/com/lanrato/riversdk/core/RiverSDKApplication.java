/*
 * RiverSDKApplication resolves a BaseApplication proxy in attachBaseContext, before onCreate runs.
 * It does this by reading the PTCODE static of SDKConfig through ReflectUtil and passing that
 * value to RiverSDKTransfer. onCreate then publishes the static instance, registers Activity
 * lifecycle callbacks and forwards onCreate to the proxy when one was found. The callbacks record
 * the resumed Activity for getCurrentActivity and pass each created Activity's intent to
 * IntentRequest.
 */
package com.lanrato.riversdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ReflectUtil;
import com.lanrato.riversdk.core.api.BaseApplication;
import com.lanrato.riversdk.core.controler.IntentRequest;
import com.lanrato.riversdk.core.route.RiverSDKTransfer;

public class RiverSDKApplication  extends Application{

	public static final String TAG = "RiverSDKApplication";

	protected static RiverSDKApplication instance;

	private BaseApplication mApplicationProxy;
	/**
	 * Holds a value only between an Activity's resume and its next pause. getCurrentActivity
	 * therefore returns null while the app is in the background and in the gap between one
	 * Activity pausing and the next resuming.
	 */
	private static Activity mCurrentActivity;

	public static RiverSDKApplication getInstance() {
		return instance;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		mApplicationProxy = RiverSDKTransfer.getRiverSDKApplication(ReflectUtil.reflectGetValue("com.lanrato.riversdk.core.config.SDKConfig", "PTCODE"));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		registerActivityListener();
		if (mApplicationProxy != null) {
			mApplicationProxy.onCreate(this);
		}
	}

	public static Activity getCurrentActivity() {
		return mCurrentActivity;
	}

	private void registerActivityListener() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
				
				@Override
				public void onActivityStopped(Activity activity) {
					
				}
				
				@Override
				public void onActivityStarted(Activity activity) {
					
				}
				
				@Override
				public void onActivitySaveInstanceState(Activity activity,
						Bundle outState) {
					
				}
				
				@Override
				public void onActivityResumed(Activity activity) {
					LogHelper.i(TAG, "onActivityResumed activity="+activity);
					mCurrentActivity = activity;
				}
				
				@Override
				public void onActivityPaused(Activity activity) {
					LogHelper.i(TAG, "onActivityPaused activity="+activity);
					mCurrentActivity = null;
				}
				
				@Override
				public void onActivityDestroyed(Activity activity) {
					if (mCurrentActivity == activity) {
						mCurrentActivity = null;
					}
				}
				
				@Override
				public void onActivityCreated(Activity activity, Bundle bundle) {
					// Activities created again after a configuration change also come through
					// here, so the same intent can be handled more than once.
					IntentRequest.handleInboundIntent(activity, activity.getIntent());
				}
			});
		}

}
}
