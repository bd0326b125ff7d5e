/*
 * Abstract base for purchase screens that forwards every activity lifecycle callback, activity
 * result and back press to the presenter field. Subclasses must assign presenter; until they do,
 * each forwarded call and purchase() do nothing. purchase() passes the view's bundle and the
 * callback registered under PURCHASE to the presenter to start the flow. showAnim makes a pay icon
 * pulse.
 */
package com.lanrato.riversdk.core.purchase.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.purchase.presenter.BasePurchasePresenter;
import com.lanrato.riversdk.core.view.IView;

public abstract class PurchaseView extends IView {
    protected BasePurchasePresenter presenter;
    public static final String TAG = "PurchaseView";
    public static final String PURCHASEINFO = "PURCHASEINFO";
    public static final String API_KEY = "API_KEY";

    public PurchaseView(Activity pContext, Bundle pBundle) {
        super(pContext, pBundle);
    }

    /**
     * INVISIBLE hides the view but keeps its layout space, unlike GONE.
     */
    public void hide() {
        setVisibility(View.INVISIBLE);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Activity pContext) {
        if (presenter != null) {
            presenter.onCreate(pContext);
        }
    }

    @Override
    public void onStart(Activity pContext) {
        if (presenter != null) {
            presenter.onStart(pContext);
        }
    }

    @Override
    public void onResume(Activity pContext) {
        if (presenter != null) {
            presenter.onResume(pContext);
        }
    }

    @Override
    public void onPause(Activity pContext) {
        if (presenter != null) {
            presenter.onPause(pContext);
        }
    }

    @Override
    public void onStop(Activity pContext) {
        if (presenter != null) {
            presenter.onStop(pContext);
        }
    }

    @Override
    public void onDestroy(Activity pContext) {
        if (presenter != null) {
            presenter.onDestroy(pContext);
        }
    }

    @Override
    public void onRestart(Activity pContext) {
        if (presenter != null) {
            presenter.onRestart(pContext);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (presenter != null) {
            presenter.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (presenter != null) {
            presenter.onBackPressed();
        }
    }

    /**
     * Fades the icon's alpha from 1 to 0 and back forever. REVERSE with INFINITE repeat gives one
     * 800 ms fade-out followed by one 800 ms fade-in per cycle, because the set's duration is
     * applied to the child animator. Nothing here stops the animation.
     */
    protected void showAnim(ImageView ivPay) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator anim = ObjectAnimator.ofFloat(ivPay, "alpha", 1.0f, 0.0f);

        anim.setRepeatMode(ValueAnimator.REVERSE);
        anim.setRepeatCount(ValueAnimator.INFINITE);

        animatorSet.play(anim);
        animatorSet.setDuration(800);
        animatorSet.start();
    }

    protected void purchase(Activity context) {
        if (presenter != null) {
            // The cast requires the callback registered under PURCHASE to be an SDKCallback; any
            // other type throws ClassCastException.
            SDKCallback callback = (SDKCallback) SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE);
            presenter.startPurchase(context, mBundle, callback);
        }
    }
}
