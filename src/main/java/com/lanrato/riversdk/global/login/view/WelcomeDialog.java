/*
 * Shows a "welcome back" banner that slides down from the top after login and slides away after a
 * delay. show(userName) shows the dialog, sets the text, starts the slide-in and submits
 * DismissTimer to SDKExecutorService. The timer sleeps for time milliseconds (3000 by default) off
 * the main thread, then posts hide() to the main thread. hide() starts the slide-out, and when
 * that ends the dialog is dismissed and FinishCallback fires. The back key is swallowed and
 * touches are forwarded to the activity, so the activity keeps receiving input while the banner is
 * up.
 */
package com.lanrato.riversdk.global.login.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.executors.SDKExecutorService;
import com.lanrato.riversdk.core.view.BaseDialog;

/**
 * 类说明：登录成功之后「欢迎您回来」
 */
public class WelcomeDialog extends BaseDialog {
    public static final String TAG = "WelcomeDialog";
    private Activity activity;
    private RelativeLayout contentView;
    private TextView tvWelcome;
    private DismissTimer dismissTimer;
    /**
     * Read only when DismissTimer calls Thread.sleep, so setTime takes effect for any show whose
     * timer has not yet started sleeping.
     */
    private int time = 3000;
    private FinishCallback callback;

    public WelcomeDialog(Activity activity){
        this(activity, null);
    }

    public WelcomeDialog(Activity activity, FinishCallback callback){
        super(activity, ResourceUtils.getStyleId(activity, "g1_welcome_dialog_style"));
        this.activity = activity;
        this.callback = callback;
        initView();
        fullScreen();
        // One timer instance is created and resubmitted on each show.
        dismissTimer = new DismissTimer();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(
                ResourceUtils.getLayoutId(activity, "g1_sdk_layout_welcome"), null);
        setContentView(view);
        contentView = (RelativeLayout) view.findViewById(ResourceUtils.getResourceId(activity, "rl_welcome"));
        tvWelcome = (TextView) view.findViewById(ResourceUtils.getResourceId(activity, "tv_welcome"));
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Pins the window to the top center, which is where the slide animations start and end.
        lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        window.setAttributes(lp);
    }

    @Override
    public void onBackPressed() {
        //屏蔽返回键
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches on the dialog are passed to the activity, and the activity's result is returned,
        // so the banner does not block the screen beneath it.
        return activity.dispatchTouchEvent(event);
    }


    public void show(String userName){
        // Nothing is shown, and no timer starts, when the name is empty or the activity fails
        // CommonUtils.isValidActivity.
        if(StringVerifyUtil.isNotEmpty(userName) && CommonUtils.isValidActivity(activity)){
            show();
            // The name is appended directly after the welcome string resource; no separator is
            // added here.
            String welcomeStr = activity.getString(
                    ResourceUtils.getStringId(activity, "g1_sdk_welcome_back")) + userName;
            tvWelcome.setText(welcomeStr);
            if(contentView != null){
                invokeAnim(true);
            }
            if(dismissTimer != null){
                SDKExecutorService.getInstance().execute(dismissTimer);
            }
        }
    }

    private void invokeAnim(final boolean isShow){
        TranslateAnimation translateAnimation = null ;
        // Hiding moves Y from 0 to -1 times the view's own height, sliding it up out of sight.
        // Showing moves Y from -1 to 0, sliding it down into place.
        if(!isShow){
            translateAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, -1f);
        }else {
            translateAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, -1f,
                    Animation.RELATIVE_TO_SELF, 0f);
        }
        // fillAfter keeps the end position, so after the slide-out the banner stays off-screen
        // until the dismiss at animation end.
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(500);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only the slide-out dismisses the dialog and calls the callback; the slide-in
                // leaves it open.
                if(!isShow) {
                    CommonUtils.dismissWithCheck(WelcomeDialog.this);
                    if(callback != null){
                        callback.onFinished();
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        contentView.startAnimation(translateAnimation);
    }

    /**
     * 隐藏欢迎
     */
    @Override
    public void hide() {
        // Overrides Dialog.hide, so the dialog is not hidden at once; it animates out and is
        // dismissed when the animation ends. If contentView is null, nothing happens.
        if(contentView != null){
            invokeAnim(false);
        }
    }

    /**
     * hide放在主线程中执行动画
     */
    private void hideInMainThread(){
        // The timer runs on a worker thread, while the animation touches views, which Android
        // requires to happen on the main thread.
        SDKExecutorService.getInstance().executeInMainThread(new Runnable() {
            @Override
            public void run() {
                hide();
            }
        });
    }

    public void setTime(int time) {
        this.time = time;
    }

    private class DismissTimer implements Runnable {

        @Override
        public void run() {
            try {
                // If the sleep is interrupted, the stack trace is printed and hide is still posted
                // at once, so the banner leaves early instead of staying.
                Thread.sleep(time);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            hideInMainThread();
        }
    }

    public interface FinishCallback{
        void onFinished();
    }

}
