/*
 * Builds a GET request for mUrl with each parameter appended as an encoded query pair, in
 * insertion order.
 */
package com.lanrato.riversdk.net.okhttp.plus.builder;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * GET 请求: the parameters are appended to the URL's query.
 */
public class GetRequestBuilder extends RequestBuilder<GetRequestBuilder> {

    public GetRequestBuilder(OkHttpClient client) {
        super(client);
    }

    @Override
    protected Request buildRequest() {
        // HttpUrl.get throws IllegalArgumentException on an unparsable URL. Parameters follow any
        // existing query, so ".../a?x=1" with p=2 gives "?x=1&p=2".
        HttpUrl.Builder url = HttpUrl.get(mUrl).newBuilder();
        for (Map.Entry<String, String> entry : mParams.entrySet()) {
            url.addQueryParameter(entry.getKey(), entry.getValue());
        }
        return new Request.Builder().url(url.build()).tag(mTag).get().build();
    }
}
