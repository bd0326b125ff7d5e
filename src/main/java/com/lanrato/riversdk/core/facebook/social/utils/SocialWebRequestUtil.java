/*
 * Wraps the social backend's HTTP endpoints as asynchronous calls, each of which builds its URL by
 * appending a fixed path to a host read from settings at construction. Each request builds a
 * RequestEntity from the shared secret key and a parameter Bundle, sometimes copied and extended
 * with call-specific keys, and sends it by POST through the DoRequestUtil singleton. Each response
 * goes through the inherited paraseResultAndCallback check. Only when that check passes, and the
 * "data" object is present where the method needs it, is the parsed or raw payload handed to the
 * ResultCallback with code 1. Transport errors are sent to the callback as code 10001 with the
 * message.
 */
package com.lanrato.riversdk.core.facebook.social.utils;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.facebook.social.model.Friend;
import com.lanrato.riversdk.core.facebook.social.model.RewardItem;
import com.lanrato.riversdk.core.facebook.social.model.RewardRecordItem;
import com.lanrato.riversdk.core.facebook.social.model.ShareContent;
import com.lanrato.riversdk.core.facebook.social.model.SocialInfo;
import com.lanrato.riversdk.core.facebook.utils.WebRequestUtil;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.DoRequestUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SocialWebRequestUtil extends WebRequestUtil {
	public static final String TAG = "SocialWebRequestUtil";

	/**
	 * Social backend base URL. Each method joins it to a path such as "social/basic" with plain
	 * string concatenation and adds no separator, so the stored value needs its own trailing
	 * slash.
	 */
	private String mFBSocialAppHost;
	/**
	 * Passed to every getRequestEntity call and to the timestamp request, so every request is
	 * built with the same key.
	 */
	private String mSecretKey;

	/**
	 * Bundle.getString returns null for an absent key, so a settings Bundle without these entries
	 * leaves both fields null. Every URL would then begin with the text "null".
	 */
	public SocialWebRequestUtil(Bundle fbSettings) {
		this.mFBSocialAppHost = fbSettings.getString("FBSOCIAL_APP_HOST");
		this.mSecretKey = fbSettings.getString("SECRETKEY");
	}
	
	/**
	 * Hands the "common/time" URL and the secret key to the inherited timestamp helper. The
	 * parsing and callback handling for this endpoint happen there.
	 */
	public void getServerTimestamp(final Activity activity, Bundle params, ResultCallback<Long> callback) {
		requestServerTimestamp(activity, mFBSocialAppHost + "common/time", mSecretKey, params, callback);
	}

	/** 服务器初始化信息 **/
	public void requestServerSocialInitial(final Activity activity, Bundle params,
			final ResultCallback<SocialInfo> callback) {
		// Every other request method follows the same pattern as this one: build the URL, POST the
		// signed entity, then gate success on the inherited result check and the presence of
		// "data".
		String requestUrl = mFBSocialAppHost + "social/basic";
		DoRequestUtil.getInstance().doPostRequest(activity, requestUrl, getRequestEntity(mSecretKey, params), true, new NetCallback<JSONObject>() {

			@Override
			public void callbackSuccess(JSONObject result) {
				LogHelper.i(TAG, "requestServerSocialInitial callbackSuccess result=" + (result == null ? "null" : result.toString()));
				// The boolean decides whether the payload is used at all. When it is false, this
				// method itself never calls onSuccess.
				boolean isSuccess = paraseResultAndCallback(result, callback);
				JSONObject mJsonObj = result.optJSONObject("data");
				// Both conditions must hold. A successful result that has no "data" object
				// produces no onSuccess call from here.
				if (isSuccess && mJsonObj != null) {
					SocialInfo socialInfo = new SocialInfo(mJsonObj);
					callback.onSuccess(1, socialInfo);
				}
			}

			@Override
			public void callbackError(String msg) {
				LogHelper.e(TAG, "requestServerSocialInitial callbackError msg=" + msg);
				// Transport failures always report the fixed code 10001 together with the message
				// from the network layer.
				callback.onError(10001, msg);
			}
		});
	}

	public void requestServerShareContent(final Activity activity, Bundle params,
			final ResultCallback<ShareContent[]> callback) {
		String requestUrl = mFBSocialAppHost + "social/share_content";
		DoRequestUtil.getInstance().doPostRequest(activity, requestUrl, getRequestEntity(mSecretKey, params), true, new NetCallback<JSONObject>() {

			@Override
			public void callbackSuccess(JSONObject result) {
				LogHelper.i(TAG, "requestServerShareContent callbackSuccess result=" + (result == null ? "null" : result.toString()));
				boolean isSuccess = paraseResultAndCallback(result, callback);
				JSONObject mJsonObj = result.optJSONObject("data");
				if (isSuccess && mJsonObj != null) {
					// The array has a fixed shape: slot 0 is built from the "FACEBOOK" object and
					// slot 1 from the "LINE" object. If a key is absent, optJSONObject gives null
					// and that null is still passed to the ShareContent constructor.
					ShareContent content[] = new ShareContent[2];
					content[0] = new ShareContent(mJsonObj.optJSONObject("FACEBOOK"));
					content[1] = new ShareContent(mJsonObj.optJSONObject("LINE"));
					callback.onSuccess(1, content);
				}
			}

			@Override
			public void callbackError(String msg) {
				LogHelper.e(TAG, "requestServerShareContent callbackError msg=" + msg);
				callback.onError(10001, msg);
			}
		});
	}

	/**
	 * Unlike the initial and share-content calls, this method does no model mapping and returns
	 * the raw "data" object to the caller.
	 */
	public void requestServerLiked(final Activity activity, Bundle params, final ResultCallback<JSONObject> callback) {
		String requestUrl = mFBSocialAppHost + "social/like";
		DoRequestUtil.getInstance().doPostRequest(activity, requestUrl, getRequestEntity(mSecretKey, params), true, new NetCallback<JSONObject>() {

			@Override
			public void callbackSuccess(JSONObject result) {
				LogHelper.i(TAG, "requestServerLiked callbackSuccess result=" + (result == null ? "null" : result.toString()));
				boolean isSuccess = paraseResultAndCallback(result, callback);
				JSONObject mJsonObj = result.optJSONObject("data");
				if (isSuccess && mJsonObj != null) {
					callback.onSuccess(1, mJsonObj);
				}
			}

			@Override
			public void callbackError(String msg) {
				LogHelper.e(TAG, "requestServerLiked callbackError msg=" + msg);
				callback.onError(10001, msg);
			}
		});
	}

	public void requestServerInvited(final Activity activity, String requestId, String invitedFriendList, Bundle params,
			final ResultCallback<JSONObject> callback) {
		// The caller's params are copied into a new Bundle before the invite keys are added, so
		// the caller's Bundle is left unmodified. A "requestId" or "invitees" key already in
		// params is overwritten.
		Bundle _params = new Bundle();
		_params.putAll(params);
		_params.putString("requestId", requestId);
		_params.putString("invitees", invitedFriendList);
		RequestEntity entity = getRequestEntity(mSecretKey, _params);

		String requestUrl = mFBSocialAppHost + "social/invite";
		DoRequestUtil.getInstance().doPostRequest(activity, requestUrl, entity, true, new NetCallback<JSONObject>() {

			@Override
			public void callbackSuccess(JSONObject result) {
				LogHelper.i(TAG, "requestServerInvited callbackSuccess result=" + (result == null ? "null" : result.toString()));
				boolean isSuccess = paraseResultAndCallback(result, callback);
				if (isSuccess) {
					// The invite result carries no payload: success is reported with a null value,
					// and any "data" in the response is ignored.
					callback.onSuccess(1, null);
				}
			}

			@Override
			public void callbackError(String msg) {
				LogHelper.e(TAG, "requestServerInvited callbackError msg=" + msg);
				callback.onError(10001, msg);
			}
		});
	}

	public void requestServerRewardList(final Activity activity, Bundle params, final ResultCallback<List<RewardItem>> callback) {
		String requestUrl = mFBSocialAppHost + "social/reward_list";
		DoRequestUtil.getInstance().doPostRequest(activity, requestUrl, getRequestEntity(mSecretKey, params), true, new NetCallback<JSONObject>() {

			@Override
			public void callbackSuccess(JSONObject result) {
				LogHelper.i(TAG, "requestServerRewardList callbackSuccess result=" + (result == null ? "null" : result.toString()));
				// Parsing is delegated to a private helper so the anonymous callback stays short.
				// The record endpoint uses the same layout.
				handleRewardListCallback(result, callback);
			}

			@Override
			public void callbackError(String msg) {
				LogHelper.e(TAG, "requestServerRewardList callbackError msg=" + msg);
				callback.onError(10001, msg);
			}
		});
	}

	/**
	 * Builds the reward list from data.reward_list. If the array is absent, an empty list is still
	 * delivered as a success. Each element is read with optJSONObject, so a non-object element
	 * reaches the RewardItem constructor as null rather than being skipped.
	 */
	private void handleRewardListCallback(JSONObject jsonObject, ResultCallback<List<RewardItem>> callback) {
		boolean isSuccess = paraseResultAndCallback(jsonObject, callback);
		JSONObject mJsonObj = jsonObject.optJSONObject("data");
		if (isSuccess && mJsonObj != null) {
			List<RewardItem> rewardList = new ArrayList<RewardItem>();
			JSONArray jsonArray = mJsonObj.optJSONArray("reward_list");
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonItem = jsonArray.optJSONObject(i);
					RewardItem rewardItem = new RewardItem(jsonItem);
					rewardList.add(rewardItem);
				}
			}
			callback.onSuccess(1, rewardList);
		}
	}

	public void requestServerGetReward(final Activity activity, String rewardId, String rewardType, Bundle params,
			final ResultCallback<String> callback) {
		Bundle _params = new Bundle();
		_params.putAll(params);
		// A reward id of exactly "0" leaves the "rewardId" key unset, so the request carries only
		// the reward type. A null rewardId is not equal to "0" and is still put.
		if (!"0".equals(rewardId)) {
			_params.putString("rewardId", rewardId);
		}
		_params.putString("rewardType", rewardType);
		RequestEntity entity = getRequestEntity(mSecretKey, _params);

		String requestUrl = mFBSocialAppHost + "social/reward";
		DoRequestUtil.getInstance().doPostRequest(activity, requestUrl, entity, true, new NetCallback<JSONObject>() {

			@Override
			public void callbackSuccess(JSONObject result) {
				LogHelper.i(TAG, "requestServerGetReward callbackSuccess result=" + (result == null ? "null" : result.toString()));
				boolean isSuccess = paraseResultAndCallback(result, callback);
				JSONObject mJsonObj = result.optJSONObject("data");
				if (isSuccess && mJsonObj != null) {
					// optString returns an empty string when "rewardType" is missing, so the
					// callback may receive "" instead of null.
					String receivedRewardType = mJsonObj.optString("rewardType");
					callback.onSuccess(1, receivedRewardType);
				}
			}

			@Override
			public void callbackError(String msg) {
				LogHelper.e(TAG, "requestServerGetReward callbackError msg=" + msg);
				callback.onError(10001, msg);
			}
		});
	}

	public void requestServerRewardRecord(Activity activity, Bundle params, final ResultCallback<List<RewardRecordItem>> callback) {
		String requestUrl = mFBSocialAppHost + "social/reward_record";
		DoRequestUtil.getInstance().doPostRequest(activity, requestUrl, getRequestEntity(mSecretKey, params), true, new NetCallback<JSONObject>() {

			@Override
			public void callbackSuccess(JSONObject result) {
				LogHelper.i(TAG, "requestServerRewardRecord callbackSuccess result=" + (result == null ? "null" : result.toString()));
				handlerRewardRecordCallback(result, callback);
			}

			@Override
			public void callbackError(String msg) {
				LogHelper.e(TAG, "requestServerRewardRecord callbackError msg=" + msg);
				callback.onError(10001, msg);
			}
		});
	}

	/**
	 * Mirrors the reward-list helper, but reads "record_list" and builds RewardRecordItem objects.
	 * An absent array yields an empty list that is still reported as success.
	 */
	private void handlerRewardRecordCallback(JSONObject jsonObject, final ResultCallback<List<RewardRecordItem>> callback) {
		boolean isSuccess = paraseResultAndCallback(jsonObject, callback);
		JSONObject mJsonObj = jsonObject.optJSONObject("data");
		if (isSuccess && mJsonObj != null) {
			List<RewardRecordItem> recordList = new ArrayList<RewardRecordItem>();
			JSONArray jsonArray = mJsonObj.optJSONArray("record_list");
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonItem = jsonArray.optJSONObject(i);
					RewardRecordItem recordItem = new RewardRecordItem(jsonItem);
					recordList.add(recordItem);
				}
			}
			callback.onSuccess(1, recordList);
		}
	}

	public void requestServerShared(final Activity activity, String shareId, String shareType, Bundle params,
			final ResultCallback<String> callback) {
		Bundle _params = new Bundle();
		_params.putAll(params);
		// A null or empty share id leaves "postId" unset, while "shareType" is always added, even
		// when it is null.
		if (StringVerifyUtil.isNotEmpty(shareId)) {
			_params.putString("postId", shareId);
		}
		_params.putString("shareType", shareType);
		RequestEntity entity = getRequestEntity(mSecretKey, _params);

		String requestUrl = mFBSocialAppHost + "social/share";
		DoRequestUtil.getInstance().doPostRequest(activity, requestUrl, entity, true, new NetCallback<JSONObject>() {

			@Override
			public void callbackSuccess(JSONObject result) {
				LogHelper.i(TAG, "requestServerShared callbackSuccess result=" + (result == null ? "null" : result.toString()));
				boolean isSuccess = paraseResultAndCallback(result, callback);
				JSONObject mJsonObj = result.optJSONObject("data");
				if (isSuccess && mJsonObj != null) {
					// The callback receives the share type the server echoed back; optString gives
					// "" when it is missing.
					String sharedType = mJsonObj.optString("shareType");
					callback.onSuccess(1, sharedType);
				}
			}

			@Override
			public void callbackError(String msg) {
				LogHelper.e(TAG, "requestServerShared callbackError msg=" + msg);
				callback.onError(10001, msg);
			}
		});
	}

	public void requestFriendsStatus(final Activity activity, List<Friend> friendList, Bundle params,
			final ResultCallback<JSONObject> callback) {
		// Joins the friends' Facebook ids into one comma-separated string. For ids "11" and "22"
		// the loop builds "11,22," and the trim below leaves "11,22".
		StringBuilder fbids_2gether = new StringBuilder();
		// The size guard keeps an empty list from reaching setLength(-1), which would throw. An
		// empty list is sent as an empty "friendList" value.
		if (friendList.size() > 0) {
			for (int i = 0; i < friendList.size(); ++i) {
				fbids_2gether.append(friendList.get(i).getFbId() + ",");
			}
			// drop the trailing comma
			fbids_2gether.setLength(fbids_2gether.length() - 1);
		}
		Bundle _params = new Bundle();
		_params.putAll(params);
		_params.putString("friendList", fbids_2gether.toString());
		RequestEntity entity = getRequestEntity(mSecretKey, _params);

		// The friend status response is returned as the raw "data" object, with no per-friend
		// mapping done here.
		String findFriendsUrl = mFBSocialAppHost + "social/getfriendlist";
		DoRequestUtil.getInstance().doPostRequest(activity, findFriendsUrl, entity, true, new NetCallback<JSONObject>() {

			@Override
			public void callbackSuccess(JSONObject result) {
				LogHelper.i(TAG, "requestFriendsStatus callbackSuccess result=" + (result == null ? "null" : result.toString()));
				boolean isSuccess = paraseResultAndCallback(result, callback);
				JSONObject mJsonObj = result.optJSONObject("data");
				if (isSuccess && mJsonObj != null) {
					callback.onSuccess(1, mJsonObj);
				}
			}

			@Override
			public void callbackError(String msg) {
				LogHelper.e(TAG, "requestFriendsStatus callbackError msg=" + msg);
				callback.onError(10001, msg);
			}
		});
	}

	/**
	 * Sends only the caller's params with no extra keys, and returns the raw "data" object.
	 */
	public void requestRedPointStatus(final Activity activity, Bundle params, final ResultCallback<JSONObject> callback) {
		String requestUrl = mFBSocialAppHost + "social/initstatus";
		DoRequestUtil.getInstance().doPostRequest(activity, requestUrl, getRequestEntity(mSecretKey, params), true, new NetCallback<JSONObject>() {

			@Override
			public void callbackSuccess(JSONObject result) {
				LogHelper.i(TAG, "requestRedPointStatus callbackSuccess result=" + (result == null ? "null" : result.toString()));
				boolean isSuccess = paraseResultAndCallback(result, callback);
				JSONObject mJsonObj = result.optJSONObject("data");
				if (isSuccess && mJsonObj != null) {
					callback.onSuccess(1, mJsonObj);
				}
			}

			@Override
			public void callbackError(String msg) {
				LogHelper.e(TAG, "requestRedPointStatus callbackError msg=" + msg);
				callback.onError(10001, msg);
			}
		});
	}

	public void requestServerReceiveGift(final Activity activity, List<String> giftSenderList, Bundle params,
			final ResultCallback<JSONObject> callback) {
		// Same comma-join as for friends, but over plain sender strings. For ["a","b","c"] the
		// result is "a,b,c", and an empty list gives "".
		StringBuilder fbids_2gether = new StringBuilder();
		if (giftSenderList.size() > 0) {
			for (int i = 0; i < giftSenderList.size(); ++i) {
				fbids_2gether.append(giftSenderList.get(i) + ",");
			}
			// drop the trailing comma
			fbids_2gether.setLength(fbids_2gether.length() - 1);
		}
		Bundle _params = new Bundle();
		_params.putAll(params);
		// The joined senders go under the key "list", the same key the present-gift request uses
		// for its recipients.
		_params.putString("list", fbids_2gether.toString());
		RequestEntity entity = getRequestEntity(mSecretKey, _params);

		String requestUrl = mFBSocialAppHost + "social/receivegift";
		DoRequestUtil.getInstance().doPostRequest(activity, requestUrl, entity, true, new NetCallback<JSONObject>() {

			@Override
			public void callbackSuccess(JSONObject result) {
				LogHelper.i(TAG, "requestServerReceiveGift callbackSuccess result=" + (result == null ? "null" : result.toString()));
				boolean isSuccess = paraseResultAndCallback(result, callback);
				if (isSuccess) {
					// As with invites, receiving gifts reports success with a null value and
					// ignores any "data" object.
					callback.onSuccess(1, null);
				}
			}

			@Override
			public void callbackError(String msg) {
				LogHelper.e(TAG, "requestServerReceiveGift callbackError msg=" + msg);
				callback.onError(10001, msg);
			}
		});
	}

	/**
	 * Joins the recipient ids the same way and posts them under "list" to the send-gift endpoint.
	 */
	public void requestServerPresentGift(final Activity activity, List<String> sendList, Bundle params,
			final ResultCallback<JSONObject> callback) {
		StringBuilder fbids_2gether = new StringBuilder();
		if (sendList.size() > 0) {
			for (int i = 0; i < sendList.size(); ++i) {
				fbids_2gether.append(sendList.get(i) + ",");
			}
			// drop the trailing comma
			fbids_2gether.setLength(fbids_2gether.length() - 1);
		}
		Bundle _params = new Bundle();
		_params.putAll(params);
		_params.putString("list", fbids_2gether.toString());
		RequestEntity entity = getRequestEntity(mSecretKey, _params);

		String requestUrl = mFBSocialAppHost + "social/sendgift";
		DoRequestUtil.getInstance().doPostRequest(activity, requestUrl, entity, true, new NetCallback<JSONObject>() {

			@Override
			public void callbackSuccess(JSONObject result) {
				LogHelper.i(TAG, "requestServerPresentGift callbackSuccess result=" + (result == null ? "null" : result.toString()));
				boolean isSuccess = paraseResultAndCallback(result, callback);
				JSONObject mJsonObj = result.optJSONObject("data");
				if (isSuccess && mJsonObj != null) {
					// Unlike receiving gifts, this call returns the response's "data" object, and
					// only when that object is present.
					callback.onSuccess(1, mJsonObj);
				}
			}

			@Override
			public void callbackError(String msg) {
				LogHelper.e(TAG, "requestServerPresentGift callbackError msg=" + msg);
				callback.onError(10001, msg);
			}
		});
	}

}
