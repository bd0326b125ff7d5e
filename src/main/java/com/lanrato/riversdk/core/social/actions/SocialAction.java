package com.lanrato.riversdk.core.social.actions;

import android.app.Activity;

import com.lanrato.riversdk.core.social.RiverSocialHandler;
import com.lanrato.riversdk.core.social.model.SocialPlatformInfo;

/**
 * A social request for one platform, e.g.
 * {@code new SocialAction().setPlatform(Platform.NAVER).showSocialCenter(activity)}.
 * RiverSocialHandler keeps the last one to route activity results and dispose to its platform.
 */
public class SocialAction {

    private SocialPlatformInfo.Platform platform;

    public SocialAction setPlatform(SocialPlatformInfo.Platform platform) {
        this.platform = platform;
        return this;
    }

    public SocialPlatformInfo.Platform getPlatform() {
        return platform;
    }

    /**
     * Opens the platform's social centre; nothing opens when the platform's handler is not
     * packaged.
     */
    public void showSocialCenter(Activity activity) {
        RiverSocialHandler.getInstance().showSocialCenter(activity, this);
    }
}
