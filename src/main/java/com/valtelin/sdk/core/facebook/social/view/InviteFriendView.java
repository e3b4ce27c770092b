/*
 * Shows invitable friends in a grid, each with a checkbox, plus a select-all toggle and an invite
 * button that hands the selected tokens to an InviteListener. Selection lives in two places that
 * are kept in step by hand: the adapter's position flags drive checkbox display, and
 * inviteFriendsToken holds the tokens sent on invite. Select-all picks at most the first 50
 * friends. update removes friends already invited and updateData swaps in a new list; both reset
 * all selection, since position flags no longer match after the list changes.
 */
package com.valtelin.sdk.core.facebook.social.view;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtelin.sdk.adapter.ViewHolder;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.common.utils.ToastUtil;
import com.valtelin.sdk.core.facebook.social.adapter.FriendsListAdapter;
import com.valtelin.sdk.core.facebook.social.model.Friend;
import com.valtelin.sdk.core.monitor.RiverDataMonitor;
import com.valtelin.sdk.core.util.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 邀请朋友界面
 *
 */
public class InviteFriendView extends BaseView {

    private Activity mActivity;
    private InviteListener mListener;
    private GridView mGvInviteFriList;
    private TextView mTvFirendsEmpty;
    private CheckedTextView mCheckTextView;
    private Button mInviteButton;
    /**
     * A private copy of the caller's list, so removals in update do not touch the caller's list;
     * the adapter shares this same list object.
     */
    private List<Friend> mFriendList = new ArrayList<>();
    private FriendsListAdapter mAdapter;
    /**
     * Tokens to send on invite; the listener receives this list itself, not a copy, so later
     * clears empty it too.
     */
    private List<String> inviteFriendsToken = new ArrayList<String>();

    public InviteFriendView(Activity activity, List<Friend> friendList, InviteListener listener) {
        super(activity);
        mActivity = activity;
        mFriendList.clear();
        mFriendList.addAll(friendList);
        mListener = listener;
        initView();
    }

    /**
     * 全选 / 取消全选
     */
    private void checkedAll() {
        // Tokens are rebuilt from scratch in both branches.
        inviteFriendsToken.clear();
        //checkbox是否被选择是通过CheckedTextView的isChecked属性来判断的
        if (mCheckTextView.isChecked()) {
            //取消选择
            mCheckTextView.setChecked(false);
            inviteFriendsToken.clear();
            //清除所有好友邀请状态值
            mAdapter.clearAllSelectedState();
        } else {
            //全选
            mCheckTextView.setChecked(true);
            // Flags are reset before re-selecting so friends picked by hand beyond the first 50
            // are deselected too.
            mAdapter.clearAllSelectedState();
            // Select-all is capped at 50: with 72 friends, positions 0 to 49 are selected and
            // their tokens added in order.
            int length = mFriendList.size() < 50 ? mFriendList.size() : 50;
            for (int i = 0; i < length; i++) {
                inviteFriendsToken.add(mFriendList.get(i).getToken());
                mAdapter.setIsSelected(i, true);
            }
            // setIsSelected does not refresh, so one notify covers the whole loop.
            mAdapter.notifyDataSetChanged();
        }
    }

    private void invite() {
        // Without a listener, the no-selection toast appears even when friends are selected.
        if (inviteFriendsToken != null && inviteFriendsToken.size() > 0 && mListener != null) {
            mListener.onInvite(inviteFriendsToken);
        } else {
            ToastUtil.toastByResName(mActivity, "i1_sdk_fb_social_toast_no_choose_friend");
        }
    }

    private void updateEmptyTips() {
        // Switches between the grid and the empty-state text.
        if (mFriendList == null || mFriendList.size() == 0) {
            mGvInviteFriList.setVisibility(View.GONE);
            mTvFirendsEmpty.setVisibility(View.VISIBLE);
        } else {
            mGvInviteFriList.setVisibility(View.VISIBLE);
            mTvFirendsEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * 更新可邀请朋友列表
     *
     * @param isSelected  是否选择
     * @param friendToken friend token
     */
    private void updateInvitableFriendsList(boolean isSelected, String friendToken) {
        if (isSelected) {
            inviteFriendsToken.add(friendToken);
        } else {
            // remove drops only the first matching token.
            inviteFriendsToken.remove(friendToken);
        }
    }

    public void initView() {
        // Passing this as the root inflates the layout straight into this view.
        View view = View.inflate(mActivity, ResourceUtils.getLayoutId(mActivity, "i1_sdk_fb_social_invite_friends_layout"), this);

        mGvInviteFriList = (GridView) view.findViewById(ResourceUtils.getResourceId(mActivity, "gw_invitable_firends"));
        mTvFirendsEmpty = (TextView) view.findViewById(ResourceUtils.getResourceId(mActivity, "tv_firends_empty"));
        // initView runs from the constructor, so the adapter is built once and bound to
        // mFriendList.
        if (mAdapter == null) {
            mAdapter = new FriendsListAdapter(mActivity, mFriendList, ResourceUtils.getLayoutId(mActivity, "i1_sdk_fb_social_friends_item_view")) {
                @Override
                public void convert(ViewHolder holder, final Friend item, final int position) {
                    TextView tvName = (TextView) holder.findView(ResourceUtils.getResourceId(mActivity, "tv_friends_name"));
                    ImageView ivAvatar = (ImageView) holder.findView(ResourceUtils.getResourceId(mActivity, "iv_friends_avtar"));

                    ImageLoader.getInstance(mActivity).displayImage(item.getPicture(), ivAvatar);

                    tvName.setText(item.getName());
                    final int cbSelectorId = ResourceUtils.getResourceId(mActivity, "cb_friends_selector");
                    final CheckBox cbSelector = (CheckBox) holder.findView(cbSelectorId);
                    // Rows are recycled, so each bind resets the checkbox state from the adapter's
                    // flags.
                    cbSelector.setChecked(getIsSelected(position));
                    cbSelector.setTag(item);
                    // The item and its position ride on the checkbox as tags; the position is
                    // stored under the checkbox's own resource id, because Android requires keyed
                    // tags to use a resource id.
                    cbSelector.setTag(cbSelectorId, position);

                    cbSelector.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RiverDataMonitor.getInstance().trackViewClick(this, v);
                            Friend friendsEntity = (Friend) v.getTag();
                            int position = (int) v.getTag(cbSelectorId);
                            // A CheckBox toggles before its click listener runs, so isChecked
                            // already gives the new state.
                            if (cbSelector.isChecked()) {
                                //被勾选
                                updateInvitableFriendsList(true, friendsEntity.getToken());
                                // The select-all toggle is left as it is.
                                setIsSelected(position, true);
                            } else {
                                //没有被勾选
                                updateInvitableFriendsList(false, friendsEntity.getToken());
                                setIsSelected(position, false);
                            }

                        }
                    });
                }
            };
        }
        mGvInviteFriList.setAdapter(mAdapter);
        updateEmptyTips();
        // This view handles clicks for both controls through onClick.
        mInviteButton = (Button) findViewById(ResourceUtils.getResourceId(mActivity, "btn_social_invite"));
        mCheckTextView = (CheckedTextView) findViewById(ResourceUtils.getResourceId(mActivity, "ctv_select_all"));
        mInviteButton.setOnClickListener(this);
        mCheckTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        RiverDataMonitor.getInstance().trackViewClick(this, v);
        if (v.equals(mInviteButton)) {
            invite();
        } else if (v.equals(mCheckTextView)) {
            checkedAll();
        }
    }

    /**
     * 更新可邀请好友列表
     *
     * @param friendsToken 已经邀请过的好友
     */
    public void update(List<String> friendsToken) {
        // Each invited token removes every friend with that token; positions shift, so all
        // selection is reset afterwards.
        for (String token : friendsToken) {
            Iterator<Friend> iterator = mFriendList.iterator();
            while (iterator.hasNext()) {
                Friend friendsEntity = iterator.next();
                if (token.equals(friendsEntity.getToken())) {
                    iterator.remove();
                }
            }
        }
        inviteFriendsToken.clear();
        mAdapter.clearAllSelectedState();//清除所有好友邀请状态值
        mCheckTextView.setChecked(false);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 更新可邀请好友列表
     *
     * @param friendsList 新的好友列表
     */
    public void updateData(List<Friend> friendsList) {
        // A null or empty list is ignored and the current friends stay.
        if (friendsList != null && friendsList.size() > 0) {
            mFriendList.clear();
            mFriendList.addAll(friendsList);
            inviteFriendsToken.clear();
            mAdapter.clearAllSelectedState();
            mCheckTextView.setChecked(false);
            updateEmptyTips();
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 邀请好友接口监听
     *
     */
    public interface InviteListener {
        /**
         * Receives the selected tokens and is called only with a non-empty list.
         */
        void onInvite(List<String> friendsToken);
    }
}
