/*
 * Base class for the per-platform handlers that RiverSocialHandler builds by reflection, so a
 * subclass needs a no-argument constructor. Each method has a default, so a subclass overrides
 * only what its platform supports: share and showSocialCenter just log a warning with the platform
 * name, and the result and dispose hooks do nothing.
 */
package com.lanrato.riversdk.core.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.social.listener.SocialListener;
import com.lanrato.riversdk.core.social.model.SocialPlatformInfo;

/**
 * 详细说明：社交接口平台基类,扩展的新平台请继承此类，并重写其中的方法
 */
public abstract class SocialHandler {
    private static final String TAG = "SocialHandler";

    /**
     * False unless overridden; share itself does not check this flag.
     */
    public boolean isSupportShare() {
        return false;
    }

    public void share(Activity activity, SocialPlatformInfo.PlatformConfig platformConfig, SocialListener<Bundle> listener) {
        // platformConfig must be non-null, since its name is read for the log line.
        LogHelper.w(TAG, "the platform[" + platformConfig.getName() + "] not support share!!");
    }

    public void showSocialCenter(Activity activity, SocialPlatformInfo.PlatformConfig platformConfig, SocialListener<Bundle> listener) {
        LogHelper.w(TAG, "the platform[" + platformConfig.getName() + "] not support showSocialCenter!!");
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void dispose(Context context) {
    }
}
