/*
 * Shows in-game friends with a gift-state icon each, a received-gifts counter out of 10, and
 * buttons to receive and send gifts. setProgress stores the remaining receive and send counts,
 * redraws the counter and styles both buttons. receive and present then pick up to that many
 * eligible friend ids and pass them to an OnPresentListener. updateData refreshes the counts
 * first, and replaces the friend list only when a non-empty list is given. Friend states 1, 2 and
 * 3 decide both the icons and which friends are eligible.
 */
package com.lanrato.riversdk.core.facebook.social.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.facebook.social.adapter.FriendsListAdapter;
import com.lanrato.riversdk.core.facebook.social.adapter.ViewHolder;
import com.lanrato.riversdk.core.facebook.social.model.Friend;
import com.lanrato.riversdk.core.util.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PresentView extends BaseView {
    private OnPresentListener mListener;
    private List<Friend> mInGameFriendsList = new ArrayList<>();
    private Context mContext;
    /**
     * Fixed total for the counter, which shows the used amount as this total minus the remaining
     * receives.
     */
    private int mMaxReceive = 10;
    /**
     * Both remaining counts start at 0, so until real values arrive the counter reads 10/10 and
     * both buttons get the disabled background.
     */
    private int mResidueReceive = 0;
    private int mResidueSend = 0;

    //组件
    private FriendsListAdapter mAdapter;
    private GridView mGvFriends;
    private ProgressBar mPbReceiveProgress;
    private TextView mTvReceiveProgress;
    private Button mPresentBtn;
    private Button mReceiveBtn;
    private TextView mTvFirendsEmpty;

    public PresentView(Context context, List<Friend> friendList, OnPresentListener listener) {
        super(context);
        mContext = context;
        mInGameFriendsList.clear();
        mInGameFriendsList.addAll(friendList);
        mListener = listener;
        initView();
    }

    private void initView() {
        View mRoot = View.inflate(mContext, ResourceUtils.getLayoutId(mContext, "i1_sdk_fb_social_present_friends_layout"), this);
        mGvFriends = mRoot.findViewById(ResourceUtils.getResourceId(mContext, "gv_sendable_firends"));
        mTvFirendsEmpty = mRoot.findViewById(ResourceUtils.getResourceId(mContext, "tv_firends_empty"));
        if (mAdapter == null) {
            mAdapter = new FriendsListAdapter(mContext, mInGameFriendsList, ResourceUtils.getLayoutId(mContext, "i1_sdk_fb_social_friends_item_view")) {
                @Override
                public void convert(ViewHolder friendsItem,
                                    Friend friend, int position) {
                    final TextView tvName = (TextView) friendsItem.getView(ResourceUtils.getResourceId(mContext, "tv_friends_name"));
                    tvName.setText(friend.getName());

                    final ImageView ivAvtar = (ImageView) friendsItem.getView(ResourceUtils.getResourceId(mContext, "iv_friends_avtar"));
                    ImageLoader.getInstance(mContext).load(friend.getPicture(), ivAvtar);

                    CheckBox cbFriends = (CheckBox) friendsItem.getView(ResourceUtils.getResourceId(mContext, "cb_friends_selector"));
                    // Rows here have no selection, so the shared item layout's checkbox is hidden
                    // and the state icon takes its place.
                    cbFriends.setVisibility(View.GONE);

                    ImageView ivFriendState = (ImageView) friendsItem.getView(ResourceUtils.getResourceId(mContext, "iv_friends_state"));
                    ivFriendState.setVisibility(View.VISIBLE);
                    //update Friend current Status
                    setFriendViewFromState(friend.getState(), ivFriendState);
                }
            };
        }
        mGvFriends.setAdapter(mAdapter);
        updateEmptyTips();

        // Button
        mPresentBtn = (Button) mRoot.findViewById(ResourceUtils.getResourceId(mContext, "btn_social_present_gift"));
        mReceiveBtn = (Button) mRoot.findViewById(ResourceUtils.getResourceId(mContext, "btn_social_receive_gift"));
        mPresentBtn.setOnClickListener(this);
        mReceiveBtn.setOnClickListener(this);
        mPbReceiveProgress = (ProgressBar) mRoot.findViewById(ResourceUtils.getResourceId(mContext, "pb_receive_progress"));
        mTvReceiveProgress = (TextView) mRoot.findViewById(ResourceUtils.getResourceId(mContext, "tv_receive_progress"));

        // Runs after the views are found so the counter and button styles reflect the stored
        // counts.
        setProgress(mResidueReceive, mResidueSend);
    }

    /**
     * 更新界面为“没有游戏好友”提示
     */
    private void updateEmptyTips() {
        if (mInGameFriendsList == null || mInGameFriendsList.size() == 0) {
            mGvFriends.setVisibility(View.GONE);
            mTvFirendsEmpty.setVisibility(View.VISIBLE);
        } else {
            mGvFriends.setVisibility(View.VISIBLE);
            mTvFirendsEmpty.setVisibility(View.GONE);
        }
    }

    public void updateData(int mResidueReceive, int mResidueSend, List<Friend> friendList) {
        // Counts are applied even when the list is null or empty; only the friend list update is
        // skipped then.
        setProgress(mResidueReceive, mResidueSend);
        if (friendList == null || friendList.size() <= 0) {
            return;
        }
        mInGameFriendsList.clear();
        mInGameFriendsList.addAll(friendList);
        updateEmptyTips();
        mAdapter.notifyDataSetChanged();
    }

    private void setFriendViewFromState(int state, ImageView iv) {
        if (iv == null) {
            return;
        }
        switch (state) {
            // States 1 and 2 show the receivable icon, 3 the sendable one, and anything else the
            // invalid icon.
            case 1:
            case 2:
                iv.setImageResource(ResourceUtils.getDrawableId(mContext, "i1_sdk_fb_social_gift_receivable"));
                break;
            case 3:
                iv.setImageResource(ResourceUtils.getDrawableId(mContext, "i1_sdk_fb_social_gift_sendable"));
                break;
            default:
                iv.setImageResource(ResourceUtils.getDrawableId(mContext, "i1_sdk_fb_social_gift_invaild"));
                break;
        }
    }

    public void setProgress(int mResidueReceive, int mResidueSend) {
        this.mResidueReceive = mResidueReceive;
        this.mResidueSend = mResidueSend;
        // The counts are stored before this check, so receive and present still use them if either
        // view is missing.
        if (mPbReceiveProgress == null || mTvReceiveProgress == null) {
            return;
        }

        // Example: 3 remaining receives give a used value of 7, so the bar is set to 7 and the
        // text reads 7/10.
        int usedValue = mMaxReceive - mResidueReceive;
        mPbReceiveProgress.setProgress(mMaxReceive - mResidueReceive);
        String total = usedValue + "/" + mMaxReceive;
        mTvReceiveProgress.setText(total);

        // Only the background changes: the buttons stay clickable, and a zero count is handled by
        // the toast in receive or present.
        setButtonStatus(judgeStatus(0), mReceiveBtn);
        setButtonStatus(judgeStatus(1), mPresentBtn);
    }

    private void setButtonStatus(boolean status, Button button) {
        if (button == null) {
            return;
        }
        if (status) {
            button.setBackgroundResource(ResourceUtils.getDrawableId(mContext, "i1_sdk_fb_social_btn"));
        } else {
            button.setBackgroundResource(ResourceUtils.getDrawableId(mContext, "i1_sdk_fb_social_btn_disable"));
        }
    }

    // type: 1 赠送，其他 领取
    private boolean judgeStatus(int type) {
        int residue = type == 1 ? mResidueSend : mResidueReceive;
        // Any non-zero count, negative included, counts as available.
        return residue != 0;
    }

    @Override
    public void onClick(View view) {
        if (view.equals(mReceiveBtn)) {
            receive();
        } else if (view.equals(mPresentBtn)) {
            present();
        }
    }

    private void receive() {
        if (judgeStatus(0)) {
            if (mListener != null) {
                // Action 0 collects receivable ids; the listener can get an empty list when no
                // friend has state 1 or 2.
                List<String> receivableIds = getFriendListFromStatus(0);
                mListener.onReceive(receivableIds);
            }
        } else {
            ToastUtil.toastByResName(mContext, "i1_sdk_fb_social_toast_no_receive_gift");
        }
    }

    private void present() {
        if (judgeStatus(1)) {
            if (mListener != null) {
                List<String> presentableIds = getFriendListFromStatus(1);
                mListener.onPresent(presentableIds);
            }
        } else {
            ToastUtil.toastByResName(mContext, "i1_sdk_fb_social_toast_no_send_gift");
        }
    }

    /**
     * Walks friends in list order and stops once the remaining count for the action is reached.
     * Example: 2 sends left and states 3, 1, 2, 3 select the getFbId values of the first and third
     * friends. A count of 0 or less yields an empty list.
     */
    private List<String> getFriendListFromStatus(int actionState) {
        List<String> statusList = new ArrayList<>();
        int totalCount = mInGameFriendsList.size();
        int residueCount = actionState == 1 ? mResidueSend : mResidueReceive;

        if (totalCount == 0) {
            return statusList;
        }
        for (int i = 0; i < totalCount; i++) {
            Friend friend = mInGameFriendsList.get(i);
            if (statusList.size() >= residueCount) {
                break;
            }
            int friendState = friend.getState();

            if (actionState == 1) {
                // State 2 qualifies for both sending and receiving.
                if (3 == friendState || 2 == friendState) {
                    statusList.add(friend.getFbId());
                }
            } else {
                if (1 == friendState || 2 == friendState) {
                    statusList.add(friend.getFbId());
                }
            }
        }

        return statusList;
    }

    public interface OnPresentListener {
        /**
         * Both callbacks receive getFbId values, whereas the invite flow passes friend tokens.
         */
        void onReceive(List<String> receivableIds);

        void onPresent(List<String> presentableIds);
    }

}
