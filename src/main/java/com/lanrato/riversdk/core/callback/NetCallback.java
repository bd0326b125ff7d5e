package com.lanrato.riversdk.core.callback;

/**
 * Answer of a request made through DoRequestUtil: the parsed body (or the downloaded file), or
 * the error message of a failed request.
 */
public interface NetCallback<T> {

    void callbackSuccess(T result);

    void callbackError(String errorMsg);
}
