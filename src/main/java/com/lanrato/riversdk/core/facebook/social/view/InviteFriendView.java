/*
 * Shows invitable friends in a grid with a checkbox each, collects the tokens of checked friends
 * and hands them to an OnInviteListener when the invite button is pressed. The constructor copies
 * the given friends into its own list, and initView binds the rows, the empty-list tip and both
 * buttons. Row checkboxes, the select-all toggle, update and updateData all keep
 * inviteFriendsToken in step with the adapter's per-position selection flags, so any change must
 * touch both.
 */
package com.lanrato.riversdk.core.facebook.social.view;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.facebook.social.adapter.FriendsListAdapter;
import com.lanrato.riversdk.core.facebook.social.adapter.ViewHolder;
import com.lanrato.riversdk.core.facebook.social.model.Friend;
import com.lanrato.riversdk.core.util.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InviteFriendView extends BaseView {

    private List<Friend> mFriendList = new ArrayList<>();
    /**
     * Tokens of selected friends in selection order. This same list object is passed to the
     * listener, so later clears also empty what the listener received.
     */
    private List<String> inviteFriendsToken = new ArrayList<>();
    private FriendsListAdapter mAdapter;
    private Activity mActivity;
    private GridView mGvInviteFriList;
    private Button mInviteButton;
    private CheckedTextView mCheckTextView;
    private OnInviteListener mListener;
    private TextView mTvFirendsEmpty;

    public InviteFriendView(Activity activity, List<Friend> friendList, OnInviteListener listener) {
        super(activity);
        mActivity = activity;
        mFriendList.clear();
        mFriendList.addAll(friendList);
        mListener = listener;
        initView();
    }

    public void initView() {
        // With this view as root, the inflated children attach here and mRoot is this view itself,
        // which is why the buttons can be found with findViewById on this.
        View mRoot = View.inflate(mActivity, ResourceUtils.getLayoutId(mActivity, "i1_sdk_fb_social_invite_friends_layout"), this);
        mGvInviteFriList = mRoot.findViewById(ResourceUtils.getResourceId(mActivity, "gw_invitable_firends"));
        mTvFirendsEmpty = mRoot.findViewById(ResourceUtils.getResourceId(mActivity, "tv_firends_empty"));
        // The adapter is built only once, so repeated initView calls reuse it along with its
        // selection state.
        if (mAdapter == null) {
            mAdapter = new FriendsListAdapter(mActivity, mFriendList, ResourceUtils.getLayoutId(mActivity, "i1_sdk_fb_social_friends_item_view")) {
                @Override
                public void convert(ViewHolder holder, Friend friend, final int position) {

                    final TextView tvName = (TextView) holder.getView(ResourceUtils.getResourceId(mActivity, "tv_friends_name"));
                    ImageView ivAvatar = (ImageView) holder.getView(ResourceUtils.getResourceId(mActivity, "iv_friends_avtar"));
                    ImageLoader.getInstance(mActivity).load(friend.getPicture(), ivAvatar);
                    tvName.setText(friend.getName());

                    final int inviteCheckId = ResourceUtils.getResourceId(mActivity, "cb_friends_selector");
                    final CheckBox cbinvite = (CheckBox) holder.getView(inviteCheckId);
                    // Grid cells are recycled, so the checked state, friend and position are
                    // rebound on every convert call. The position is stored with the checkbox id
                    // as tag key, so the click handler reads this cell's current row.
                    cbinvite.setChecked(getIsSelected(position));
                    cbinvite.setTag(friend);
                    cbinvite.setTag(inviteCheckId, position);
                    cbinvite.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Friend friend = (Friend) v.getTag();
                            int tag = (Integer) v.getTag(inviteCheckId);

                            // A CheckBox toggles before its click listener runs, so isChecked
                            // already reflects the user's new choice.
                            if (cbinvite.isChecked()) {
                                //添加好友的token
                                updateInvitableFriendsList(true, friend.getToken());
                                setIsSelected(tag, true);
                            } else {
                                updateInvitableFriendsList(false, friend.getToken());
                                setIsSelected(tag, false);
                            }
                        }
                    });
                }
            };
        }
        mGvInviteFriList.setAdapter(mAdapter);
        updateEmptyTips();
        //Button
        mInviteButton = (Button) findViewById(ResourceUtils.getResourceId(mActivity, "btn_social_invite"));
        mCheckTextView = (CheckedTextView) findViewById(ResourceUtils.getResourceId(mActivity, "ctv_select_all"));
        mInviteButton.setOnClickListener(this);
        mCheckTextView.setOnClickListener(this);
    }

    /**
     * 更新界面为“没有邀请好友”提示
     */
    private void updateEmptyTips() {
        if (mFriendList == null || mFriendList.size() == 0) {
            mGvInviteFriList.setVisibility(View.GONE);
            mTvFirendsEmpty.setVisibility(View.VISIBLE);
        } else {
            mGvInviteFriList.setVisibility(View.VISIBLE);
            mTvFirendsEmpty.setVisibility(View.GONE);
        }
    }

    private void updateInvitableFriendsList(boolean isCheck, String token) {
        if (isCheck) {
            // Adding does not check for duplicates, and remove drops only the first equal token.
            inviteFriendsToken.add(token);
        } else {
            inviteFriendsToken.remove(token);
        }
    }

    // 监听事件绑定

    @Override
    public void onClick(View view) {
        if (view.equals(mInviteButton)) {
            invite();
        } else if (view.equals(mCheckTextView)) {
            checkedAll();
        }
    }

    private void invite() {
        // A missing listener also shows the no-friend toast instead of inviting.
        if (inviteFriendsToken == null || inviteFriendsToken.size() <= 0 || mListener == null) {
            ToastUtil.toastByResName(mActivity, "i1_sdk_fb_social_toast_no_choose_friend");
            return;
        }
        mListener.onInvite(inviteFriendsToken);
    }

    private void checkedAll() {
        inviteFriendsToken.clear();
        // If select-all was already on, this click deselects everything. Otherwise all selections
        // are cleared first and the leading friends are selected.
        if (mCheckTextView.isChecked()) {
            mCheckTextView.setChecked(false);
            inviteFriendsToken.clear();
            mAdapter.clearAllSelectedState();
            return;
        }
        mCheckTextView.setChecked(true);
        mAdapter.clearAllSelectedState();
        // Selection is capped at 50: with 80 friends only indices 0 to 49 are added, and with 30
        // friends all are added.
        int listSize = mFriendList.size() < 50 ? mFriendList.size() : 50;  //只支持选择50个
        for (int i = 0; i < listSize; i++) {
            inviteFriendsToken.add(mFriendList.get(i).getToken());
            mAdapter.setIsSelected(i, true);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 好友邀请成功后，一次更新页面
     */
    public void update(List<String> inviteUserIds) {
        // Each id is compared with friend tokens, and every match is removed through the iterator,
        // which avoids a ConcurrentModificationException during the scan.
        for (String friendId : inviteUserIds) {
            for (Iterator<Friend> it = mFriendList.iterator(); it.hasNext(); ) {
                Friend friend = it.next();
                if (friendId.equals(friend.getToken())) {
                    it.remove();
                    continue;
                }
            }
        }
        // Tokens, per-row selections and the select-all toggle are all reset, so the remaining
        // friends start unselected.
        inviteFriendsToken.clear();
        mAdapter.clearAllSelectedState();
        mCheckTextView.setChecked(false);
        updateEmptyTips();
        mAdapter.notifyDataSetChanged();
    }

    public void updateData(List<Friend> friendList) {
        // Null or empty input returns early, leaving friends, tokens and selections unchanged, so
        // this method cannot empty the grid.
        if (friendList == null || friendList.size() <= 0) {
            return;
        }
        mFriendList.clear();
        mFriendList.addAll(friendList);
        updateEmptyTips();
        inviteFriendsToken.clear();
        mAdapter.clearAllSelectedState();
        mCheckTextView.setChecked(false);
        mAdapter.notifyDataSetChanged();
    }

    public interface OnInviteListener {
        /**
         * Receives the view's own token list, not a copy.
         */
        void onInvite(List<String> invitableIds);
    }
}
