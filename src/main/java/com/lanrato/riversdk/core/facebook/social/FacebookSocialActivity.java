/*
 * Runs a social screen for inviting friends, viewing and collecting rewards, sending or receiving
 * gifts, and sharing to Facebook or LINE for a reward. onCreate binds the views and the side item
 * list. init then reads two Bundles from the launching Intent, asks the server for its clock and
 * runs the presenter's init step, whose returned data is merged into mParamsBundle; every later
 * server request is given that Bundle. Once init succeeds, three requests run side by side: social
 * info for the header and share buttons, the share payloads, and the red-point status that may add
 * a gift item. Picking an item swaps a view built once into mFlContentArea and reloads its data,
 * while each failure or error callback only shows a toast with the server message.
 */
package com.lanrato.riversdk.core.facebook.social;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.activity.BaseActivity;
import com.lanrato.riversdk.core.callback.BaseCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.facebook.social.model.Friend;
import com.lanrato.riversdk.core.facebook.social.model.RewardItem;
import com.lanrato.riversdk.core.facebook.social.model.RewardRecordItem;
import com.lanrato.riversdk.core.facebook.social.model.ShareContent;
import com.lanrato.riversdk.core.facebook.social.model.SocialInfo;
import com.lanrato.riversdk.core.facebook.social.model.SocialItemViewParams;
import com.lanrato.riversdk.core.facebook.social.presenter.SocialPresenter;
import com.lanrato.riversdk.core.facebook.social.utils.SocialWebRequestUtil;
import com.lanrato.riversdk.core.facebook.social.view.InviteFriendView;
import com.lanrato.riversdk.core.facebook.social.view.MyRewardView;
import com.lanrato.riversdk.core.facebook.social.view.PresentView;
import com.lanrato.riversdk.core.facebook.social.view.RewardCenterView;
import com.lanrato.riversdk.core.facebook.social.view.SocialItemListView;
import com.lanrato.riversdk.core.util.imageloader.ImageLoader;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also receives side-list clicks through OnItemClickCallback, so one instance drives both the
 * buttons and the item switching.
 */
public class FacebookSocialActivity extends BaseActivity implements View.OnClickListener, SocialItemListView.OnItemClickCallback {
    public static final String TAG = "FacebookSocialActivity";

    /**
     * Intent extra keys: REQUEST_BUNDLE holds the Bundle given to SocialWebRequestUtil and
     * SocialPresenter, and PARAMS_BUNDLE the Bundle that collects the parameters sent with each
     * server call.
     */
    public static final String REQUEST_BUNDLE = "REQUEST_BUNDLE";
    public static final String PARAMS_BUNDLE = "PARAMS_BUNDLE";

    /**
     * Keys shared by the side-list items and showContentView to pick the content view. The
     * PRESENT_GIFT item is added only when the red-point reply reports the function.
     */
    public static final String INVITE_FRIEND = "INVITE_FRIEND";
    public static final String REWARD_CENTER = "REWARD_CENTER";
    public static final String MY_REWARD = "MY_REWARD";
    public static final String PRESENT_GIFT = "PRESENT_GIFT";

    private ImageView mIvClose;
    private ImageView mIvQuestion;
    private ImageView mIvUserAvtar;
    private TextView mTvUsername;
    private TextView mTvInviteInfo;
    private ImageView mIvFBLike;
    private ImageView mIvFBShare;
    private ImageView mIvLineShare;

    /**
     * Shows one content view at a time. Every show clears it first, so a reused view is never
     * added twice.
     */
    private FrameLayout mFlContentArea;

    private InviteFriendView mInviteView;
    private RewardCenterView mRewardCenterView;
    private MyRewardView mMyRewardView;
    private PresentView mPresentView;

    /**
     * Set by the server init callback. The FAQ, like and share clicks, invites and the reward
     * center all wait until it is non-null, and the share buttons write their states back into it.
     */
    private SocialInfo mSocialInfo;
    /**
     * Parameters sent with each server call. It later gains the presenter's init data and the
     * "difference" clock offset, so a request made before those arrive goes without them.
     */
    private Bundle mParamsBundle;
    /**
     * Server time minus device time, in seconds. Stays 0 until the timestamp reply arrives.
     */
    private long mDifferenceTime = 0;
    private SocialPresenter mPresenter;

    private SocialItemListView mLvSocialItem;
    /**
     * Items of the side list in display order. The gift item is appended to this same list after
     * the red-point reply.
     */
    private List<SocialItemViewParams> mItemViewParams;

    /**
     * Facebook and LINE share payloads from the share-content reply. Both stay null until that
     * reply arrives.
     */
    private ShareContent mFBContent;
    private ShareContent mLineContent;

    /**
     * Flags from the red-point reply, compared with 1 for yes. Any other value, including the
     * default 0, means no.
     */
    private int mCanReceive;
    private int mExistFunstion;

    /**
     * Set once the LINE app was opened for sharing, so onResume reports the share a single time on
     * return.
     */
    private boolean mLineShareStatus = false;

    /**
     * These lists are handed to the views when the views are built and later refilled in place, so
     * the views and this activity keep sharing the same objects.
     */
    private List<Friend> mInviteFriendList = new ArrayList<>();
    private List<RewardItem> mRewardItemList = new ArrayList<>();
    private List<RewardRecordItem> mRewardRecordItemList = new ArrayList<>();

    private SocialWebRequestUtil mRequestUtil;

    /**
     * Gift friends from the latest load, and the same friends keyed by Facebook id. mergeList
     * later replaces the list but leaves the map alone, so the map can still give names for ids
     * the list no longer holds.
     */
    private List<Friend> mPresentFriendList = new ArrayList<>();
    private HashMap<String, Friend> mPresentFriendMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are looked up by name at run time through ResourceUtils instead of R
        // constants.
        setContentView(ResourceUtils.getLayoutId(this, "i1_sdk_fb_social_main_activity"));
        // The views are bound before init, so the callbacks started there find them in place.
        initView();
        init(this);
    }

    private void initView() {
        mIvClose = (ImageView) findViewById(ResourceUtils.getResourceId(this, "iv_close"));
        mIvQuestion = (ImageView) findViewById(ResourceUtils.getResourceId(this, "iv_question"));
        mIvUserAvtar = (ImageView) findViewById(ResourceUtils.getResourceId(this, "iv_user_avtar"));
        mIvFBLike = (ImageView) findViewById(ResourceUtils.getResourceId(this, "iv_fb_like"));
        mTvUsername = (TextView) findViewById(ResourceUtils.getResourceId(this, "tv_username"));
        mTvInviteInfo = (TextView) findViewById(ResourceUtils.getResourceId(this, "tv_invited_info"));
        mLvSocialItem = (SocialItemListView) findViewById(ResourceUtils.getResourceId(this, "lv_social_item"));
        mIvFBShare = (ImageView) findViewById(ResourceUtils.getResourceId(this, "iv_facebook_share"));
        mIvLineShare = (ImageView) findViewById(ResourceUtils.getResourceId(this, "iv_line_share"));
        mFlContentArea = (FrameLayout) findViewById(ResourceUtils.getResourceId(this, "fl_content_area"));

        mIvClose.setOnClickListener(this);
        mIvQuestion.setOnClickListener(this);
        mIvFBLike.setOnClickListener(this);
        mIvFBShare.setOnClickListener(this);
        mIvLineShare.setOnClickListener(this);

        initSocialListView();

    }

    private void initSocialListView() {
        // Each item gets a key, a drawable name and a string name. Three fixed items are built
        // here, and the gift item may follow later.
        SocialItemViewParams inviteItem = new SocialItemViewParams(INVITE_FRIEND, "i1_sdk_fb_social_friends_pic", "i1_sdk_fb_social_invite_friend");
        SocialItemViewParams rewardCenterItem = new SocialItemViewParams(REWARD_CENTER, "i1_sdk_fb_social_awards_pic", "i1_sdk_fb_social_reward_center");
        SocialItemViewParams myRewardItem = new SocialItemViewParams(MY_REWARD, "i1_sdk_fb_social_myself_pic", "i1_sdk_fb_social_reward");
        mItemViewParams = new ArrayList<>();
        mItemViewParams.add(inviteItem);
        mItemViewParams.add(rewardCenterItem);
        mItemViewParams.add(myRewardItem);
        mLvSocialItem.init(mItemViewParams);

        mLvSocialItem.setOnItemClickCallback(this);
        // This only marks the invite item as selected. Its content appears after the server init
        // callback calls showContentView.
        mLvSocialItem.selectItem(INVITE_FRIEND);
    }

    private void init(final Activity activity) {
        Bundle requestBundle = activity.getIntent().getBundleExtra(REQUEST_BUNDLE);
        mParamsBundle = activity.getIntent().getBundleExtra(PARAMS_BUNDLE);

        // The timestamp request starts at once, before the presenter has merged its data into
        // mParamsBundle.
        mRequestUtil = new SocialWebRequestUtil(requestBundle);
        requestServerGetTimestamp(activity);

        mPresenter = new SocialPresenter(requestBundle);
        // The presenter's result is merged into the params before any later request runs, because
        // those requests and handleInitCallback read keys such as "picture" and "name" from it.
        mPresenter.init(this, new ResultCallback<Bundle>() {
            @Override
            public void onSuccess(int statusCode, Bundle data) {
                mParamsBundle.putAll(data);
                handleInitCallback();
            }

            @Override
            public void onFailure(int statusCode, String resultMsg) {
                ToastUtil.toastByData(activity, resultMsg);
            }

            @Override
            public void onError(int statusCode, String resultMsg) {
                ToastUtil.toastByData(activity, resultMsg);
            }
        });
    }

    private void requestServerGetTimestamp(final Activity activity) {
        mRequestUtil.getServerTimestamp(activity, mParamsBundle, new ResultCallback<Long>() {
            @Override
            public void onSuccess(int statusCode, Long data) {
                long serverTime = data;
                // Both sides are in seconds because device milliseconds are divided by 1000. For
                // example, server 1,700,000,010 and device 1,700,000,000 give a difference of 10,
                // and a device clock that runs behind gives a positive value.
                long currentTime = System.currentTimeMillis() / 1000;
                long difference = serverTime - currentTime;
                mDifferenceTime = difference;
                // Stored here so that requests built from mParamsBundle afterwards carry the
                // offset.
                mParamsBundle.putLong("difference", mDifferenceTime);
            }

            @Override
            public void onFailure(int statusCode, String resultMsg) {
                ToastUtil.toastByData(activity, resultMsg);
            }

            @Override
            public void onError(int statusCode, String resultMsg) {
                ToastUtil.toastByData(activity, resultMsg);
            }
        });

    }

    private void handleInitCallback() {
        // Runs only after the presenter's data was merged, so "picture" and "name" are present
        // here.
        String picUrl = mParamsBundle.getString("picture");
        ImageLoader.getInstance(this).load(picUrl, mIvUserAvtar);
        mTvUsername.setText(mParamsBundle.getString("name"));
        // The three requests do not depend on one another and may answer in any order, so each
        // handler sets only its own fields.
        requestServerInit(this);

        requestServerGetShareContent(this);

        requestRedPointStatus(this);
    }

    private void requestServerInit(final Activity activity) {
        mRequestUtil.requestServerSocialInitial(activity, mParamsBundle, new ResultCallback<SocialInfo>() {
            @Override
            public void onSuccess(int statusCode, SocialInfo socialInfo) {
                handleServerInitCallback(socialInfo);
            }

            @Override
            public void onFailure(int statusCode, String resultMsg) {
                ToastUtil.toastByData(activity, resultMsg);
            }

            @Override
            public void onError(int statusCode, String resultMsg) {
                ToastUtil.toastByData(activity, resultMsg);
            }
        });
    }

    private void handleServerInitCallback(SocialInfo socialInfo) {
        mSocialInfo = socialInfo;

        // The accept count fills the header text and is later passed to the reward center view.
        int shareNum = mSocialInfo.getAcceptNum();
        setInviteText(shareNum);

        //设置底部按钮的显示
        updateShareImageView("FACEBOOK", mSocialInfo.getFbShareStatus());
        updateShareImageView("LINE", mSocialInfo.getLineShareStatus());

        // Shows the invite content now that mSocialInfo exists, matching the item selected at
        // start.
        showContentView(INVITE_FRIEND);

    }

    private void setInviteText(int shareNum) {
        String percentage = getResources().getString(ResourceUtils.getStringId(this, "i1_sdk_fb_social_invite_string"));
        // The resource string has a format slot for the count. With a count of 12, mark is "12"
        // and the red span covers characters 6 and 7, since endIndex is 8 and exclusive.
        String shareInfo = String.format(percentage, shareNum);
        String mark = String.valueOf(shareNum);
        // the number is highlighted at a fixed offset in the text
        int startIndex = 6;
        int endIndex = startIndex + mark.length();

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(shareInfo);
        // EXCLUSIVE_INCLUSIVE would also colour text inserted at the span's end. The text is set
        // once here, so only these characters turn red.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.RED), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        mTvInviteInfo.setText(spannableStringBuilder);
    }

    private void requestServerGetShareContent(final Activity activity) {
        mRequestUtil.requestServerShareContent(activity, mParamsBundle, new ResultCallback<ShareContent[]>() {
            @Override
            public void onSuccess(int statusCode, ShareContent[] data) {
                // Index 0 is read as the Facebook payload and index 1 as the LINE payload, for
                // fbShare and lineShare.
                mFBContent = data[0];
                mLineContent = data[1];
            }

            @Override
            public void onFailure(int statusCode, String resultMsg) {
                ToastUtil.toastByData(activity, resultMsg);
            }

            @Override
            public void onError(int statusCode, String resultMsg) {
                ToastUtil.toastByData(activity, resultMsg);
            }
        });
    }

    private void requestRedPointStatus(final Activity activity) {
        mRequestUtil.requestRedPointStatus(activity, mParamsBundle, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject data) {
                // A null reply leaves both flags at their earlier values and adds no gift item.
                if (null != data) {
                    mCanReceive = data.optInt("can_receive", 0);
                    mExistFunstion = data.optInt("exist_function", 0);

                    showPresentItem(mExistFunstion, mCanReceive);
                }
            }

            @Override
            public void onFailure(int statusCode, String resultMsg) {
                ToastUtil.toastByData(activity, resultMsg);

            }

            @Override
            public void onError(int statusCode, String resultMsg) {
                ToastUtil.toastByData(activity, resultMsg);
            }
        });
    }

    private void showPresentItem(int existnum, int canreceive) {
        // The gift item is added only when the function exists. Its red point shows only when
        // something can be received.
        if (existnum == 1) {
            SocialItemViewParams presentGift = new SocialItemViewParams(PRESENT_GIFT, "i1_sdk_fb_social_present_pic", "i1_sdk_fb_social_present_gift");
            if (canreceive == 1) {
                presentGift.setShowRedpoint(true);
            }
            mItemViewParams.add(presentGift);
            mLvSocialItem.update(mItemViewParams);
        }

        // The host's FB_SOCIAL callback gets the receive flag as its result code whether or not
        // the gift item was added. It is skipped when no callback is registered.
        BaseCallback baseCallback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.FB_SOCIAL);
        if (null != baseCallback) {
            baseCallback.onResult(canreceive, null);
        }
    }

    private void showContentView(String itemKey) {
        // The invite, reward-record and gift branches build their view on first use, swap it in
        // and then fetch data. The reward center fetches first and builds its view in the reply.
        // An unknown key does nothing.
        if (INVITE_FRIEND.equals(itemKey)) {
            initInviteView(this);

        } else if (REWARD_CENTER.equals(itemKey)) {
            requestServerRewardList(this);

        } else if (MY_REWARD.equals(itemKey)) {
            initMyRewardView(this);

        } else if (PRESENT_GIFT.equals(itemKey)) {
            initPresentView(this);
        }
    }

    private void initInviteView(final Activity activity) {
        // Built once and reused on later visits. Its listener passes the chosen invite tokens to
        // requestFBInvite.
        if (null == mInviteView) {
            mInviteView = new InviteFriendView(activity, mInviteFriendList, new InviteFriendView.OnInviteListener() {
                @Override
                public void onInvite(List<String> inviteFriends) {
                    requestFBInvite(activity, inviteFriends);
                }
            });

            mInviteView.setTag(REWARD_CENTER);
        }

        if (null != mFlContentArea) {
            mFlContentArea.removeAllViews();
            mFlContentArea.addView(mInviteView);
        }

        // Reloads on every visit, so returning to this item refreshes the friend list.
        loadInviteFriend(activity);

    }

    private void loadInviteFriend(final Activity activity) {
        mPresenter.loadInviteFriend(activity, new ResultCallback<List<Friend>>() {
            @Override
            public void onSuccess(int statusCode, List<Friend> data) {
                // A null or empty reply keeps the earlier list and the view's current contents.
                if (null != data && data.size() > 0) {
                    mInviteFriendList.clear();
                    mInviteFriendList.addAll(data);
                    mInviteView.updateData(data);
                }
            }

            @Override
            public void onFailure(int statusCode, String resultMsg) {
                ToastUtil.toastByData(activity, resultMsg);
            }

            @Override
            public void onError(int statusCode, String resultMsg) {
                ToastUtil.toastByData(activity, resultMsg);
            }
        });

    }

    private void requestFBInvite(final Activity activity, final List<String> inviteFriendsToken) {
        // Sends nothing and shows a toast when no friend is selected. mSocialInfo gives the title
        // and message, so nothing is sent until the server init has supplied it.
        if (mSocialInfo == null) {
            return;
        }
        if (inviteFriendsToken != null && inviteFriendsToken.size() != 0) {
            // The title and message come from mSocialInfo. The tokens and mParamsBundle go with
            // them.
            mPresenter.requestFacebookInviteFriends(activity, mSocialInfo.getInviteTitle(), mSocialInfo.getInviteMessage(), inviteFriendsToken, mParamsBundle, new ResultCallback<JSONObject>() {
                @Override
                public void onSuccess(int statusCode, JSONObject data) {
                    if (mInviteView != null) {
                        // After a successful invite, the same token list is handed to the view's
                        // update.
                        mInviteView.update(inviteFriendsToken);
                    }
                }

                @Override
                public void onFailure(int statusCode, String resultMsg) {
                    ToastUtil.toastByData(activity, resultMsg);
                }

                @Override
                public void onError(int statusCode, String resultMsg) {
                    ToastUtil.toastByData(activity, resultMsg);
                }
            });
        } else {
            ToastUtil.toastByResName(activity, "i1_sdk_fb_social_toast_no_choose_friend");
        }

    }

    private void requestServerRewardList(final Activity activity) {
        // The view is built only in the reply, so the reward center appears once the list arrives.
        // On failure the earlier content stays on screen.
        mRequestUtil.requestServerRewardList(activity, mParamsBundle, new ResultCallback<List<RewardItem>>() {
            @Override
            public void onSuccess(int statusCode, List<RewardItem> data) {
                initRewardCenter(activity, data);
            }

            @Override
            public void onFailure(int statusCode, String resultMsg) {
                ToastUtil.toastByData(activity, resultMsg);
            }

            @Override
            public void onError(int statusCode, String resultMsg) {
                ToastUtil.toastByData(activity, resultMsg);
            }
        });
    }

    private void initRewardCenter(final Activity activity, List<RewardItem> rewardItemList) {
        // Refilled in place, never reassigned, so it stays the object handed to RewardCenterView
        // when the view was first created. The accept count is read only at that first creation,
        // so until the server init has supplied mSocialInfo the previous view stays.
        if (mSocialInfo == null) {
            return;
        }
        mRewardItemList.clear();
        mRewardItemList.addAll(rewardItemList);

        if (null == mRewardCenterView) {
            mRewardCenterView = new RewardCenterView(activity, mSocialInfo.getAcceptNum(), mRewardItemList);
            mRewardCenterView.setTag(REWARD_CENTER);
        }

        if (null != mFlContentArea) {
            mFlContentArea.removeAllViews();
            mFlContentArea.addView(mRewardCenterView);
        }

        // Runs on every showing, after the shared list was refilled.
        mRewardCenterView.setProgress();
    }

    private void initMyRewardView(final Activity activity) {
        if (null == mMyRewardView) {
            // Records are fetched after the view is in place and handed to it through updateData
            // in the reply.
            mMyRewardView = new MyRewardView(activity, mRewardRecordItemList);
            mMyRewardView.setTag(MY_REWARD);
        }

        if (null != mFlContentArea) {
            mFlContentArea.removeAllViews();
            mFlContentArea.addView(mMyRewardView);
        }

        requestServerRewardRecord(activity);
    }

    private void requestServerRewardRecord(final Activity activity) {
        mRequestUtil.requestServerRewardRecord(activity, mParamsBundle, new ResultCallback<List<RewardRecordItem>>() {
            @Override
            public void onSuccess(int statusCode, List<RewardRecordItem> data) {
                // mMyRewardView is already set here, because initMyRewardView builds it before
                // starting this request.
                mMyRewardView.updateData(data);
            }

            @Override
            public void onFailure(int statusCode, String resultMsg) {
                ToastUtil.toastByData(activity, resultMsg);
            }

            @Override
            public void onError(int statusCode, String resultMsg) {
                ToastUtil.toastByData(activity, resultMsg);
            }
        });
    }

    private void initPresentView(final Activity activity) {
        if (null == mPresentView) {
            // The view reports two actions, each with a list of strings: receiving gifts and
            // sending gifts. Each action goes to its own server request.
            mPresentView = new PresentView(activity, mPresentFriendList, new PresentView.OnPresentListener() {
                @Override
                public void onReceive(List<String> receiveFriends) {
                    requestReceiveGift(activity, receiveFriends);
                }

                @Override
                public void onPresent(List<String> presentFriends) {
                    requestPresentGift(activity, presentFriends);
                }
            });
            mPresentView.setTag(PRESENT_GIFT);
        }

        if (null != mFlContentArea) {
            mFlContentArea.removeAllViews();
            mFlContentArea.addView(mPresentView);
        }

        // The friend list reloads on every visit and then gets its server status added.
        loadPresentFriends(activity);

    }

    private void loadPresentFriends(final Activity activity) {
        mPresenter.loadSendableFriends(activity, new ResultCallback<List<Friend>>() {
            @Override
            public void onSuccess(int statusCode, List<Friend> data) {

                if (null != data && data.size() > 0) {
                    mPresentFriendList.clear();
                    // Keeps the full friend data for merging. The map is rebuilt from the same
                    // list, so both describe this load.
                    mPresentFriendList.addAll(data);//保存所有好友的资料
                    mPresentFriendMap.clear();
                    for (Friend friend : mPresentFriendList) {
                        mPresentFriendMap.put(friend.getFbId(), friend);
                    }

                    // Status is requested only for a non-empty load, so an empty load leaves the
                    // gift view unchanged.
                    requestFriendStatus(activity, data);
                }
            }

            @Override
            public void onFailure(int statusCode, String resultMsg) {
                ToastUtil.toastByData(activity, resultMsg);
            }

            @Override
            public void onError(int statusCode, String resultMsg) {
                ToastUtil.toastByData(activity, resultMsg);
            }
        });
    }

    private void requestFriendStatus(final Activity activity, final List<Friend> data) {
        // After a gift action this is called with mPresentFriendList, which by then already holds
        // the merged status friends.
        mRequestUtil.requestFriendsStatus(activity, data, mParamsBundle, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                handleFriendStatus(activity, jsonObject);
            }

            @Override
            public void onFailure(int statusCode, String resultMsg) {
                ToastUtil.toastByData(activity, resultMsg);
            }

            @Override
            public void onError(int statusCode, String resultMsg) {
                ToastUtil.toastByData(activity, resultMsg);
            }
        });
    }

    private void handleFriendStatus(final Activity activity, JSONObject jsonObject) {
        try {
            // Overall flags for the view. A missing key gives 0.
            int canReceive = jsonObject.optInt("can_receive", 0);
            int canSend = jsonObject.optInt("can_send", 0);

            // Each entry gives a Friend with only an id from "SENDER" and a state from "COLOR";
            // mergeList fills in name and picture. A missing array gives an empty list.
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            List<Friend> statusFriends = new ArrayList<>();
            if (null != jsonArray) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject statusJson = jsonArray.getJSONObject(i);

                    Friend friend = new Friend();
                    friend.setFbId(statusJson.optString("SENDER"));
                    friend.setState(statusJson.optInt("COLOR"));

                    statusFriends.add(friend);
                }
            }

            //更新赠送列表
            mergeList(activity, statusFriends);
            //更新界面
            mPresentView.updateData(canReceive, canSend, mPresentFriendList);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each status friend takes its name and picture from the current list first, then from the map
     * of the last load, then from a placeholder. For example, the list holds A and B, the reply
     * has B and C, and the map holds A, B and C: B is filled from the list, C from the map, and
     * the list becomes B, C, dropping A.
     */
    private void mergeList(Activity activity, List<Friend> statusFriends) {
        for (int i = 0; i < statusFriends.size(); i++) {
            Friend statusFriend = statusFriends.get(i);
            String fbId = statusFriend.getFbId();

            boolean getInfo = false;
            // This is a linear search for each entry, so n status friends against m known friends
            // cost up to n times m comparisons.
            for (int j = 0; j < mPresentFriendList.size(); j++) {
                Friend orgFriend = mPresentFriendList.get(j);
                if (fbId.equals(orgFriend.getFbId())) {
                    statusFriend.setName(orgFriend.getName());
                    statusFriend.setPicture(orgFriend.getPicture());
                    getInfo = true;
                    break;
                }
            }

            if (!getInfo) {
                if (mPresentFriendMap.containsKey(fbId)) {
                    Friend knownFriend = mPresentFriendMap.get(fbId);
                    statusFriend.setName(knownFriend.getName());
                    statusFriend.setPicture(knownFriend.getPicture());
                } else {
                    statusFriend.setName(activity.getString(ResourceUtils.getStringId(activity, "i1_sdk_fb_social_unknown_friend")));
                    statusFriend.setPicture("drawable://" + ResourceUtils.getDrawableId(activity, "i1_sdk_fb_social_default_avatar"));
                }
            }
        }

        //清空原数据，添加新状态的数据
        mPresentFriendList.clear();
        mPresentFriendList.addAll(statusFriends);
    }

    private void requestReceiveGift(final Activity activity, List<String> receiveFriends) {
        mRequestUtil.requestServerReceiveGift(activity, receiveFriends, mParamsBundle, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                // After a successful receive, statuses are fetched again for the current list,
                // which rebuilds the list and refreshes the view.
                requestFriendStatus(activity, mPresentFriendList);
            }

            @Override
            public void onFailure(int statusCode, String resultMsg) {
                ToastUtil.toastByData(activity, resultMsg);
            }

            @Override
            public void onError(int statusCode, String resultMsg) {
                ToastUtil.toastByData(activity, resultMsg);
            }
        });
    }

    private void requestPresentGift(final Activity activity, List<String> presentFriends) {
        mRequestUtil.requestServerPresentGift(activity, presentFriends, mParamsBundle, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                // The same status refresh follows a successful send.
                requestFriendStatus(activity, mPresentFriendList);
            }

            @Override
            public void onFailure(int statusCode, String resultMsg) {
                ToastUtil.toastByData(activity, resultMsg);
            }

            @Override
            public void onError(int statusCode, String resultMsg) {
                ToastUtil.toastByData(activity, resultMsg);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs when the activity comes back after LINE was opened. The flag is cleared first so
        // later resumes do not report again.
        if (mLineShareStatus) {
            mLineShareStatus = false;
            // No share id is available for LINE here, so an empty string is sent with the report.
            String shareId = "";
            requestServerShared(this, shareId, "LINE");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are forwarded only once init has created the presenter.
        if (mPresenter != null) {
            mPresenter.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks are matched by view identity against the bound fields.
        if (view.equals(mIvClose)) {
            if (mPresenter != null) {
                mPresenter.closeActivity(this);
            }

        } else if (view.equals(mIvQuestion)) {
            // The FAQ and the buttons below act only once the server init has supplied
            // mSocialInfo. Until then a click does nothing.
            if (mPresenter != null && mSocialInfo != null) {
                final String title = mSocialInfo.getNoticeTitle();
                String message = mSocialInfo.getNoticeMessage();
                mPresenter.openFaq(this, title, message);
            }

        } else if (view.equals(mIvFBLike) && mSocialInfo != null) {
            fbLike();
        } else if (view.equals(mIvFBShare) && mSocialInfo != null) {
            fbShare(this);
        } else if (view.equals(mIvLineShare) && mSocialInfo != null) {
            lineShare(this);
        }
    }

    @Override
    public void onItemClick(int position, String itemKey) {
        // Picking an item rebuilds or reloads its content every time, even when it is already
        // shown.
        showContentView(itemKey);
    }


    private void fbLike() {
        // The like is reported to the server as the page opens, without waiting for anything from
        // the page. A successful reply changes nothing on screen.
        requestServerLiked(this);
        WebViewUtil.openWebView(this, mSocialInfo.getFansPage());
    }

    private void requestServerLiked(final Activity activity) {
        mRequestUtil.requestServerLiked(activity, mParamsBundle, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
            }

            @Override
            public void onFailure(int statusCode, String resultMsg) {
                ToastUtil.toastByData(activity, resultMsg);
            }

            @Override
            public void onError(int statusCode, String resultMsg) {
                ToastUtil.toastByData(activity, resultMsg);
            }
        });
    }

    private void fbShare(final Activity activity) {
        // A share button moves through states. A reported share turns it to GET_STATE, and a click
        // in that state claims the reward with share id "0", which turns it to GOT_STATE.
        int status = mSocialInfo.getFbShareStatus();
        if (status == SocialInfo.GET_STATE) {
            requestServerGetReward(activity, "0", "FACEBOOK");
        } else {
            // Shares mFBContent from the share-content reply, then reports the share id the
            // presenter returns.
            mPresenter.fbShare(this, mFBContent, new ResultCallback<String>() {
                @Override
                public void onSuccess(int statusCode, String shareId) {
                    requestServerShared(activity, shareId, "FACEBOOK");
                }

                @Override
                public void onFailure(int statusCode, String resultMsg) {
                    ToastUtil.toastByData(activity, resultMsg);
                }

                @Override
                public void onError(int statusCode, String resultMsg) {
                    ToastUtil.toastByData(activity, resultMsg);
                }
            });
        }
    }

    private void requestServerShared(final Activity activity, String shareId, String platform) {
        mRequestUtil.requestServerShared(activity, shareId, platform, mParamsBundle, new ResultCallback<String>() {
            @Override
            public void onSuccess(int statusCode, String reward) {
                // The string the server returns picks which button to update. It is matched
                // case-insensitively against "LINE" and "FACEBOOK".
                updateShareImageView(reward, SocialInfo.GET_STATE);
            }

            @Override
            public void onFailure(int statusCode, String resultMsg) {
                ToastUtil.toastByData(activity, resultMsg);
            }

            @Override
            public void onError(int statusCode, String resultMsg) {
                ToastUtil.toastByData(activity, resultMsg);
            }
        });
    }

    private void lineShare(final Activity activity) {
        int status = mSocialInfo.getLineShareStatus();
        if (status == SocialInfo.GET_STATE) {
            requestServerGetReward(activity, "0", "LINE");
        } else {
            mPresenter.lineShare(this, mLineContent, new ResultCallback<Boolean>() {
                @Override
                public void onSuccess(int statusCode, Boolean data) {
                    // This only marks that LINE was opened. The share itself is reported later in
                    // onResume.
                    mLineShareStatus = true;
                }

                @Override
                public void onFailure(int statusCode, String resultMsg) {
                    // A failure shows a fixed message about the LINE app instead of the server
                    // text.
                    mLineShareStatus = false;
                    ToastUtil.toastByResName(activity, "i1_sdk_fb_social_not_found_line_app");
                }

                @Override
                public void onError(int statusCode, String resultMsg) {
                    ToastUtil.toastByData(activity, resultMsg);
                }
            });
        }

    }

    private void requestServerGetReward(final Activity activity, String shareId, String platform) {
        mRequestUtil.requestServerGetReward(activity, shareId, platform, mParamsBundle, new ResultCallback<String>() {
            @Override
            public void onSuccess(int statusCode, String reward) {
                // The returned string again picks the button, now moving it to GOT_STATE.
                updateShareImageView(reward, SocialInfo.GOT_STATE);
            }

            @Override
            public void onFailure(int statusCode, String resultMsg) {
                ToastUtil.toastByData(activity, resultMsg);
            }

            @Override
            public void onError(int statusCode, String resultMsg) {
                ToastUtil.toastByData(activity, resultMsg);
            }
        });
    }

    /**
     * Writes the new state into mSocialInfo and picks a drawable name, so mSocialInfo must already
     * be set. A platform string matching neither name, or a state other than GET_STATE or
     * GOT_STATE, leaves the image unchanged.
     */
    private void updateShareImageView(String reward, int status) {
        String bottomPic = null;
        ImageView target = null;
        if ("LINE".equalsIgnoreCase(reward)) {
            target = mIvLineShare;
            mSocialInfo.setLineShareStatus(status);

            if (status == SocialInfo.GET_STATE) {
                bottomPic = "i1_sdk_fb_social_line_get_btn";
            } else if (status == SocialInfo.GOT_STATE) {
                // In GOT_STATE the button stops taking clicks, so no further share or claim starts
                // from it.
                target.setClickable(false);
                bottomPic = "i1_sdk_fb_social_line_got_btn";
            }

        } else if ("FACEBOOK".equalsIgnoreCase(reward)) {
            target = mIvFBShare;
            mSocialInfo.setFBShareStatus(status);

            if (status == SocialInfo.GET_STATE) {
                bottomPic = "i1_sdk_fb_social_facebook_get_btn";
            } else if (status == SocialInfo.GOT_STATE) {
                target.setClickable(false);
                bottomPic = "i1_sdk_fb_social_facebook_got_btn";
            }
        }

        // The image changes only when a drawable name was chosen, and target is always set in that
        // case.
        if (StringVerifyUtil.isNotEmpty(bottomPic)) {
            target.setImageResource(ResourceUtils.getDrawableId(this, bottomPic));
        }
    }
}
