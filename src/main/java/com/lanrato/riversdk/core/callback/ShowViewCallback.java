package com.lanrato.riversdk.core.callback;

/**
 * Callback for the SDK's screens (user centre, FAQ, notice): onViewShow when the screen opens,
 * onViewDismiss when it closes. Subclasses override only the events they need.
 */
public abstract class ShowViewCallback extends BaseCallback {
}
