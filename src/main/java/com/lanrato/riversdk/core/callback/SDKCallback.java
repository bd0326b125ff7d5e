package com.lanrato.riversdk.core.callback;

import java.util.Map;

/**
 * Result callback of the SDK's public calls (init, login, logout, purchase, share, bind...).
 * The code and the map are those the call reports, e.g. 1 with the user data after a login.
 */
public abstract class SDKCallback extends BaseCallback {

    @Override
    public abstract void onResult(int result, Map<String, String> resultExt);
}
