/*
 * Base FrameLayout for SDK screens hosted by an Activity. Subclasses implement the lifecycle
 * methods declared here, which take the Activity explicitly. They may also override the empty
 * back-press, new-intent, click and text-watcher hooks. Only the Activity-taking constructors fill
 * mActivity and mBundle; the AttributeSet constructors leave both null.
 */
package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * 自定义View基类
 * <p>
 */
public abstract class IView extends FrameLayout implements View.OnClickListener, TextWatcher {
    /**
     * Arguments for the screen; the one-argument Activity constructor supplies an empty Bundle
     * rather than null.
     */
    protected Bundle mBundle;
    protected Activity mActivity;

    public IView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns null when the view was built through one of the AttributeSet constructors.
     */
    public Activity getActivity() {
        return this.mActivity;
    }

    public IView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public IView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public IView(Activity mActivity, Bundle bundle) {
        super(mActivity);
        this.mActivity = mActivity;
        this.mBundle = bundle;
    }

    public IView(Activity mActivity) {
        // Delegates with a fresh empty Bundle so subclasses can read mBundle without a null check.
        this(mActivity, new Bundle());
    }

    /**
     * Empty default; subclasses override it to react to the back key.
     */
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * 设置EditText 为密码输入格式
     * @param pwd
     */
    public void setEditTextPwdInputType(EditText pwd) {
        // 设置支持字体
        Typeface typeface = Typeface.DEFAULT;
        pwd.setTypeface(typeface);
        // Masks each character on screen only; getText still returns the typed text.
        pwd.setTransformationMethod(new PasswordTransformationMethod());
    }

    public void onNewIntent(Intent intent) {
    }

    public abstract void onCreate(Activity activity);

    public abstract void onStart(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onRestart(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onStop(Activity activity);

    public abstract void onDestroy(Activity activity);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
