package com.lanrato.riversdk.net.okhttp.plus;

import com.lanrato.riversdk.net.okhttp.plus.builder.GetRequestBuilder;
import com.lanrato.riversdk.net.okhttp.plus.builder.PostRequestBuilder;
import com.lanrato.riversdk.net.okhttp.plus.builder.UploadRequestBuilder;
import com.lanrato.riversdk.net.okhttp.plus.listener.DownloadListener;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * OkHttp 请求入口。All instances share one client (one connection pool and dispatcher), so
 * cancel reaches requests started from any instance. TLS uses the platform's default trust.
 */
public class OkHttpProxy {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public GetRequestBuilder get() {
        return new GetRequestBuilder(CLIENT);
    }

    public PostRequestBuilder post() {
        return new PostRequestBuilder(CLIENT);
    }

    public UploadRequestBuilder upload() {
        return new UploadRequestBuilder(CLIENT);
    }

    /**
     * 下载文件 to the listener's directory and name; the request is tagged with its URL. Returns
     * null when the URL cannot be parsed, which the listener hears as a failure.
     */
    public Call download(String url, DownloadListener listener) {
        Request request;
        try {
            request = new Request.Builder().url(url).tag(url).build();
        } catch (IllegalArgumentException e) {
            listener.onFailure(null, new IOException(e.getMessage(), e));
            return null;
        }
        Call call = CLIENT.newCall(request);
        call.enqueue(listener);
        return call;
    }

    /**
     * 取消 every queued or running request whose tag equals this one; each reports a failure.
     */
    public void cancel(Object tag) {
        for (Call call : CLIENT.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : CLIENT.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
