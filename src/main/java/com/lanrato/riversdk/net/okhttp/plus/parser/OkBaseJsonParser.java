package com.lanrato.riversdk.net.okhttp.plus.parser;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * JSON 解析的基类: mType is the type argument given where the parser is created as an anonymous
 * subclass, e.g. new OkJsonParser&lt;User&gt;() {}. Without one, mType is Object.
 */
public abstract class OkBaseJsonParser<T> extends OkBaseParser<T> {
    protected Type mType;

    public OkBaseJsonParser() {
        Type superclass = getClass().getGenericSuperclass();
        if (superclass instanceof ParameterizedType) {
            mType = TypeToken.get(((ParameterizedType) superclass).getActualTypeArguments()[0]).getType();
        } else {
            mType = Object.class;
        }
    }
}
