/*
 * Lists the user's reward records, one row each with date, name, reward type and state text.
 * Tapping a type 2 record copies its state text to the clipboard and shows a toast. The
 * constructor copies the records into its own list, which both the adapter and the click handler
 * are given, so list-view positions index straight into it. updateData refills that list in place
 * and notifies the adapter.
 */
package com.lanrato.riversdk.core.facebook.social.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.facebook.social.adapter.CommonAdapter;
import com.lanrato.riversdk.core.facebook.social.adapter.ViewHolder;
import com.lanrato.riversdk.core.facebook.social.model.RewardRecordItem;

import java.util.ArrayList;
import java.util.List;

public class MyRewardView extends BaseView {
    private List<RewardRecordItem> mRewardRecordItemList = new ArrayList<>();
    private CommonAdapter<RewardRecordItem> mAdapter;
    private Context mContext;
    private ListView mRewardsView;

    public MyRewardView(Context context, List<RewardRecordItem> rewardRecordItemList) {
        super(context);
        mContext = context;
        mRewardRecordItemList.clear();
        mRewardRecordItemList.addAll(rewardRecordItemList);
        initView();
    }

    public void initView() {
        //获取View
        View mRoot = View.inflate(mContext, ResourceUtils.getLayoutId(mContext, "i1_sdk_fb_social_rewards_myself_layout"), this);

        mRewardsView = mRoot.findViewById(ResourceUtils.getResourceId(mContext, "lv_my_rewards"));
        // Rows are recycled, so all four texts are set on every convert call.
        mAdapter = new CommonAdapter<RewardRecordItem>(mContext, mRewardRecordItemList, ResourceUtils.getLayoutId(mContext, "i1_sdk_fb_social_myreward_item_view")) {
            @Override
            public void convert(ViewHolder holder, RewardRecordItem rewardRecordItem, int position) {
                TextView tvTime = (TextView) holder.getView(ResourceUtils.getResourceId(mContext, "tv_time"));//时间
                TextView tvName = (TextView) holder.getView(ResourceUtils.getResourceId(mContext, "tv_name"));//名称
                TextView tvType = (TextView) holder.getView(ResourceUtils.getResourceId(mContext, "tv_gottype"));//类型
                TextView tvStatus = (TextView) holder.getView(ResourceUtils.getResourceId(mContext, "tv_status"));//状态
                tvTime.setText(rewardRecordItem.getDate());
                tvName.setText(rewardRecordItem.getName());
                tvType.setText(rewardRecordItem.getRewardTypeDisplay());
                tvStatus.setText(rewardRecordItem.getStateDisplay());
            }
        };
        mRewardsView.setAdapter(mAdapter);
        mRewardsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SuppressLint("NewApi")
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the same list the adapter was built with, so the clicked position selects
                // the record shown in that row.
                RewardRecordItem item = mRewardRecordItemList.get(position);
                // 类型2的奖励点击后复制序列号
                if (item.getRewardType() == 2) {
                    // The copied value is the state display text, the same text shown in the row's
                    // status column.
                    String showReward = item.getStateDisplay();
                    CommonUtils.copy2Clipboard(mContext, showReward);
                    ToastUtil.toastByResName(mContext, "i1_sdk_fb_social_copy_serial_num_success");
                }
            }
        });

    }

    /**
     * Refilled in place, not replaced, so the click handler keeps reading the current records by
     * position.
     */
    public void updateData(List<RewardRecordItem> rewardRecordItemList) {
        if (mRewardRecordItemList != null) {
            mRewardRecordItemList.clear();
            mRewardRecordItemList.addAll(rewardRecordItemList);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Overrides BaseView's click callback; nothing here registers this view as a listener, so it
     * does nothing.
     */
    @Override
    public void onClick(View view) {

    }


}
