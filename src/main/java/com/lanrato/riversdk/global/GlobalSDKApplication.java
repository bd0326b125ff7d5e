/*
 * Adds Twitter setup to the base application startup. It reads the consumer key and secret from
 * string resources named after the Twitter Kit keys and a debug flag from manifest meta-data, then
 * hands all three to TwitterApplicationProxy.
 */
package com.lanrato.riversdk.global;

import android.content.Context;

import com.lanrato.riversdk.common.utils.ManifestUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.api.BaseApplication;
import com.lanrato.riversdk.functions.twitter.TwitterApplicationProxy;

public class GlobalSDKApplication extends BaseApplication {
    public static final String TAG = "GlobalSDKApplication";

    @Override
    public void onCreate(Context context) {
        super.onCreate(context);
        // Runs after the base onCreate so the base setup is finished before Twitter is
        // initialized.
        initTwitter(context);
    }

    private void initTwitter(Context context) {
        int twitterKeyId = ResourceUtils.getStringId(context,"com.twitter.sdk.android.CONSUMER_KEY");
        String twitterKeyStr = context.getString(twitterKeyId);
        int twitterSecretId = ResourceUtils.getStringId(context,"com.twitter.sdk.android.CONSUMER_SECRET");
        String twitterSecretStr = context.getString(twitterSecretId);
        // Missing meta-data leaves debug off; a present value is cast to boolean, so it has to be
        // declared as a boolean in the manifest.
        Object debugModeValue = ManifestUtil.getMetaData(context, "RiverSDK.DebugMode");
        boolean logDebugMode = false;
        if (debugModeValue != null) {
            logDebugMode = (boolean) debugModeValue;
        }
        TwitterApplicationProxy.init(context, twitterKeyStr, twitterSecretStr, logDebugMode);
    }
}
