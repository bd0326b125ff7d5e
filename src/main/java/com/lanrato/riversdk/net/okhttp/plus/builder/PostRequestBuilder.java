/*
 * Builds a POST whose body is a url-encoded form of the parameters, in insertion order; with no
 * parameters the form is empty.
 */
package com.lanrato.riversdk.net.okhttp.plus.builder;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * POST 请求: the parameters are sent as a form (application/x-www-form-urlencoded).
 */
public class PostRequestBuilder extends RequestBuilder<PostRequestBuilder> {

    public PostRequestBuilder(OkHttpClient client) {
        super(client);
    }

    @Override
    protected Request buildRequest() {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : mParams.entrySet()) {
            form.add(entry.getKey(), entry.getValue());
        }
        // url(String) throws IllegalArgumentException on an unparsable URL, and RequestBuilder
        // turns that into an IOException.
        return new Request.Builder().url(mUrl).tag(mTag).post(form.build()).build();
    }
}
