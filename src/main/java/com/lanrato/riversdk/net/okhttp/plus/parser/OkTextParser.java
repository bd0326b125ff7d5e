package com.lanrato.riversdk.net.okhttp.plus.parser;

import java.io.IOException;

import okhttp3.Response;

/**
 * 返回响应体的文本 (decoded with the charset of its Content-Type, UTF-8 by default).
 */
public class OkTextParser extends OkBaseParser<String> {

    @Override
    protected String parse(Response response) throws IOException {
        return response.body().string();
    }
}
