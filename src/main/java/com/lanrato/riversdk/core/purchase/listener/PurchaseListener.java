package com.lanrato.riversdk.core.purchase.listener;

import java.util.Map;

/**
 * Outcome of one purchase step (store call or server call).
 * onSuccess carries the step's data; onFailure is a refusal by the store or the server;
 * onError is a network or local error, with extra data; onCancel is a cancel by the player.
 */
public interface PurchaseListener<T> {

    void onSuccess(T data);

    void onFailure(int errorCode, String msg);

    void onCancel();

    void onError(int errorCode, String msg, Map<String, Object> extras);
}
