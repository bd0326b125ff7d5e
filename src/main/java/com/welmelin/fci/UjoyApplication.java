/*
 * Application subclass that turns on multidex support before the RiverSDK parent application gets
 * its context.
 */
package com.welmelin.fci;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.lanrato.riversdk.core.RiverSDKApplication;

public class UjoyApplication extends RiverSDKApplication {

    @Override
    protected void attachBaseContext(Context base) {
        // Runs first so that classes in secondary dex files can be loaded while the parent sets
        // itself up.
        MultiDex.install(base);
        super.attachBaseContext(base);
    }
}
