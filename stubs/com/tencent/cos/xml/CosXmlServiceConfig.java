// Stand-in for the Tencent COS SDK's CosXmlServiceConfig: the app id and region the service uses.
package com.tencent.cos.xml;

/**
 * Made by {@link Builder}.
 */
public class CosXmlServiceConfig {

    /**
     * The SDK's config also holds HTTPS and other connection options, which this stub neither
     * keeps nor uses.
     */
    private final String appid;
    private final String region;
    private final boolean debuggable;

    private CosXmlServiceConfig(Builder builder) {
        appid = builder.appid;
        region = builder.region;
        debuggable = builder.debuggable;
    }

    @Override
    public String toString() {
        return "appid=" + appid + " region=" + region + " debuggable=" + debuggable;
    }

    public static class Builder {

        private String appid;
        private String region;
        private boolean debuggable;

        public Builder setAppidAndRegion(String appid, String region) {
            this.appid = appid;
            this.region = region;
            return this;
        }

        public Builder setDebuggable(boolean debuggable) {
            this.debuggable = debuggable;
            return this;
        }

        public CosXmlServiceConfig builder() {
            return new CosXmlServiceConfig(this);
        }
    }
}
