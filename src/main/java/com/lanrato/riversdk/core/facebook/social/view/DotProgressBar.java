/*
 * Draws an award progress track: a fill image sized to the invited count's share of the last award
 * threshold, a count label at the fill's end, and one dot per threshold along the track. Callers
 * store the count with setCurrentInvitedNum, then pass thresholds to setAwardNumList.
 * setAwardNumList registers a one-shot pre-draw listener, because child widths are only known
 * after layout. That listener reads the count and list when it runs, rebuilds the dot views in the
 * container and unregisters itself.
 */
package com.lanrato.riversdk.core.facebook.social.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;

import java.util.List;

public class DotProgressBar extends RelativeLayout {

    private Context mContext;
    private ImageView reachView;
    private ImageView loadingView;
    private ImageView loadingViewBg;
    private TextView reachText;
    private ImageView currentView;

    private RelativeLayout progressBarContainer;

    private double mCurrentCount;
    private List<Double> mNumList;
    /**
     * Number of dot views the last pass inserted at container index 3; it starts at 0, so the
     * first pass removes nothing.
     */
    private int mDotCount;

    public DotProgressBar(Context context) {
        this(context, null);
    }

    public DotProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        setWillNotDraw(false); // 让onDraw()被调用。

        LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(mContext,"i1_sdk_fb_social_dot_progress_view"), this);
        initViewElement(context);
    }

    private void initViewElement(Context context) {
        loadingView = findViewById(ResourceUtils.getResourceId(context, "iv_loading"));
        loadingViewBg = findViewById(ResourceUtils.getResourceId(context, "iv_loading_bg"));
        currentView = findViewById(ResourceUtils.getResourceId(context, "iv_current"));
        reachView = findViewById(ResourceUtils.getResourceId(context, "iv_hover"));
        reachText = findViewById(ResourceUtils.getResourceId(context, "tv_reach_text"));
        progressBarContainer = findViewById(ResourceUtils.getResourceId(context, "rl_container"));
    }

    public void setCurrentInvitedNum(int currentInvitedNum) {
        // Stores the count without redrawing; it is only read by the pre-draw listener, so it must
        // be set before the pass that setAwardNumList schedules runs.
        mCurrentCount = currentInvitedNum;
    }

    public void setAwardNumList(List<Double> numList) {
        mNumList = numList;
        updateProgressBarView();
    }

    private void updateProgressBarView() {
        ViewTreeObserver vto = loadingView.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @SuppressLint("NewApi")
            public boolean onPreDraw() {
                if (mNumList == null) {
                    // Returning false cancels this frame's draw; the listener stays registered and
                    // runs again on the next pass.
                    return false;
                }
                int loadingViewbgWidth = loadingViewBg.getWidth();
                int reachViewwidth = reachView.getWidth();
                int currentViewwidth = currentView.getWidth();
                int reachTextwidth = reachText.getWidth();

                // The last element is taken as the maximum, so thresholds are read as ascending;
                // an empty list makes get(-1) throw IndexOutOfBoundsException.
                double maxNum = mNumList.get(mNumList.size() - 1);
                // Example: count 5 and max 10 give 0.5, so a 300 px background yields a 150 px
                // fill; counts above the max are capped at a full track.
                double percentNum = Math.min(mCurrentCount / maxNum, 1);
                ViewGroup.LayoutParams layoutParams = loadingView.getLayoutParams();
                double loadingViewWidth = loadingViewbgWidth * percentNum;
                layoutParams.width = (int) loadingViewWidth;
                loadingView.setLayoutParams(layoutParams);
                loadingView.setVisibility(View.VISIBLE);

                reachText.setText(String.valueOf((int) mCurrentCount) + "人");

                //配置控制文案位置
                int textSelfWidth = reachTextwidth / 2;
                // With a 40 px label, half is 20; a 150 px fill on a 300 px track gives 170 < 300,
                // so the label starts at 130, centred on the fill end. Near the right end it is
                // pinned flush to the track's edge instead.
                if (loadingViewWidth + textSelfWidth >= loadingViewbgWidth) {
                    reachText.setX(loadingViewbgWidth - reachTextwidth);
                } else {
                    reachText.setX(layoutParams.width - textSelfWidth);
                }

                boolean reach = false;

                // The dots of an earlier list sit at index 3 onwards and are replaced.
                progressBarContainer.removeViews(3, mDotCount);
                mDotCount = mNumList.size();
                for (Double numItem : mNumList) {
                    // Dots divide by max+1, not max: with max 10 on a 300 px track, the dot for 10
                    // sits at 10/11 of the width, about 272 px, minus half the reach view's width.
                    double numPercent = numItem / (1.0 + maxNum);

                    ImageView dotView = new ImageView(mContext);
                    // Thresholds at or below the count get the reached image and those above get
                    // the unreached one; an exact match also sets reach, which decides whether the
                    // current-position marker is shown.
                    if (numItem < mCurrentCount) {
                        dotView.setImageResource(ResourceUtils.getDrawableId(mContext, "i1_sdk_fb_social_progressbar_dot_hover"));
                    } else if (numItem > mCurrentCount) {
                        dotView.setImageResource(ResourceUtils.getDrawableId(mContext, "i1_sdk_fb_social_progressbar_dot_unreach"));
                    } else if (numItem == mCurrentCount) {
                        dotView.setImageResource(ResourceUtils.getDrawableId(mContext, "i1_sdk_fb_social_progressbar_dot_hover"));
                        reach = true;
                    }

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    params.addRule(CENTER_VERTICAL);
                    dotView.setLayoutParams(params);
                    dotView.setX((int) (loadingViewbgWidth * numPercent) - reachViewwidth / 2);
                    // Inserting each dot at index 3 keeps the dots contiguous right after the
                    // first three children, in reverse list order, which is what removeViews(3,
                    // mDotCount) relies on next time.
                    progressBarContainer.addView(dotView, 3);
                }

                // A zero count hides the marker and the label; otherwise the marker uses the same
                // max+1 scale as the dots, so it lands on the matching dot.
                if (mCurrentCount == 0) {
                    currentView.setVisibility(View.INVISIBLE);
                    reachText.setVisibility(View.INVISIBLE);
                } else {
                    double percentReach = mCurrentCount / (1.0 + maxNum);
                    currentView.setX((int) (loadingViewbgWidth * percentReach) - currentViewwidth / 2);
                    if (reach) {
                        currentView.setVisibility(View.VISIBLE);
                    } else {
                        currentView.setVisibility(View.GONE);
                    }
                }

                // Unregistered after one full run so later frames do not rebuild the dots; the
                // false return skips this frame so the updated views are drawn in a following
                // pass.
                loadingView.getViewTreeObserver().removeOnPreDrawListener(this);

                return false;
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        loadingViewBg.getWidth();
    }
}
