/*
 * Shows a short toast at the top centre of the screen with a welcome line, using a layout and a
 * text view found by resource name. The constructor builds the view once. show(String) then sets
 * the text and displays the toast, but it skips empty titles and contexts that CommonUtils does
 * not accept as a valid Activity.
 */
package com.lanrato.riversdk.core.login.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;

/**
 * 自定义toast提示框,显示登录欢迎信息
 */
public class WelcomeToast extends Toast {

    private Context mContext;
    private View mContentView;
    private TextView mTvWelcome;

    public WelcomeToast(Context context, String layoutId, String tvWelcomeId){
        super(context);
        this.mContext = context;
        init(layoutId, tvWelcomeId);
    }

    private void init(String layoutId, String tvWelcomeId){
        mContentView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, layoutId), null);
        mTvWelcome = mContentView.findViewById(ResourceUtils.getResourceId(mContext, tvWelcomeId));
        // setWidth takes pixels, so the text area is 500 physical pixels wide on every screen
        // density.
        mTvWelcome.setWidth(500);
        setView(mContentView);
        setDuration(Toast.LENGTH_SHORT);
        setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public void show(String welcomeTitle){
        if(StringVerifyUtil.isEmpty(welcomeTitle)){
            return;
        }
        // The context given to the constructor has to be an Activity, because this cast throws for
        // any other Context before the validity check can run.
        if(mTvWelcome != null && CommonUtils.isValidActivity((Activity) mContext)){
            mTvWelcome.setText(welcomeTitle);
            super.show();
        }

    }

}
