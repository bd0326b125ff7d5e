package com.lanrato.riversdk.core.resupply.callback;

/**
 * Resupply callback of the purchase's resupply dialog, which can also end with the player choosing
 * to contact customer service.
 */
public interface OnContactServiceAction<T> extends ResupplyCallback<T> {

    void onContactService();
}
