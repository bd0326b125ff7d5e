/*
 * Shows a grid of invitation rewards with a dot progress bar that tracks how many friends have
 * accepted. The constructor copies the reward list, derives the numeric thresholds from each
 * item's target count, and inflates the layout. The grid's adapter is given mRewardList, which
 * updateData later refills. setProgress must be called after construction, because it reads the
 * inflated area and pushes the accepted count and thresholds into the progress bar.
 */
package com.lanrato.riversdk.core.facebook.social.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.facebook.social.adapter.CommonAdapter;
import com.lanrato.riversdk.core.facebook.social.adapter.ViewHolder;
import com.lanrato.riversdk.core.facebook.social.model.RewardItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 邀请奖励页面
 */

public class RewardCenterView extends BaseView implements AdapterView.OnItemClickListener {


    /**
     * Stored here and used for resource-name lookups in the adapter and in setProgress.
     */
    private Context mContext = null;

    //已邀请好友数目
    private int mAcceptNum = 0;

    //奖励节点数据
    private List<Double> mDataList = new ArrayList<>();

    //奖励数据列表
    private List<RewardItem> mRewardList = new ArrayList<>();

    //奖励数据适配器
    private CommonAdapter<RewardItem> mAdapter = null;

    //奖励节点
    private GridView mRewardsView = null;
    /**
     * View.inflate with a non-null root attaches the layout to this view and returns that root, so
     * this is this view itself.
     */
    private View mRewardCenterArea;


    public RewardCenterView(Context context, int acceptNum, List<RewardItem> dataList) {
        super(context);
        mContext = context;
        mAcceptNum = acceptNum;
        // The list is copied into the field rather than kept by reference, so later changes to the
        // caller's list do not reach this view.
        mRewardList.clear();
        mRewardList.addAll(dataList);
        // Must run after mRewardList is filled, or the thresholds would be empty.
        initDoubleList();
        initView();
    }


    private void initDoubleList(){
        mDataList.clear();
        for (RewardItem data : mRewardList){
            // Target counts are widened to double; for example targets 1, 3 and 5 become 1.0, 3.0
            // and 5.0.
            mDataList.add((double) data.getTargetCount());
        }
    }

    private void initView(){
        int layoutId = ResourceUtils.getLayoutId(mContext, "i1_sdk_fb_social_rewards_center_layout");
        mRewardCenterArea = inflate(mContext, layoutId, RewardCenterView.this);
        int girdViewId = ResourceUtils.getResourceId(mContext, "gw_rewards");
        mRewardsView = mRewardCenterArea.findViewById(girdViewId);
        int itemLayoutId = ResourceUtils.getLayoutId(mContext, "i1_sdk_fb_social_reward_item_view");
        mAdapter = new CommonAdapter<RewardItem>(mContext, mRewardList, itemLayoutId) {
            @Override
            public void convert(ViewHolder holder, RewardItem item, int pos) {
                TextView tv_reward_content = holder.getView(ResourceUtils.getResourceId(mContext, "tv_reward_content"));
                TextView tv_target_content = holder.getView(ResourceUtils.getResourceId(mContext, "tv_target_content"));
                ImageView iv_reward_checked = holder.getView(ResourceUtils.getResourceId(mContext, "iv_reward_checked"));
                ImageView iv_reward_got = holder.getView(ResourceUtils.getResourceId(mContext, "iv_reward_got"));

                // Each whitespace character becomes a line break, so "Gold Coin" shows as two
                // lines in the narrow cell.
                tv_reward_content.setText(item.getName().replaceAll("\\s", "\n"));
                tv_target_content.setText(item.getRewardText().replaceAll("\\s", "\n"));
                // NONE hides both marks, GOT shows only the check, and GET shows both; any other
                // state leaves the marks as they were.
                switch (item.getRewardState()) {
                    case RewardItem.RewardState.NONE:
                        iv_reward_checked.setVisibility(View.GONE);
                        iv_reward_got.setVisibility(View.GONE);
                        break;
                    case RewardItem.RewardState.GOT:
                        iv_reward_checked.setVisibility(View.VISIBLE);
                        iv_reward_got.setVisibility(View.GONE);
                        break;
                    case RewardItem.RewardState.GET:
                        iv_reward_checked.setVisibility(View.VISIBLE);
                        iv_reward_got.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        };

        mRewardsView.setAdapter(mAdapter);
        mRewardsView.setOnItemClickListener(this);
    }

    /**
     * <p>
     * 数据更新接口
     *
     * @param list 新的数据列表
     */
    public void updateData(List<RewardItem> list) {
        // A null or empty list is ignored, so this method cannot clear the grid.
        if ((null != list) && (list.size() > 0)) {
            // 更新数据
            mRewardList.clear();
            // The list is refilled in place, so it stays the same object that was handed to
            // CommonAdapter.
            mRewardList.addAll(list);

            // 通知UI更新
            mAdapter.notifyDataSetChanged();
        }
    }


    public void  setProgress(){
        int dotProgressBarId = ResourceUtils.getResourceId(mContext, "progressbar_dot");
        DotProgressBar dotProgressBar = mRewardCenterArea.findViewById(dotProgressBarId);
        // Uses the count captured at construction; updateData does not change it or the
        // thresholds.
        dotProgressBar.setCurrentInvitedNum(mAcceptNum);
        dotProgressBar.setAwardNumList(mDataList);
        dotProgressBar.invalidate();
    }

    @Override
    public void onClick(View v) {

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            //点击奖励节点(确认领取还是Toast?)
        RewardItem reward = mRewardList.get(position);
    }

}
