package com.lanrato.riversdk.core.resupply.callback;

/**
 * Outcome of one resupply (re-delivery of a paid purchase): the server's answer on success, the
 * error text on failure, or a cancel.
 */
public interface ResupplyCallback<T> {

    void onResupplySuccess(T data);

    void onResupplyFailure(String msg);

    void onResupplyCancel();
}
