package com.welmelin.fci.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard opens or closes. Android has no event for it, so each layout pass of
 * the activity's root view compares the visible part of the window with the root's height: when
 * more than KEYBOARD_MIN_HEIGHT_DP is covered, the keyboard is up.
 */
public class KeyboardUtils {

    private static final float KEYBOARD_MIN_HEIGHT_DP = 100;

    public interface SoftKeyboardToggleListener {
        void onToggleSoftKeyboard(boolean isVisible);
    }

    /**
     * The listener hears only changes: the first time the keyboard shows, and each time it hides
     * or shows again.
     */
    public static void addKeyboardToggleListener(Activity activity, final SoftKeyboardToggleListener listener) {
        final View rootView = activity.getWindow().getDecorView().getRootView();
        final float minKeyboardHeight = KEYBOARD_MIN_HEIGHT_DP * rootView.getResources().getDisplayMetrics().density;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean mWasVisible = false;

            @Override
            public void onGlobalLayout() {
                Rect visibleFrame = new Rect();
                rootView.getWindowVisibleDisplayFrame(visibleFrame);
                int coveredHeight = rootView.getHeight() - visibleFrame.height();
                boolean isVisible = coveredHeight > minKeyboardHeight;
                if (isVisible != mWasVisible) {
                    mWasVisible = isVisible;
                    listener.onToggleSoftKeyboard(isVisible);
                }
            }
        });
    }
}
