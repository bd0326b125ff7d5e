// Stand-in for the Twitter kit's Result: the value a Callback succeeds with.
package com.twitter.sdk.android.core;

public class Result<T> {
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
