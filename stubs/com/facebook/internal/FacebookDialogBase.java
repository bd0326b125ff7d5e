// Stand-in for the Facebook SDK's FacebookDialogBase: a dialog with no screen of its own; show()
// answers the content and delivers the outcome to the registered callback on the main thread.
package com.facebook.internal;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

public abstract class FacebookDialogBase<CONTENT, RESULT> {
    private final Activity activity;
    private FacebookCallback<RESULT> callback;

    protected FacebookDialogBase(Activity activity) {
        this.activity = activity;
    }

    /**
     * No screen is started, so no result comes back through the callback manager; the outcome
     * goes to the callback directly.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<RESULT> callback) {
        this.callback = callback;
    }

    public void show(final CONTENT content) {
        final FacebookCallback<RESULT> target = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                RESULT result;
                try {
                    result = answer(activity, content);
                } catch (FacebookException e) {
                    if (target != null) {
                        target.onError(e);
                    }
                    return;
                }
                if (target != null) {
                    target.onSuccess(result);
                }
            }
        });
    }

    /**
     * @throws FacebookException when the content cannot be shared
     */
    protected abstract RESULT answer(Activity activity, CONTENT content);
}
