/*
 * A full-screen container dimmed behind the login flow, holding the flow's child views inside an
 * inflated frame and keeping one child visible at a time. At construction it adds the login view,
 * shown, and the register view, hidden; both share one GlobalLoginPresenter built with this
 * container. A stack of the children shown so far serves as back history: showView switches the
 * visible child by tag and moves it to the top of the stack. onBackPressed pops the top and shows
 * the new top, or closes the Activity when the stack is empty. Activity lifecycle and result calls
 * go only to the child that is showing.
 */
package com.lanrato.riversdk.global.login.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.view.IView;
import com.lanrato.riversdk.global.login.presenter.GlobalLoginPresenter;

import java.util.Stack;

/**
 * 登录模块的容器View
 */

public class GlobalLoginContentView extends IView {

    public static final String TAG = "GlobalLoginContentView";

    //容器View的布局控件
    private ImageView ivSdkIcon;
    private ImageView ivSdkLogo;
    private FrameLayout flContentView;

    //当前显示正在显示的View
    private IView showingView;
    //存放展示过的View的栈
    private Stack<IView> viewStack = new Stack<IView>();
    //用于执行容器View的一些事件
    private GlobalLoginPresenter presenter = new GlobalLoginPresenter(this);

    public GlobalLoginContentView(Activity activity) {
        super(activity);
        initView();
    }

    public GlobalLoginContentView(Activity activity, Bundle args) {
        super(activity, args);
        initView();
    }

    private void initView() {
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        contentParams.gravity = Gravity.CENTER;
        this.setLayoutParams(contentParams);
        // The colour is black at alpha 0x80, about half opacity, which dims whatever lies behind
        // the container.
        this.setBackgroundColor(Color.parseColor("#80000000"));
        inflate(mActivity, ResourceUtils.getLayoutId(mActivity, "g1_sdk_login_content_view_layout"), this);

        ivSdkIcon = (ImageView) findViewById(ResourceUtils.getResourceId(getContext(), "iv_sdk_icon"));
        ivSdkLogo = (ImageView) findViewById(ResourceUtils.getResourceId(getContext(), "iv_sdk_logo"));
        // Children are placed in fl_content_view from this layout, so addChild, removeChild and
        // findChild work only after this lookup.
        flContentView = (FrameLayout) findViewById(ResourceUtils.getResourceId(getContext(), "fl_content_view"));
        this.setTag(TAG);
        //添加默认的子View
        addDefaultView();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private void addDefaultView() {
        GlobalLoginView loginView = GlobalLoginView.newInstance(getActivity(), presenter);
        addChild(loginView);
        // The login view is shown first and is the only stack entry at start; the register view is
        // added hidden and enters the stack the first time it is shown.
        showingView = loginView;

        GlobalRegisterView registerView = GlobalRegisterView.newInstance(getActivity(), presenter);
        registerView.setVisibility(GONE);
        addChild(registerView);
        //将默认显示的View放入View栈
        putView2Stack(showingView);
    }

    /**
     * Does nothing when no child carries the tag or the target is already showing. Otherwise it
     * hides the current child, shows the target and moves the target to the stack top; for
     * example, going from login to register leaves the stack as [login, register].
     */
    public void showView(String viewTag) {
        View targetView = findChild(viewTag);
        if (targetView != null && !targetView.equals(showingView)) {
            showingView.setVisibility(GONE);
            targetView.setVisibility(VISIBLE);
            showingView = (IView) targetView;
            putView2Stack(showingView);
        }
    }

    /**
     * Removing before adding keeps each view in the stack at most once. Showing login after
     * register gives [register, login] rather than [login, register, login].
     */
    public void putView2Stack(IView view) {
        if (viewStack.contains(view)) {
            viewStack.remove(view);
        }
        viewStack.add(view);
    }

    /**
     * Returns null on an empty stack instead of letting Stack.pop throw EmptyStackException.
     */
    public IView popViewFormStack() {
        if(!viewStack.empty()) {
            return viewStack.pop();
        }
        return null;
    }

    public IView peekViewFormStack() {
        if (!viewStack.empty()) {
            return viewStack.peek();
        }
        return null;
    }

    public void addChild(IView view) {
        if (view != null) {
            flContentView.addView(view);
        }
    }

    public void addChild(IView view, FrameLayout.LayoutParams params) {
        if (view != null && params != null) {
            flContentView.addView(view, params);
        }
    }

    public void removeChild(View view) {
        if (view != null) {
            flContentView.removeView(view);
        }
    }

    /**
     * An empty tag returns null without searching. findViewWithTag searches fl_content_view and
     * its descendants and matches tags with equals.
     */
    public View findChild(String tag) {
        if (StringVerifyUtil.isNotEmpty(tag)) {
            return flContentView.findViewWithTag(tag);
        }
        return null;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCreate(Activity activity) {
        // Each lifecycle hook below goes only to showingView, so hidden children get none of these
        // calls.
        if (showingView != null) {
            showingView.onCreate(activity);
        }
    }

    @Override
    public void onStart(Activity activity) {
        if (showingView != null) {
            showingView.onStart(activity);
        }
    }

    @Override
    public void onResume(Activity activity) {
        if (showingView != null) {
            showingView.onResume(activity);
        }
    }

    @Override
    public void onPause(Activity activity) {
        if (showingView != null) {
            showingView.onPause(activity);
        }
    }

    @Override
    public void onStop(Activity activity) {
        if (showingView != null) {
            showingView.onStop(activity);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        if (showingView != null) {
            showingView.onDestroy(activity);
        }
    }

    @Override
    public void onRestart(Activity activity) {
        if (showingView != null) {
            showingView.onRestart(activity);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (showingView != null) {
            showingView.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // With the stack [login, register], this pops register, peeks login and shows it by its
        // tag. With only [login], the pop empties the stack, peek returns null and the presenter
        // closes the Activity.
        popViewFormStack(); //将当前View出栈
        IView showView = peekViewFormStack();
        if (showView != null) {
            showView(showView.getTag().toString());
        } else {
            if (presenter != null) {
                presenter.close(getActivity());
            }
        }
    }
}
