package com.lanrato.riversdk.core.resupply.model;

import java.util.HashMap;
import java.util.Map;

/**
 * An unfinished delivery kept for resupply: the delivery url, its request params and how many
 * times it has been re-posted. Stored as encrypted JSON in a file named by its md5 tag.
 */
public class ResupplyPurchaseInfo {
    private String url;
    private String fileName;
    private Map<String, String> params;
    private int retryTime;

    public ResupplyPurchaseInfo(String url, String md5, Map<String, String> params) {
        this.url = url;
        this.fileName = md5;
        this.params = new HashMap<>(params);
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    /** The delivery request params; the "retry" entry is updated before each re-post. */
    public Map<String, String> getPurchaseRequestEntity() {
        return params;
    }

    /** Counts one more re-post. */
    public void setRetry() {
        retryTime++;
    }

    public int getRetryTime() {
        return retryTime;
    }
}
