package com.lanrato.riversdk.core.social.listener;

import java.util.Map;

/**
 * Result of a social platform action (social centre, share).
 */
public interface SocialListener<T> {

    void onSuccess(T data);

    void onFailure(int errorCode, String msg);

    void onError(int errorCode, String msg, Map<String, Object> ext);

    void onCancel();
}
