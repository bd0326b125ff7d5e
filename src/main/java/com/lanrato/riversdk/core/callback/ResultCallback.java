package com.lanrato.riversdk.core.callback;

/**
 * Result of an internal step (a request, a login, a bind...).
 * onSuccess carries the step's data; onFailure is a refusal by the server or the platform
 * (code and message to show); onError is a network or local error.
 */
public interface ResultCallback<T> {

    void onSuccess(int code, T data);

    void onFailure(int code, String msg);

    void onError(int code, String msg);
}
