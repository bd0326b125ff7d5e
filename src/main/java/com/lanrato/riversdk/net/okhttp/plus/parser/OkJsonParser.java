/*
 * Reads the whole response body as one string and deserializes it with Gson into mType.
 */
package com.lanrato.riversdk.net.okhttp.plus.parser;

import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.lang.reflect.Modifier;

import okhttp3.Response;

/**
 * 支持将 String 转换为指定类型
 */
public class OkJsonParser<T> extends OkBaseJsonParser<T> {
    protected Gson mGson;

    public OkJsonParser() {
        // Default Gson already skips transient and static fields, so from API 23 the builder
        // additionally skips final fields.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mGson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC).create();
        } else {
            mGson = new Gson();
        }
    }

    @Override
    public T parse(Response response) throws IOException {
        String json = response.body().string();
        return mGson.fromJson(json, mType);
    }
}
