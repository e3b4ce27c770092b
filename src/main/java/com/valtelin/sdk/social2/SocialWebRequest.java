/*
 * Wraps the server's social endpoints: likes, reward lists and claims, shares, invites, share
 * content, reward records, server time, friend status, notification dots, and gifts. Each public
 * method copies or takes the caller's Bundle, adds its own fields, and packages it with the stored
 * secret key through the inherited buildRequestEntity. It then posts to host plus a relative path
 * through the DoRequestUtil singleton. An anonymous SimpleCallback turns the JSON reply into a
 * typed result for the caller's RequestCallback: transport errors become onError(10001, msg), and
 * replies that pass the inherited checkResult become onSuccess(1, result). host and secretKey are
 * set once in the constructor and shared by every request.
 */
package com.valtelin.sdk.social2;

import android.app.Activity;
import android.os.Bundle;

import com.valtelin.sdk.callback.RequestCallback;
import com.valtelin.sdk.callback.SimpleCallback;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.facebook.social.model.Friend;
import com.valtelin.sdk.core.model.RequestEntity;
import com.valtelin.sdk.http2.DoRequestUtil;
import com.valtelin.sdk.model2.RewardItem;
import com.valtelin.sdk.model2.RewardRecordItem;
import com.valtelin.sdk.model2.ShareContent;
import com.valtelin.sdk.model2.ShareLink;
import com.valtelin.sdk.request4.ServerTimeRequester;
import com.valtelin.sdk.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SocialWebRequest extends ServerTimeRequester {
	/**
	 * Log tag used by every success and error log line in this class.
	 */
	public static final String	TAG	= "SocialWebRequestUtil";

	/**
	 * Prefix joined to relative paths with plain concatenation and no separator, so it must end
	 * with the separator itself: "H/" + "social/like" gives "H/social/like". A missing Bundle key
	 * leaves it null, and the URL then starts with the text "null".
	 */
	private String				host;
	/**
	 * Passed unchanged to every buildRequestEntity call and to requestServerTimestamp.
	 */
	private String				secretKey;

	/**
	 * 构造函数，外部调用接口
	 * 
	 * @param param
	 */
	public SocialWebRequest(Bundle param) {
		// Both values are read once here, so later changes to the constructor's Bundle do not
		// reach requests.
		this.host = param.getString("FBSOCIAL_APP_HOST");
		this.secretKey = param.getString("SECRETKEY");
	}

	/**
	 * 请求服务器点赞
	 * 
	 * @param activity
	 * @param params
	 * @param callback
	 */
	public void like(Activity activity, Bundle params, final RequestCallback<JSONObject> callback) {

		String url = host + "social/like";
		// The caller's params are sent as given, with no fields added.
		RequestEntity request = buildRequestEntity(this.secretKey, params);

		// The anonymous SimpleCallback adapts the network layer's two-method interface to the
		// caller's RequestCallback.
		DoRequestUtil.getInstance().postRequest(activity, url, request, true,
				new SimpleCallback<JSONObject>() {

					@Override
					public void callbackError(String errMsg) {
						LogHelper.e(TAG, "requestServerLiked callbackError msg=" + errMsg);
						// Every transport failure in this class is reported with the fixed code
						// 10001, so callers can tell these apart only by errMsg.
						callback.onError(10001, errMsg);
					}

					@Override
					public void callbackSuccess(JSONObject response) {
						LogHelper.i(TAG,
								"requestServerLiked callbackSuccess result=" + StringUtils.formatJson(response));
						// When checkResult rejects the response, this method sends nothing more
						// to the callback.
						if (!SocialWebRequest.this.checkResult(response, callback)) {
							return;
						}

						JSONObject data = response.optJSONObject("data");
						// A response that passes checkResult but has no "data" object calls
						// neither onSuccess nor onError on the caller's callback.
						if (data != null) {
							// The whole "data" object is handed back unparsed; 1 is the success
							// code used by every method here.
							callback.onSuccess(1, data);
						}
					}
				});
	}

	/**
	 * 解析可领取的奖励列表数据
	 * 
	 * @param resp
	 * @param callback
	 */
	private void parseRewardList(JSONObject resp, final RequestCallback<List<RewardItem>> callback) {

		// A reply that fails checkResult ends here; whatever the caller hears in that case comes
		// from checkResult, not from this method.
		if (!checkResult(resp, callback)) {
			return;
		}

		JSONObject data = resp.optJSONObject("data");
		// With no "data" object the caller's callback is never invoked.
		if (data == null) {
			return;
		}

		List<RewardItem> rewardList = new ArrayList<RewardItem>();
		// A missing "reward_list" still reports success with an empty list. For example,
		// {"data":{}} yields onSuccess(1, []), while a reply with no "data" yields no callback at
		// all.
		JSONArray jsonFriendArr = data.optJSONArray("reward_list");
		if (jsonFriendArr != null) {
			for (int i = 0; i < jsonFriendArr.length(); i++) {
				// optJSONObject returns null for an element that is not an object, and that null
				// is passed to the RewardItem constructor as is.
				rewardList.add(new RewardItem(jsonFriendArr.optJSONObject(i)));
			}
		}

		callback.onSuccess(1, rewardList);
	}

	/**
	 * 请求服务器获取可领取的奖励列表
	 * 
	 * @param activity
	 * @param params
	 * @param callback
	 */
	public void getRewardList(Activity activity, Bundle params, final RequestCallback<List<RewardItem>> callback) {

		String url = host + "social/reward_list";
		RequestEntity request = buildRequestEntity(this.secretKey, params);

		DoRequestUtil.getInstance().postRequest(activity, url, request, true,
				new SimpleCallback<JSONObject>() {

					@Override
					public void callbackError(String errMsg) {
						LogHelper.e(TAG, "requestServerRewardList callbackError msg=" + errMsg);
						callback.onError(10001, errMsg);
					}

					@Override
					public void callbackSuccess(JSONObject response) {
						LogHelper.i(TAG,
								"requestServerRewardList callbackSuccess result=" + StringUtils.formatJson(response));
						// Parsing is split out so the callback only logs and delegates.
						parseRewardList(response, callback);
					}
				});
	}

	/**
	 * 请求服务器领取奖励
	 * 
	 * @param activity
	 * @param rewardId
	 * @param sku
	 * @param sdkParams
	 * @param callback
	 */
	public void getReward(Activity activity, String rewardId, String sku, Bundle sdkParams,
			final RequestCallback<String> callback) {

		// Copies into a fresh Bundle so the puts below never modify the caller's sdkParams; keys
		// put after putAll override same-named keys from sdkParams.
		Bundle params = new Bundle();
		params.putAll(sdkParams);
		// Example: rewardId "12" sends rewardId=12, while "0" sends no rewardId key, unless
		// sdkParams already carried one. A null rewardId is not equal to "0" and is put as null.
		if (!"0".equals(rewardId)) {// rewardId为"0"时不上传rewardId
			params.putString("rewardId", rewardId);
		}
		// The sku is sent under the key rewardType.
		params.putString("rewardType", sku);
		RequestEntity request = this.buildRequestEntity(this.secretKey, params);

		String url = host + "social/reward";
		DoRequestUtil.getInstance().postRequest(activity, url, request, true, new SimpleCallback<JSONObject>() {

			@Override
			public void callbackError(String errMsg) {
				LogHelper.e(TAG, "requestServerGetReward callbackError msg=" + errMsg);
				callback.onError(10001, errMsg);
			}

			@Override
			public void callbackSuccess(JSONObject response) {
				LogHelper.i(TAG,
						"requestServerGetReward callbackSuccess result=" + StringUtils.formatJson(response));

				if (!SocialWebRequest.this.checkResult(response, callback)) {
					return;
				}

				JSONObject data = response.optJSONObject("data");
				if (data != null) {
					// The result is the "rewardType" string from the reply; optString gives ""
					// when that key is absent.
					callback.onSuccess(1, data.optString("rewardType"));
				}
			}
		});
	}

	/**
	 * 请求服务器上报分享
	 * 
	 * @param activity
	 * @param postId
	 * @param sku
	 * @param sdkParams
	 * @param callback
	 */
	public void share(Activity activity, String postId, String sku, Bundle sdkParams,
			final RequestCallback<String> callback) {

		Bundle params = new Bundle();
		params.putAll(sdkParams);
		// An empty postId is left out; the share is still reported without it.
		if (StringUtils.isNotEmpty(postId)) {// postId可有可无
			params.putString("postId", postId);
		}
		// The sku is sent under the key shareType.
		params.putString("shareType", sku);
		RequestEntity request = this.buildRequestEntity(this.secretKey, params);

		String url = host + "social/share";
		DoRequestUtil.getInstance().postRequest(activity, url, request, true, new SimpleCallback<JSONObject>() {

			@Override
			public void callbackError(String errMsg) {
				LogHelper.e(TAG, "requestServerShared callbackError msg=" + errMsg);
				callback.onError(10001, errMsg);
			}

			@Override
			public void callbackSuccess(JSONObject response) {
				LogHelper.i(TAG,
						"requestServerShared callbackSuccess result=" + StringUtils.formatJson(response));
				if (!SocialWebRequest.this.checkResult(response, callback)) {
					return;
				}

				JSONObject data = response.optJSONObject("data");
				if (data != null) {
					// The result is the echoed "shareType" string, or "" when absent.
					callback.onSuccess(1, data.optString("shareType"));
				}
			}
		});
	}

	/**
	 * 请求服务器上报邀请
	 * 
	 * @param activity
	 * @param requestId
	 * @param invitees
	 * @param sdkParams
	 * @param callback
	 */
	public void invite(Activity activity, String requestId, String invitees, Bundle sdkParams,
			final RequestCallback<JSONObject> callback) {

		Bundle params = new Bundle();
		params.putAll(sdkParams);
		// Both fields are always put, even when null or empty, unlike postId in share.
		params.putString("requestId", requestId);
		params.putString("invitees", invitees);
		RequestEntity request = this.buildRequestEntity(this.secretKey, params);

		String url = host + "social/invite";
		DoRequestUtil.getInstance().postRequest(activity, url, request, true,
				new SimpleCallback<JSONObject>() {

					@Override
					public void callbackError(String errMsg) {
						LogHelper.e(TAG, "requestServerInvited callbackError msg=" + errMsg);
						callback.onError(10001, errMsg);
					}

					@Override
					public void callbackSuccess(JSONObject response) {
						LogHelper.i(TAG,
								"requestServerInvited callbackSuccess result=" + StringUtils.formatJson(response));
						if (!SocialWebRequest.this.checkResult(response, callback)) {
							return;
						}

						// Success carries a null result; any "data" in the reply is ignored.
						callback.onSuccess(1, null);
					}
				});
	}

	/**
	 * 请求服务器拉取社交基础数据
	 * 
	 * @param activity
	 * @param params
	 * @param callback
	 */
	public void getSocialBasic(Activity activity, Bundle params, final RequestCallback<ShareContent> callback) {

		String url = host + "social/basic";
		RequestEntity request = this.buildRequestEntity(this.secretKey, params);

		DoRequestUtil.getInstance().postRequest(activity, url, request, true,
				new SimpleCallback<JSONObject>() {

					@Override
					public void callbackError(String errMsg) {
						LogHelper.e(TAG, "requestServerSocialInitial callbackError msg=" + errMsg);
						callback.onError(10001, errMsg);
					}

					@Override
					public void callbackSuccess(JSONObject response) {
						LogHelper.i(TAG,
								"requestServerSocialInitial callbackSuccess result=" + StringUtils.formatJson(response));
						if (!SocialWebRequest.this.checkResult(response, callback)) {
							return;
						}

						JSONObject data = response.optJSONObject("data");
						if (data != null) {
							// The "data" object is turned into a ShareContent before delivery.
							ShareContent shareContent = new ShareContent(data);
							callback.onSuccess(1, shareContent);
						}
					}
				});
	}

	/**
	 * 请求服务器拉取分享内容
	 * 
	 * @param activity
	 * @param params
	 * @param callback
	 */
	public void getShareContent(Activity activity, Bundle params, final RequestCallback<ShareLink[]> callback) {

		String url = host + "social/share_content";
		RequestEntity request = buildRequestEntity(this.secretKey, params);

		DoRequestUtil.getInstance().postRequest(activity, url, request, true,
				new SimpleCallback<JSONObject>() {

					@Override
					public void callbackError(String errMsg) {
						LogHelper.e(TAG, "requestServerShareContent callbackError msg=" + errMsg);
						callback.onError(10001, errMsg);
					}

					@Override
					public void callbackSuccess(JSONObject response) {
						LogHelper.i(TAG,
								"requestServerShareContent callbackSuccess result=" + StringUtils.formatJson(response));
						if (!SocialWebRequest.this.checkResult(response, callback)) {
							return;
						}

						JSONObject data = response.optJSONObject("data");
						if (data != null) {
							// Always a two-element array: index 0 from the "FACEBOOK" entry and
							// index 1 from "LINE". A missing key passes null to that ShareLink
							// constructor, so callers can rely on the positions but not on every
							// entry being filled.
							ShareLink[] shareLinks = new ShareLink[]{
									new ShareLink(data.optJSONObject("FACEBOOK")),
									new ShareLink(data.optJSONObject("LINE"))};

							callback.onSuccess(1, shareLinks);
						}
					}
				});
	}

	/**
	 * 请求服务器拉取奖励记录
	 * 
	 * @param activity
	 * @param params
	 * @param callback
	 */
	public void getRewardRecord(Activity activity, Bundle params, final RequestCallback<List<RewardRecordItem>> callback) {

		String url = host + "social/reward_record";
		RequestEntity request = buildRequestEntity(this.secretKey, params);

		DoRequestUtil.getInstance().postRequest(activity, url, request, true,
				new SimpleCallback<JSONObject>() {

					@Override
					public void callbackError(String errMsg) {
						LogHelper.e(TAG, "requestServerRewardRecord callbackError msg=" + errMsg);
						callback.onError(10001, errMsg);
					}

					@Override
					public void callbackSuccess(JSONObject response) {
						LogHelper.i(TAG,
								"requestServerRewardRecord callbackSuccess result=" + StringUtils.formatJson(response));
						parseRewardRecordList(response, callback);
					}
				});
	}

	/**
	 * Mirrors parseRewardList, reading "record_list" instead. A missing list yields an empty list
	 * on success, and a missing "data" yields no callback.
	 */
	private void parseRewardRecordList(JSONObject resp, final RequestCallback<List<RewardRecordItem>> callback) {

		if (!checkResult(resp, callback)) {
			return;
		}

		JSONObject data = resp.optJSONObject("data");
		if (data == null) {
			return;
		}

		List<RewardRecordItem> list = new ArrayList<RewardRecordItem>();
		JSONArray ranks = data.optJSONArray("record_list");
		if (ranks != null) {
			for (int i = 0; i < ranks.length(); i++) {
				// A non-object element gives a null item, which still goes to RewardRecordItem.
				JSONObject item = ranks.optJSONObject(i);
				list.add(new RewardRecordItem(item));
			}
		}

		callback.onSuccess(1, list);
	}

	/**
	 * 请求服务器时间
	 * 
	 * @param activity
	 * @param params
	 * @param callback
	 */
	public void getServerTime(Activity activity, Bundle params, final RequestCallback<Long> callback) {
		// This path is built from the same host as the social endpoints.
		String url = host + "common/time";
		// The time request uses the "common/" path rather than "social/" and is handled by the
		// inherited requestServerTimestamp.
		requestServerTimestamp(activity, url, this.secretKey, params, callback);
	}

	/**
	 * 请求服务器好友状态
	 * 
	 * @param activity
	 * @param friendList
	 * @param sdkParams
	 * @param callback
	 */
	public void getFriendsStatus(Activity activity, List<Friend> friendList, Bundle sdkParams,
			final RequestCallback<JSONObject> callback) {

		StringBuilder sb = new StringBuilder();
		// Joins the Facebook ids with commas: ids a, b, c append "a,b,c," and setLength drops the
		// trailing comma to give "a,b,c". The size check keeps an empty list from reaching
		// setLength(-1), which would throw; an empty list sends "". friendList must be non-null.
		if (friendList.size() > 0) {
			for (int i = 0; i < friendList.size(); i++) {
				sb.append(friendList.get(i).getFbId() + ",");
			}
			sb.setLength(sb.length() - 1);
		}

		Bundle params = new Bundle();
		params.putAll(sdkParams);
		// The joined ids go under the key friendList, on a copy of sdkParams.
		params.putString("friendList", sb.toString());
		RequestEntity request = this.buildRequestEntity(this.secretKey, params);

		String url = host + "social/getfriendlist";
		DoRequestUtil.getInstance().postRequest(activity, url, request, true,
				new SimpleCallback<JSONObject>() {

					@Override
					public void callbackError(String errMsg) {
						LogHelper.e(TAG, "requestFriendsStatus callbackError msg=" + errMsg);
						callback.onError(10001, errMsg);
					}

					@Override
					public void callbackSuccess(JSONObject response) {
						LogHelper.i(TAG,
								"requestFriendsStatus callbackSuccess result=" + StringUtils.formatJson(response));
						if (!SocialWebRequest.this.checkResult(response, callback)) {
							return;
						}

						JSONObject data = response.optJSONObject("data");
						if (data != null) {
							callback.onSuccess(1, data);
						}
					}
				});
	}

	/**
	 * 请求服务器拉取社交面板的通知数据（红点状态）
	 * 
	 * @param activity
	 * @param sdkParams
	 * @param callback
	 */
	public void getRedPointStatus(Activity activity, Bundle sdkParams, final RequestCallback<JSONObject> callback) {

		String url = host + "social/initstatus";
		// sdkParams is sent directly with no added fields.
		RequestEntity request = this.buildRequestEntity(this.secretKey, sdkParams);

		DoRequestUtil.getInstance().postRequest(activity, url, request, true,
				new SimpleCallback<JSONObject>() {

					@Override
					public void callbackError(String errMsg) {
						LogHelper.e(TAG, "requestRedPointStatus callbackError msg=" + errMsg);
						callback.onError(10001, errMsg);
					}

					@Override
					public void callbackSuccess(JSONObject response) {
						LogHelper.i(TAG,
								"requestRedPointStatus callbackSuccess result=" + StringUtils.formatJson(response));
						if (!SocialWebRequest.this.checkResult(response, callback)) {
							return;
						}

						JSONObject data = response.optJSONObject("data");
						if (data != null) {
							callback.onSuccess(1, data);
						}
					}
				});
	}

	/**
	 * 请求服务器领取礼物
	 * 
	 * @param activity
	 * @param tokenId
	 * @param sdkParams
	 * @param callback
	 */
	public void receiveGift(Activity activity, List<String> tokenId, Bundle sdkParams,
			final RequestCallback<JSONObject> callback) {

		// Joins the token ids into one comma-separated string in the same way; an empty list sends
		// "".
		StringBuilder sb = new StringBuilder();
		if (tokenId.size() > 0) {
			for (int i = 0; i < tokenId.size(); i++) {
				sb.append(tokenId.get(i) + ",");
			}
			sb.setLength(sb.length() - 1);
		}

		Bundle params = new Bundle();
		params.putAll(sdkParams);
		// Uses the key "list", the same key sendGift uses for its ids.
		params.putString("list", sb.toString());
		RequestEntity request = this.buildRequestEntity(this.secretKey, params);

		String url = host + "social/receivegift";
		DoRequestUtil.getInstance().postRequest(activity, url, request, true,
				new SimpleCallback<JSONObject>() {

					@Override
					public void callbackError(String errMsg) {
						LogHelper.e(TAG, "requestServerReceiveGift callbackError msg=" + errMsg);
						callback.onError(10001, errMsg);
					}

					@Override
					public void callbackSuccess(JSONObject response) {
						LogHelper.i(TAG,
								"requestServerReceiveGift callbackSuccess result=" + StringUtils.formatJson(response));
						if (!SocialWebRequest.this.checkResult(response, callback)) {
							return;
						}

						// As in invite, success carries a null result.
						callback.onSuccess(1, null);
					}
				});
	}

	/**
	 * 请求服务器赠送礼物
	 * 
	 * @param activity
	 * @param fbids
	 * @param sdkParams
	 * @param callback
	 */
	public void sendGift(Activity activity, List<String> fbids, Bundle sdkParams,
			final RequestCallback<JSONObject> callback) {

		// Comma-joins the ids, as in receiveGift; an empty list sends "".
		StringBuilder sb = new StringBuilder();
		if (fbids.size() > 0) {
			for (int i = 0; i < fbids.size(); i++) {
				sb.append(fbids.get(i) + ",");
			}
			sb.setLength(sb.length() - 1);
		}

		Bundle params = new Bundle();
		params.putAll(sdkParams);
		// The ids go under the same "list" key that receiveGift uses.
		params.putString("list", sb.toString());
		RequestEntity request = this.buildRequestEntity(this.secretKey, params);

		String url = host + "social/sendgift";
		DoRequestUtil.getInstance().postRequest(activity, url, request, true,
				new SimpleCallback<JSONObject>() {

					@Override
					public void callbackError(String errMsg) {
						LogHelper.e(TAG, "requestServerPresentGift callbackError msg=" + errMsg);
						callback.onError(10001, errMsg);
					}

					@Override
					public void callbackSuccess(JSONObject response) {
						LogHelper.i(TAG,
								"requestServerPresentGift callbackSuccess result=" + StringUtils.formatJson(response));
						if (!SocialWebRequest.this.checkResult(response, callback)) {
							return;
						}

						JSONObject data = response.optJSONObject("data");
						if (data != null) {
							// Unlike receiveGift, the reply's "data" object is returned, and a
							// reply with no "data" invokes no callback.
							callback.onSuccess(1, data);
						}
					}
				});
	}
}
