/*
 * Top-of-screen message bar built as a dialog. show slides the bar down from above and, unless it
 * is indeterminate, a background task waits mTimer milliseconds and then posts dismiss to the main
 * thread. dismiss slides the bar back up, closing the underlying dialog and calling the
 * OnHideListener only when that animation ends. Touches on the dialog are forwarded to the
 * Activity, and the back key is ignored.
 */
package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.executors.SDKExecutorService;

public class SnackBar extends BaseDialog {

    private float mTextSize = 14;
    /**
     * Text size and background are applied when onCreate finds the views, and by their setters
     * after that.
     */
    private int mBackgroundSnackBar = Color.parseColor("#333333");
    private boolean mIndeterminate = false;
    /**
     * Auto-dismiss delay in milliseconds, counted from show; with 500 ms slides the default 3000
     * leaves the bar fully shown for about 2.5 s.
     */
    private int mTimer = 3000;

    private RelativeLayout rl_content;
    private TextView tv_content;
    private Activity mActivity;
    private String mContent;
    private DismissTimer dismissTimer;

    private OnHideListener mOnHideListener;

    public SnackBar(Activity activity, String message) {
        super(activity);
        mActivity = activity;
        mContent = message;
        dismissTimer = new DismissTimer();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int layoutId = ResourceUtils.getLayoutId(mActivity, "r1_baseview_snackbar_layout");
        setContentView(layoutId);
        setCanceledOnTouchOutside(false);

        // Must follow setContentView, since initView finds the bar and text views in that layout.
        initView();
        
        Window mWindow = getWindow();
        WindowManager.LayoutParams mParams = mWindow.getAttributes();
        mParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        mWindow.setAttributes(mParams);
    }

    private void initView() {
        int idRsnackbar = ResourceUtils.getResourceId(mActivity, "rl_snackbar");
        int idcontent = ResourceUtils.getResourceId(mActivity, "tv_content");
        rl_content = (RelativeLayout) findViewById(idRsnackbar);
        tv_content = (TextView) findViewById(idcontent);
        tv_content.setText(mContent);
        setMessageTextSize(mTextSize);
        setBackgroundSnackBar(mBackgroundSnackBar);
    }

    /*
   * Show the contentBox
   */
    @Override
    public void show() {
        // On the first call super.show runs onCreate, so rl_content is only set after this line.
        super.show();

        if (rl_content != null) {
            invokeAnim(true);
        }

        // When indeterminate, the bar stays until dismiss is called.
        if (!mIndeterminate) {//If mIndeterminate = false call execute();
            SDKExecutorService.getInstance().execute(dismissTimer);
        }
    }

    /*
    * Hide the contentBox
    */
    @Override
    public void dismiss() {
        // Before onCreate has run there is no bar to animate, and the call does nothing.
        if (rl_content != null) {
            invokeAnim(false);//Reverse Animation
        }
    }

    private void invokeAnim(final boolean isShow) {
        TranslateAnimation translate;
        if (!isShow) {
            // Moves from its place (Y offset 0) up by one parent height (-1.0f), sliding out of
            // view; the show branch runs the reverse path.
            translate =
                    new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
                            0.0f, Animation.RELATIVE_TO_PARENT,
                            0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                            Animation.RELATIVE_TO_PARENT, -1.0f);
        } else {
            translate =
                    new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
                            0.0f, Animation.RELATIVE_TO_PARENT,
                            0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
                            Animation.RELATIVE_TO_PARENT, 0.0f);
        }
        // fillAfter keeps the bar at the end position, so a hidden bar stays off-screen until the
        // dialog closes.
        translate.setFillAfter(true);
        translate.setDuration(500);
        translate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!isShow) {
                    // Calls Dialog.dismiss directly, because this class's dismiss only starts the
                    // animation and would lead back here.
                    SnackBar.super.dismiss();
                    if(mOnHideListener!=null) {
                        mOnHideListener.onHide();
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        rl_content.startAnimation(translate);
    }

    private class DismissTimer implements Runnable {
        @Override
        public void run() {
            try {
                // Blocks the executor thread for the whole delay; an interrupt is logged and the
                // bar is dismissed at once.
                Thread.sleep(mTimer);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            hideInMainThread();
        }
    }

    private void hideInMainThread() {
        // The animation touches views, so dismiss is posted to the main thread.
        SDKExecutorService.getInstance().executeInMainThread(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    public void setMessageTextSize(float textSize) {
        mTextSize = textSize;
        if (tv_content != null) {
            tv_content.setTextSize(mTextSize);
        }
    }

    /**
     * Read only in show, so it must be set before show to take effect.
     */
    public void setIndeterminate(boolean indeterminate) {
        mIndeterminate = indeterminate;
    }

    public boolean isIndeterminate() {
        return mIndeterminate;
    }

    /**
     * Read when the timer task starts sleeping, so set it before show.
     */
    public void setDismissTimer(int time) {
        mTimer = time;
    }

    public int getDismissTimer() {
        return mTimer;
    }

    public void setBackgroundSnackBar(int color) {
        mBackgroundSnackBar = color;
        if (rl_content != null) {
            rl_content.setBackgroundColor(mBackgroundSnackBar);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Passes touches on the dialog to the Activity, so the screen under the bar keeps
        // responding.
        return mActivity.dispatchTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        //do nothing
    }

    public interface OnHideListener {
        void onHide();
    }
    public void setOnhideListener(OnHideListener l){
        mOnHideListener = l;
    }
}
