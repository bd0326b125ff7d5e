/*
 * No-op base for SDK callbacks; subclasses override only the show, dismiss or result hooks they
 * need.
 */
package com.lanrato.riversdk.core.callback;

import java.util.Map;

public abstract class BaseCallback {
    public void onViewShow() {
    }

    public void onViewDismiss() {
    }

    public void onResult(int result, Map<String, String> resultExt) {
    }
}
