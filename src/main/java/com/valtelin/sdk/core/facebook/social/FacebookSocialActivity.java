/*
 * Runs a portrait screen for social rewards. It reads a request bundle and a parameter bundle from
 * the launching intent, logs in through SocialPresenter, and then loads the profile, share links,
 * basic social info and red-point status. A side menu calls back with a tag, and showContentView
 * puts the matching panel into one shared frame. Each panel view is built once and its data is
 * reloaded on every switch. Most server calls go through SocialWebRequest with mParamsBundle,
 * which gathers the login result and the server time difference. The Facebook and LINE share
 * buttons move from status 1 (shared, reward claimable) to status 2 (claimed), which disables the
 * button. Every request shows its errors and failures as toasts.
 */
package com.valtelin.sdk.core.facebook.social;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtelin.sdk.callback.RequestCallback;
import com.valtelin.sdk.callback.ResultCallback3;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.common.utils.ToastUtil;
import com.valtelin.sdk.core.activity.BaseActivity;
import com.valtelin.sdk.core.callback.SDKCallbackInstance;
import com.valtelin.sdk.core.facebook.social.model.Friend;
import com.valtelin.sdk.core.facebook.social.view.InviteFriendView;
import com.valtelin.sdk.core.facebook.social.view.MyRewardView;
import com.valtelin.sdk.core.facebook.social.view.PresentView;
import com.valtelin.sdk.core.facebook.social.view.RewardCenterView;
import com.valtelin.sdk.core.facebook.social.view.SocialItemListView;
import com.valtelin.sdk.core.monitor.RiverDataMonitor;
import com.valtelin.sdk.core.util.imageloader.ImageLoader;
import com.valtelin.sdk.core.webveiew.utils.WebViewUtil;
import com.valtelin.sdk.model2.MenuItem;
import com.valtelin.sdk.model2.RewardItem;
import com.valtelin.sdk.model2.RewardRecordItem;
import com.valtelin.sdk.model2.ShareContent;
import com.valtelin.sdk.model2.ShareLink;
import com.valtelin.sdk.social2.SocialWebRequest;
import com.valtelin.sdk.social3.SocialPresenter;
import com.valtelin.sdk.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * fans界面展示的逻辑类
 */

public class FacebookSocialActivity extends BaseActivity implements View.OnClickListener, SocialItemListView.ItemClickCallback {

    public static final String TAG = "FacebookSocialActivity";

    /**
     * Intent extra keys: REQUEST_BUNDLE carries what SocialWebRequest and SocialPresenter are
     * built from, and PARAMS_BUNDLE carries the parameters sent with requests.
     */
    public static final String REQUEST_BUNDLE = "REQUEST_BUNDLE";
    public static final String PARAMS_BUNDLE = "PARAMS_BUNDLE";

    /**
     * Menu and panel tags. showContentView and the side menu switch on these strings, and
     * PRESENT_GIFT is added to the menu only when the server reports that the function exists.
     */
    public static final String INVITE_FRIEND = "INVITE_FRIEND";
    public static final String REWARD_CENTER = "REWARD_CENTER";
    public static final String MY_REWARD = "MY_REWARD";
    public static final String PRESENT_GIFT = "PRESENT_GIFT";

    /**
     * Server time minus local time, kept here and copied into mParamsBundle under "difference".
     */
    private long mDifferenceTime = 0;
    // 记录line分享成功的情况
    private boolean mLineShareStatus = false;

    /**
     * Bound from layout resources looked up by name in initView. Only close, question, like and
     * the two share buttons get click listeners.
     */
    private ImageView mIvClose, mIvQuestion, mIvUserAvtar, mIvFBLike, mIvFBShare, mIvLineShare;
    private TextView mTvUsername, mTvInviteInfo;
    private SocialItemListView mLvSocialItem;
    private List<MenuItem> mItemViewParams;

    private FrameLayout mFlContentArea;
    private InviteFriendView mInviteView;
    private RewardCenterView mRewardCenterView;
    private MyRewardView mMyRewardView;
    private PresentView mPresentView;

    private Bundle mParamsBundle;
    private SocialPresenter mPresenter;
    private SocialWebRequest mRequestUtil;

    /**
     * Basic social info from the server. It stays null until requestServerInit answers, so every
     * handler that reads it must check for null or run after that point.
     */
    private ShareContent mSocialInfo;
    /**
     * Share links from requestServerGetShareContent, where index 0 of the result is for Facebook
     * and index 1 is for LINE.
     */
    private ShareLink mFBContent, mLineContent;
    private List<Friend> mInviteFriendList = new ArrayList<>();
    private List<RewardItem> mRewardItemList = new ArrayList<>();
    private List<RewardRecordItem> mRewardRecordItemList = new ArrayList<>();

    /**
     * mPresentFriendList holds the friends shown in the present panel and is replaced after each
     * status merge. mPresentFriendMap keeps every friend from the last Facebook load, keyed by
     * Facebook id, so names and pictures can still be found after the list changes.
     */
    private List<Friend> mPresentFriendList = new ArrayList<>();
    private HashMap<String, Friend> mPresentFriendMap = new HashMap<>();

    /**
     * Raw "can_receive" and "exist_function" flags from the red-point request, where 1 means yes.
     */
    private int mCanReceive;
    private int mExistFunstion;

    /**
     * 修改为竖屏
     * @param orientation
     */
    @Override
    protected void setScreenOrientation(int orientation) {
        // Ignores the requested orientation and always passes portrait to the base class.
        super.setScreenOrientation(Configuration.ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView binds views, and init then needs those views to
        // be bound because its callbacks write to them.
        setContentView(ResourceUtils.getLayoutId(this, "i1_sdk_fb_social_main_activity"));
        initView();
        init(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // mPresenter is created in init, so it is null only if init has not run.
        if (mPresenter != null) {
            mPresenter.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // Tracks every click before the click is dispatched, including clicks on views that have
        // no action here.
        RiverDataMonitor.getInstance().trackViewClick(this, v);

        // Each action needs server data: the FAQ and share actions do nothing while mSocialInfo is
        // null.
        if (v.equals(mIvClose)) {
            if (mPresenter != null) {
                mPresenter.finishActivity(this);
            }
        } else if (v.equals(mIvQuestion)) {
            if (mPresenter != null && mSocialInfo != null) {
                mPresenter.openFaq(this, mSocialInfo.getNoticeTitle(), mSocialInfo.getNoticeMessage());
            }
        } else if (v.equals(mIvFBLike)) {
            fbLike();
        } else if (v.equals(mIvFBShare)) {
            fbShare(this);
        } else if (v.equals(mIvLineShare)) {
            lineShare(this);
        }
    }

    @Override
    public void onItemClick(int position, String tag) {
        // The tag comes from the MenuItem that was built in initSocialListView or showPresentItem.
        showContentView(tag);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set by a successful LINE share. When the user comes back from the LINE app, the share is
        // reported with an empty post id. The flag is cleared first so that a later resume does
        // not report the share again.
        if (mLineShareStatus) {
            mLineShareStatus = false;
            requestServerShared(this, "", "LINE");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.onDestroy(this);
        }
    }

    private void initView() {
        mIvClose = findViewById(ResourceUtils.getResourceId(this, "iv_close"));
        mIvQuestion = findViewById(ResourceUtils.getResourceId(this, "iv_question"));
        mIvUserAvtar = findViewById(ResourceUtils.getResourceId(this, "iv_user_avtar"));
        mIvFBLike = findViewById(ResourceUtils.getResourceId(this, "iv_fb_like"));
        mTvUsername = findViewById(ResourceUtils.getResourceId(this, "tv_username"));
        mTvInviteInfo = findViewById(ResourceUtils.getResourceId(this, "tv_invited_info"));
        mLvSocialItem = findViewById(ResourceUtils.getResourceId(this, "lv_social_item"));
        mIvFBShare = findViewById(ResourceUtils.getResourceId(this, "iv_facebook_share"));
        mIvLineShare = findViewById(ResourceUtils.getResourceId(this, "iv_line_share"));
        mFlContentArea = findViewById(ResourceUtils.getResourceId(this, "fl_content_area"));

        // The avatar, name and invite text have no listeners and only show data.
        mIvClose.setOnClickListener(this);
        mIvQuestion.setOnClickListener(this);
        mIvFBLike.setOnClickListener(this);
        mIvFBShare.setOnClickListener(this);
        mIvLineShare.setOnClickListener(this);

        initSocialListView();
    }

    /**
     * fans列表的Item点击事件
     */
    private void initSocialListView() {
        // The menu always starts with these three items in this order, and the present item may be
        // added later.
        MenuItem inviteItem = new MenuItem(INVITE_FRIEND, "i1_sdk_fb_social_friends_pic", "i1_sdk_fb_social_invite_friend");
        MenuItem rewardItem = new MenuItem(REWARD_CENTER, "i1_sdk_fb_social_awards_pic", "i1_sdk_fb_social_reward_center");
        MenuItem myRewardItem = new MenuItem(MY_REWARD, "i1_sdk_fb_social_myself_pic", "i1_sdk_fb_social_reward");
        mItemViewParams = new ArrayList<>();
        mItemViewParams.add(inviteItem);
        mItemViewParams.add(rewardItem);
        mItemViewParams.add(myRewardItem);
        mLvSocialItem.init(mItemViewParams);
        mLvSocialItem.setOnItemClickCallback(this);
        // This only highlights the first item. The invite panel is shown after the server's init
        // reply, through handleServerInitCallback.
        mLvSocialItem.selectItem(INVITE_FRIEND);
    }

    /**
     * 根据tag切换相应的模块
     * @param tag
     */
    private void showContentView(String tag) {
        // The reward center panel is not shown until its list arrives (requestServerRewardList
        // leads to initRewardCenter). The other panels are shown at once and then filled. An
        // unknown tag does nothing.
        if (INVITE_FRIEND.equals(tag)) {
            initInviteView(this);
        } else if (REWARD_CENTER.equals(tag)) {
            requestServerRewardList(this);
        } else if (MY_REWARD.equals(tag)) {
            initMyRewardView(this);
        } else if (PRESENT_GIFT.equals(tag)) {
            initPresentView(this);
        }
    }

    /**
     * Order matters here. SocialWebRequest must exist before the time request, and mPresenter must
     * exist before login. The time request is sent before login, so it carries only the intent's
     * parameters.
     */
    private void init(final Activity activity) {
        Intent intent = activity.getIntent();
        Bundle requestBundle = intent.getBundleExtra(REQUEST_BUNDLE); // 请求url信息
        mParamsBundle = intent.getBundleExtra(PARAMS_BUNDLE); // 请求参数信息
        mRequestUtil = new SocialWebRequest(requestBundle);
        requestServerGetTimestamp(activity);
        mPresenter = new SocialPresenter(requestBundle);
        // When login succeeds, its result is merged into mParamsBundle, so every later request
        // carries the login keys. On error or failure nothing more loads, and only a toast is
        // shown.
        mPresenter.login(this, new RequestCallback<Bundle>() {
            @Override
            public void onSuccess(int code, Bundle result) {
                mParamsBundle.putAll(result);
                handleInitCallback();
            }

            @Override
            public void onError(int code, String message) {
                ToastUtil.toastByData(activity, message);
            }

            @Override
            public void onFailure(int stateCode, String errorMessage) {
                ToastUtil.toastByData(activity, errorMessage);
            }
        });
    }

    private void handleInitCallback() {
        // "picture" and "name" come from the login result that was just merged in.
        String avtarUrl = mParamsBundle.getString("picture");
        ImageLoader.getInstance(this).displayImage(avtarUrl, mIvUserAvtar);
        mTvUsername.setText(mParamsBundle.getString("name"));
        // These three requests run independently. Only requestServerInit leads to showing the
        // invite panel, and only requestRedPointStatus can add the present item.
        requestServerInit(this);
        requestServerGetShareContent(this);
        requestRedPointStatus(this);
    }

    /**
     * The share statuses from the server are applied to both buttons here. A status other than 1
     * or 2 leaves the button image as it is.
     */
    private void handleServerInitCallback(ShareContent socialInfo) {
        mSocialInfo = socialInfo;
        // The accept count from the server is the number shown in red in the header.
        setInviteText(socialInfo.getAcceptNum());

        updateShareImageView("FACEBOOK", mSocialInfo.getFacebookShareStatus());
        updateShareImageView("LINE", mSocialInfo.getLineShareStatus());

        showContentView(INVITE_FRIEND);
    }

    /**
     * 设置顶部显示目前关注该游戏的fans
     * @param num
     */
    private void setInviteText(int num) {
        // The resource string must take the count as its only format argument.
        String string = String.format(ResourceUtils.getString(this, "i1_sdk_fb_social_invite_string"), num);
        String numString = String.valueOf(num);
        SpannableStringBuilder builder = new SpannableStringBuilder(string);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
        // The red span starts at character 6 and covers as many characters as the count has
        // digits. For num 125, it covers characters 6 to 9, so it lines up only if the formatted
        // text places the number at index 6.
        builder.setSpan(colorSpan, 6, numString.length() + 6, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        mTvInviteInfo.setText(builder);
    }

    /*************************************** 邀请好友模块 **********************************************/
    private void initInviteView(final Activity activity) {
        // 1. 先创建View
        if (mInviteView == null) {
            // Built once and reused. The shared mInviteFriendList is handed to the view, and the
            // listener sends the ids the user selected.
            mInviteView = new InviteFriendView(activity, mInviteFriendList, new InviteFriendView.InviteListener() {
                @Override
                public void onInvite(List<String> fbids) {
                    requestFBInvite(activity, fbids);
                }
            });
            mInviteView.setTag(REWARD_CENTER);
        }

        // 2. 更新内容区域
        if (mFlContentArea != null) {
            // The frame shows one panel at a time, so the panel being left is removed.
            mFlContentArea.removeAllViews();
            mFlContentArea.addView(mInviteView);
        }

        // 3. 获取邀请朋友数据
        loadInviteFriend(activity);
    }

    /**
     * 获取可邀请的好友列表
     * @param activity
     */
    private void loadInviteFriend(final Activity activity) {
        mPresenter.getInvitableFriends(activity, new RequestCallback<List<Friend>>() {
            @Override
            public void onSuccess(int code, List<Friend> friendList) {
                // An empty or null list keeps the friends already shown, instead of clearing the
                // panel.
                if (friendList != null && friendList.size() > 0) {
                    mInviteFriendList.clear();
                    mInviteFriendList.addAll(friendList);
                    mInviteView.updateData(friendList);
                }
            }

            @Override
            public void onError(int code, String message) {
                ToastUtil.toastByData(activity, message);
            }

            @Override
            public void onFailure(int stateCode, String errorMessage) {
                ToastUtil.toastByData(activity, errorMessage);
            }
        });
    }

    private void requestFBInvite(final Activity activity, final List<String> fbids) {
        // Shows a toast and stops if nobody is selected, so no empty invite is sent.
        if (fbids == null || fbids.size() == 0) { // 没有选中人
            ToastUtil.toastByResName(activity, "i1_sdk_fb_social_toast_no_choose_friend");
            return;
        }

        // 发送邀请
        mPresenter.sendInvite(activity, mSocialInfo.getInviteTitle(), mSocialInfo.getInviteMessage(),
                fbids, mParamsBundle, new RequestCallback<JSONObject>() {
                    @Override
                    public void onSuccess(int code, JSONObject result) {
                        // After a successful invite, only the ids that were sent are passed back
                        // to the panel.
                        if (mInviteView != null) {
                            mInviteView.update(fbids);
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        ToastUtil.toastByData(activity, message);
                    }

                    @Override
                    public void onFailure(int stateCode, String errorMessage) {
                        ToastUtil.toastByData(activity, errorMessage);
                    }
                });
    }
    /*************************************** 邀请好友模块 **********************************************/

    /*************************************** 我的奖励模块 **********************************************/
    private void initMyRewardView(Activity activity) {
        // Built once with the shared record list. Its content is replaced later by
        // requestServerRewardRecord.
        if (mMyRewardView == null) {
            mMyRewardView = new MyRewardView(activity, mRewardRecordItemList);
            mMyRewardView.setTag(MY_REWARD);
        }

        // 2. 更新内容区域
        if (mFlContentArea != null) {
            mFlContentArea.removeAllViews();
            mFlContentArea.addView(mMyRewardView);
        }

        // 3. 获取奖励记录数据
        requestServerRewardRecord(activity);
    }
    /*************************************** 我的奖励模块 **********************************************/

    /*************************************** 奖励中心模块 **********************************************/
    private void initRewardCenter(final Activity activity, List<RewardItem> rewardItems) {
        // The list is copied before the view check, so the shared list holds the new items even
        // when the method returns early.
        mRewardItemList.clear();
        mRewardItemList.addAll(rewardItems);

        if (mRewardCenterView == null) {
            // The view needs the accept count from mSocialInfo. Before the init reply arrives, the
            // reward center panel stays hidden.
            if (mSocialInfo == null) {
                return;
            }
            mRewardCenterView = new RewardCenterView(activity, mSocialInfo.getAcceptNum(), mRewardItemList);
            mRewardCenterView.setTag(REWARD_CENTER);
        }

        if (mFlContentArea != null) {
            mFlContentArea.removeAllViews();
            mFlContentArea.addView(mRewardCenterView);
        }
        // Progress is refreshed on every visit, including when the view is reused.
        mRewardCenterView.setProgress();
    }
    /*************************************** 奖励中心模块 **********************************************/

    /*************************************** 赠送礼物模块 **********************************************/
    private void initPresentView(final Activity activity) {
        // Built once. Sending and receiving gifts both call the server and then reload every
        // friend's status.
        if (mPresentView == null) {
            mPresentView = new PresentView(activity, mPresentFriendList, new PresentView.PresentCallback() {
                @Override
                public void onPresent(List<String> fbids) {
                    requestPresentGift(activity, fbids);
                }

                @Override
                public void onReceive(List<String> fbids) {
                    requestReceiveGift(activity, fbids);
                }
            });
            mPresentView.setTag(PRESENT_GIFT);
        }

        // 2. 更新内容区域
        if (mFlContentArea != null) {
            mFlContentArea.removeAllViews();
            mFlContentArea.addView(mPresentView);
        }

        // 3. 获取朋友库材料
        loadPresentFriends(activity);
    }

    /**
     * 向服务器发送赠送礼物请求，成功后刷新好友状态
     * @param activity
     * @param fbids
     */
    private void requestPresentGift(final Activity activity, List<String> fbids) {
        // 发送服务器
        mRequestUtil.sendGift(activity, fbids, mParamsBundle, new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(int code, JSONObject result) {
                // The status request is built from the whole present list, not only from the ids
                // that were sent.
                requestFriendStatus(activity, mPresentFriendList);
            }

            @Override
            public void onError(int code, String message) {
                ToastUtil.toastByData(activity, message);
            }

            @Override
            public void onFailure(int stateCode, String errorMessage) {
                ToastUtil.toastByData(activity, errorMessage);
            }
        });
    }

    private void requestReceiveGift(final Activity activity, List<String> fbids) {
        mRequestUtil.receiveGift(activity, fbids, mParamsBundle, new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(int code, JSONObject result) {
                requestFriendStatus(activity, mPresentFriendList);
            }

            @Override
            public void onError(int code, String message) {
                ToastUtil.toastByData(activity, message);
            }

            @Override
            public void onFailure(int stateCode, String errorMessage) {
                ToastUtil.toastByData(activity, errorMessage);
            }
        });
    }


    /**
     * The present panel is filled in two steps: Facebook friends first, then their gift status
     * from the server. The first step fills the local list and the map.
     */
    private void loadPresentFriends(final Activity activity) {
        mPresenter.getFacebookFriends(activity, new RequestCallback<List<Friend>>() {
            @Override
            public void onSuccess(int code, List<Friend> result) {
                if (result != null && result.size() > 0) {
                    mPresentFriendList.clear();
                    mPresentFriendList.addAll(result);

                    // The map is rebuilt from the new list, so it always reflects the last
                    // non-empty Facebook result.
                    mPresentFriendMap.clear();
                    for (Friend friend : mPresentFriendList) {
                        mPresentFriendMap.put(friend.getFbId(), friend);
                    }
                    // An empty result skips the status request, so the panel keeps its earlier
                    // data.
                    requestFriendStatus(activity, result);
                }
            }

            @Override
            public void onError(int code, String message) {
                ToastUtil.toastByData(activity, message);
            }

            @Override
            public void onFailure(int stateCode, String errorMessage) {
                ToastUtil.toastByData(activity, errorMessage);
            }
        });
    }

    private void requestFriendStatus(final Activity activity, final List<Friend> phantomFriendList) {
        mRequestUtil.getFriendsStatus(activity, phantomFriendList, mParamsBundle, new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(int code, JSONObject result) {
                handleFriendStatus(activity, result);
            }

            @Override
            public void onError(int code, String message) {
                ToastUtil.toastByData(activity, message);
            }

            @Override
            public void onFailure(int stateCode, String errorMessage) {
                ToastUtil.toastByData(activity, errorMessage);
            }
        });
    }

    private void handleFriendStatus(Activity activity, JSONObject result) {
        try {
            // The flags default to 0 when missing. Each "data" entry becomes a Friend, with the id
            // taken from "SENDER" and the state from "COLOR".
            int canReceive = result.optInt("can_receive", 0);
            int canSend = result.optInt("can_send", 0);
            JSONArray dataArray = result.optJSONArray("data");
            List<Friend> friendList = new ArrayList<>();
            if (dataArray != null) {
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject oJSON = dataArray.getJSONObject(i);
                    Friend friend = new Friend();
                    friend.setFbId(oJSON.optString("SENDER"));
                    friend.setState(oJSON.optInt("COLOR"));
                    friendList.add(friend);
                }
            }
            // The merge must happen first, because updateData reads mPresentFriendList, which
            // mergeList replaces.
            mergeList(activity, friendList);
            mPresentView.updateData(canReceive, canSend, mPresentFriendList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives each status entry the name and picture of the matching friend, looking first in the
     * current list and then in the map. The current list is then replaced by the status entries,
     * in server order. A friend with no status entry drops out of the panel.
     */
    private void mergeList(Activity activity, List<Friend> friendList) {
        for (int index = 0; index < friendList.size(); index++) {
            Friend friend = friendList.get(index);
            String fbid = friend.getFbId();
            boolean hasAdd = false;
            for (int j = 0; j < mPresentFriendList.size(); j++) {
                Friend oFriend = mPresentFriendList.get(j);
                // The first match wins, so if ids repeat, the earlier entry supplies the name and
                // picture.
                if (fbid.equals(oFriend.getFbId())) {
                    friend.setName(oFriend.getName());
                    friend.setPicture(oFriend.getPicture());
                    hasAdd = true;
                    break;
                }
            }
            if (!hasAdd) {
                if (mPresentFriendMap.containsKey(fbid)) {
                    Friend oFriend = mPresentFriendMap.get(fbid);
                    friend.setName(oFriend.getName());
                    friend.setPicture(oFriend.getPicture());
                } else {
                    friend.setName(ResourceUtils.getString(activity, "i1_sdk_fb_social_unknown_friend"));
                    friend.setPicture("drawable://" + ResourceUtils.getDrawableId(activity, "i1_sdk_fb_social_default_avatar"));
                }
            }
        }
        mPresentFriendList.clear();
        mPresentFriendList.addAll(friendList);
    }

    /**
     * canShow is the "exist_function" flag and canClick is the "can_receive" flag, and only the
     * value 1 counts. For (1, 0), the item is added with no red point. For (0, 1), no item is
     * added, but 1 is still reported.
     */
    private void showPresentItem(int canShow, int canClick) {
        if (canShow == 1) {
            MenuItem presentItem = new MenuItem(PRESENT_GIFT, "i1_sdk_fb_social_present_pic", "i1_sdk_fb_social_present_gift");
            if (canClick == 1) {
                presentItem.setShowRedpoint(true);
            }
            // The item is appended each time this runs, after the three fixed items, and the whole
            // list is then passed to the menu again.
            mItemViewParams.add(presentItem);
            mLvSocialItem.update(mItemViewParams);
        }

        // The FB_SOCIAL callback always gets the can-receive flag, whether or not the item is
        // shown.
        ResultCallback3 callback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.FB_SOCIAL);
        if (callback != null) {
            callback.onResult(canClick, null);
        }
    }
    /*************************************** 赠送礼物模块 **********************************************/


    /*************************************** 请求服务器模块 **********************************************/
    /**
     * 获取分享需要的内容
     * @param activity
     */
    private void requestServerGetShareContent(final Activity activity) {
        mRequestUtil.getShareContent(activity, mParamsBundle, new RequestCallback<ShareLink[]>() {
            @Override
            public void onSuccess(int code, ShareLink[] result) {
                // Index 0 is taken as the Facebook link and index 1 as the LINE link.
                mFBContent = result[0];
                mLineContent = result[1];
            }

            @Override
            public void onError(int code, String message) {
                ToastUtil.toastByData(activity, message);
            }

            @Override
            public void onFailure(int stateCode, String errorMessage) {
                ToastUtil.toastByData(activity, errorMessage);
            }
        });
    }

    /**
     * 获取服务器的时间戳，从而记录和服务器之间的时间差
     * @param activity
     */
    private void requestServerGetTimestamp(final Activity activity) {
        mRequestUtil.getServerTime(activity, mParamsBundle, new RequestCallback<Long>() {
            @Override
            public void onSuccess(int code, Long serverTime) {
                // The local clock is turned into seconds before subtracting. For serverTime 1000
                // and a local time of 990 seconds, the difference is 10.
                long localTime = System.currentTimeMillis() / 1000;
                long difference = serverTime - localTime;
                mDifferenceTime = difference;
                mParamsBundle.putLong("difference", mDifferenceTime);
            }

            @Override
            public void onError(int code, String message) {
                ToastUtil.toastByData(activity, message);
            }

            @Override
            public void onFailure(int stateCode, String errorMessage) {
                ToastUtil.toastByData(activity, errorMessage);
            }
        });
    }

    /**
     * 获取奖励中心的内容
     * @param activity
     */
    private void requestServerRewardList(final Activity activity) {
        mRequestUtil.getRewardList(activity, mParamsBundle, new RequestCallback<List<RewardItem>>() {
            @Override
            public void onSuccess(int code, List<RewardItem> result) {
                // The reward center is shown only after this list arrives.
                initRewardCenter(activity, result);
            }

            @Override
            public void onError(int code, String message) {
                ToastUtil.toastByData(activity, message);
            }

            @Override
            public void onFailure(int stateCode, String errorMessage) {
                ToastUtil.toastByData(activity, errorMessage);
            }
        });
    }

    /**
     * 获取不同的领取奖励
     * @param activity
     * @param declareId 奖励id
     * @param postId 分享的渠道
     */
    private void requestServerGetReward(final Activity activity, String declareId, String postId) {
        // Sends the reward claim. A success returns the channel name, and its button moves to
        // status 2, which sets the "got" image and makes the button unclickable.
        mRequestUtil.getReward(activity, declareId, postId, mParamsBundle, new RequestCallback<String>() {
            @Override
            public void onSuccess(int code, String result) {
                updateShareImageView(result, 2);
            }

            @Override
            public void onError(int code, String message) {
                ToastUtil.toastByData(activity, message);
            }

            @Override
            public void onFailure(int stateCode, String errorMessage) {
                ToastUtil.toastByData(activity, errorMessage);
            }
        });
    }

    /**
     * 给服务器反馈分享情况
     * @param activity
     * @param postId 分享后的帖子id
     * @param shareType 分享的渠道
     */
    private void requestServerShared(final Activity activity, String postId, String shareType) {
        mRequestUtil.share(activity, postId, shareType, mParamsBundle, new RequestCallback<String>() {
            @Override
            public void onSuccess(int code, String result) {
                // The server returns the channel name, and that button moves to status 1, which
                // shows the claim image.
                updateShareImageView(result, 1);
            }

            @Override
            public void onError(int code, String message) {
                ToastUtil.toastByData(activity, message);
            }

            @Override
            public void onFailure(int stateCode, String errorMessage) {
                ToastUtil.toastByData(activity, errorMessage);
            }
        });
    }

    /**
     * 给服务器反馈fb点击事件
     * @param activity
     */
    private void requestServerLiked(final Activity activity) {
        // Reports the like to the server. A success changes nothing on screen.
        mRequestUtil.like(activity, mParamsBundle, new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(int code, JSONObject result) {
            }

            @Override
            public void onError(int code, String message) {
                ToastUtil.toastByData(activity, message);
            }

            @Override
            public void onFailure(int stateCode, String errorMessage) {
                ToastUtil.toastByData(activity, errorMessage);
            }
        });
    }

    /**
     * 获取個人的領取記錄，并更新奖励
     */
    private void requestServerRewardRecord(final Activity activity) {
        mRequestUtil.getRewardRecord(activity, mParamsBundle, new RequestCallback<List<RewardRecordItem>>() {
            @Override
            public void onSuccess(int code, List<RewardRecordItem> result) {
                // The record list from the server goes straight to the my-reward panel.
                mMyRewardView.updateData(result);
            }

            @Override
            public void onError(int code, String message) {
                ToastUtil.toastByData(activity, message);
            }

            @Override
            public void onFailure(int stateCode, String errorMessage) {
                ToastUtil.toastByData(activity, errorMessage);
            }
        });
    }

    /**
     * 初始化数据获取，设置邀请数和分享状态
     * @param activity
     */
    private void requestServerInit(final Activity activity) {
        mRequestUtil.getSocialBasic(activity, mParamsBundle, new RequestCallback<ShareContent>() {
            @Override
            public void onSuccess(int code, ShareContent info) {
                // This reply leads to the first display of the invite panel.
                handleServerInitCallback(info);
            }

            @Override
            public void onError(int code, String message) {
                ToastUtil.toastByData(activity, message);
            }

            @Override
            public void onFailure(int stateCode, String errorMessage) {
                ToastUtil.toastByData(activity, errorMessage);
            }
        });
    }

    private void requestRedPointStatus(final Activity activity) {
        mRequestUtil.getRedPointStatus(activity, mParamsBundle, new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(int code, JSONObject result) {
                if (result != null) {
                    // Both flags default to 0, so a reply without them hides the present item and
                    // reports 0.
                    mCanReceive = result.optInt("can_receive", 0);
                    mExistFunstion = result.optInt("exist_function", 0);
                    showPresentItem(mExistFunstion, mCanReceive);
                }
            }

            @Override
            public void onError(int code, String message) {
                ToastUtil.toastByData(activity, message);
            }

            @Override
            public void onFailure(int stateCode, String errorMessage) {
                ToastUtil.toastByData(activity, errorMessage);
            }
        });
    }

    /*************************************** 请求服务器模块 **********************************************/

    private void updateShareImageView(String result, int status) {
        // result is a channel name and is matched without regard to case. Any other value changes
        // nothing, and so does any status other than 1 or 2 on a known channel, except that the
        // status is still stored.
        int imgResID = 0;
        ImageView imageView = null;
        String btnString = null;
        if ("LINE".equalsIgnoreCase(result)) {
            imageView = mIvLineShare;
            // The status is stored in mSocialInfo before the image changes, because fbShare and
            // lineShare decide between sharing and claiming by reading it.
            mSocialInfo.setLineShareStatus(status);
            if (status == 1) {
                btnString = "i1_sdk_fb_social_line_get_btn";
            } else if (status == 2) {
                imageView.setClickable(false);
                btnString = "i1_sdk_fb_social_line_got_btn";
            }
        } else if ("FACEBOOK".equalsIgnoreCase(result)) {
            imageView = mIvFBShare;
            mSocialInfo.setFacebookShareStatus(status);
            if (status == 1) {
                btnString = "i1_sdk_fb_social_facebook_get_btn";
            } else if (status == 2) {
                imageView.setClickable(false);
                btnString = "i1_sdk_fb_social_facebook_got_btn";
            }
        }
        // An image is set only when status 1 or 2 chose a drawable name.
        if (StringUtils.isNotEmpty(btnString)) {
            imgResID = ResourceUtils.getDrawableId(this, btnString);
            imageView.setImageResource(imgResID);
        }

    }

    /**
     * 1：点击fb图标跳转到fb、然后点赞
     */
    private void fbLike() {
        // The fan page URL is in mSocialInfo, so nothing happens before the init reply. The like
        // is reported to the server before the page opens, whatever the user does next.
        if (mSocialInfo == null) {
            return;
        }
        // 上传给服务器
        requestServerLiked(this);
        // 跳转到fb界面
        WebViewUtil.openUrl(this, mSocialInfo.getFansPage());
    }

    /**
     * 2：选择url，分享到fb，判断是否已经中过奖了
     * @param activity
     */
    private void fbShare(final Activity activity) {
        if (mSocialInfo == null) {
            return;
        }
        // 2.1没有分享过（facebook分享状态不为1）进入分享内容 领奖
        if (mSocialInfo.getFacebookShareStatus() != 1) {
            // Any status other than 1 shares first, and the server is told the post id, which
            // moves the button to status 1. At status 1, a tap claims the reward instead.
            mPresenter.shareOnFacebook(this, mFBContent, new RequestCallback<String>() {
                @Override
                public void onSuccess(int code, String postId) {
                    requestServerShared(activity,postId, "FACEBOOK");
                }
                @Override
                public void onError(int code, String message) {
                    ToastUtil.toastByData(activity, message);
                }

                @Override
                public void onFailure(int stateCode, String errorMessage) {
                    ToastUtil.toastByData(activity, errorMessage);
                }
            });
        } else { // 2.2 进入分享内容 领奖
            // The reward id sent for both share channels is "0".
            requestServerGetReward(activity,"0", "FACEBOOK");
        }
    }

    /**
     * 3 选择url，分享到line，判断是否已经中过奖了
     * @param activity
     */
    private void lineShare(final Activity activity) {
        if (mSocialInfo == null) {
            return;
        }
        // 3.1跳转到Line选人界面 领奖
        if (mSocialInfo.getLineShareStatus() != 1) {
            // Same flow as fbShare, but a LINE share gives no post id. It only sets a flag, and
            // the share is reported when the activity resumes.
            mPresenter.shareOnLine(this, mLineContent, new RequestCallback<Boolean>() {
                @Override
                public void onSuccess(int code, Boolean result) {
                    // This marks the share as done so that onResume reports it to the server.
                    mLineShareStatus = true;
                }

                @Override
                public void onError(int code, String message) {
                    ToastUtil.toastByData(activity, message);
                }

                @Override
                public void onFailure(int stateCode, String errorMessage) {
                    // On failure the flag is cleared and a resource toast is shown in place of the
                    // server message.
                    mLineShareStatus = false;
                    ToastUtil.toastByResName(activity,"i1_sdk_fb_social_not_found_line_app");
                }
            });
        } else { // 3.2 跳转到Line选人界面 领奖
            // At status 1, this claims the LINE share reward with reward id "0".
            requestServerGetReward(activity, "0","LINE");
        }
    }
}
