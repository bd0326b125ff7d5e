package com.lanrato.riversdk.core.api;

import android.content.Context;

/**
 * Application part of a channel (e.g. GlobalSDKApplication). RiverSDKApplication creates it by the
 * channel name (PTCODE) and calls onCreate from its own onCreate with the application, before any
 * activity starts; a channel overrides it to set up what must exist that early.
 */
public abstract class BaseApplication {

    public void onCreate(Context context) {
    }
}
