package com.lanrato.riversdk.net.okhttp.plus.parser;

import java.io.IOException;

import okhttp3.Response;

/**
 * 把网络返回的 Response 解析为指定类型。Subclasses implement parse; the callbacks call
 * parseResponse on the network thread, before the result is handed to the main thread.
 */
public abstract class OkBaseParser<T> {

    public T parseResponse(Response response) throws IOException {
        return parse(response);
    }

    protected abstract T parse(Response response) throws IOException;
}
