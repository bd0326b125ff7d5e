// Stand-in for the Twitter kit's Twitter: keeps the configuration given at start-up.
package com.twitter.sdk.android.core;

public class Twitter {
    private static TwitterConfig config;

    public static synchronized void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
        if (config.isDebug()) {
            config.getLogger().d("Twitter", "initialized for " + config.getContext().getPackageName());
        }
    }

    /**
     * @throws IllegalStateException before initialize
     */
    static synchronized TwitterConfig getConfig() {
        if (config == null) {
            throw new IllegalStateException("Must initialize Twitter before using getInstance()");
        }
        return config;
    }
}
