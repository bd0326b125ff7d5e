package com.lanrato.riversdk.net.okhttp.plus.builder;

import com.lanrato.riversdk.net.okhttp.plus.callback.OkCallback;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 请求构建的基类: url, tag (for OkHttpProxy.cancel) and parameters, then enqueue or execute.
 * A null parameter value is sent as "".
 */
public abstract class RequestBuilder<B extends RequestBuilder<B>> {
    protected final OkHttpClient mClient;
    protected String mUrl;
    protected Object mTag;
    protected final Map<String, String> mParams = new LinkedHashMap<String, String>();

    protected RequestBuilder(OkHttpClient client) {
        mClient = client;
    }

    public B url(String url) {
        mUrl = url;
        return self();
    }

    public B tag(Object tag) {
        mTag = tag;
        return self();
    }

    /**
     * Adds the entries to the parameters; null adds none.
     */
    public B setParams(Map<String, String> params) {
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                mParams.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        return self();
    }

    @SuppressWarnings("unchecked")
    protected B self() {
        return (B) this;
    }

    /**
     * Throws IllegalArgumentException for a URL that is not http or https.
     */
    protected abstract Request buildRequest();

    /**
     * 异步请求; a URL that cannot be parsed is reported through the callback's onFailure.
     */
    public void enqueue(OkCallback<?> callback) {
        Call call;
        try {
            call = mClient.newCall(buildRequest());
        } catch (IllegalArgumentException e) {
            callback.onFailure(null, new IOException(e.getMessage(), e));
            return;
        }
        call.enqueue(callback);
    }

    /**
     * 同步请求; the caller closes the response.
     */
    public Response execute() throws IOException {
        try {
            return mClient.newCall(buildRequest()).execute();
        } catch (IllegalArgumentException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
