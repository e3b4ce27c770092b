/*
 * Shows in-game friends in a grid, each with a gift-state icon, plus buttons to present gifts to
 * friends and receive gifts from them, and a progress bar of gifts received out of mMaxReceive.
 * The remaining send and receive counts, set through setProgress, gate both actions. When the
 * count is zero, a press only shows a toast; otherwise the matching PresentCallback method gets up
 * to that many friend ids, picked by state. State 3 counts for sending, 1 for receiving, 2 for
 * both, and any other value for neither. updateData always refreshes the counts but replaces the
 * friend list only when the new list is non-empty.
 */
package com.valtelin.sdk.core.facebook.social.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valtelin.sdk.adapter.ViewHolder;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.common.utils.ToastUtil;
import com.valtelin.sdk.core.facebook.social.adapter.FriendsListAdapter;
import com.valtelin.sdk.core.facebook.social.model.Friend;
import com.valtelin.sdk.core.monitor.RiverDataMonitor;
import com.valtelin.sdk.core.util.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友列表
 */
public class PresentView extends BaseView {

	private GridView mGvFriends;
	private TextView mTvFirendsEmpty;
	private Button mPresentBtn;
	private Button mReceiveBtn;
	private ProgressBar mPbReceiveProgress;
	private TextView mTvReceiveProgress;
	private PresentCallback mListener;
	private Context mContext;
	private List<Friend> mInGameFriendsList = new ArrayList<Friend>();
	private FriendsListAdapter mAdapter;
	/**
	 * This is the denominator of the receive progress; the received count is derived as
	 * mMaxReceive minus mResidueReceive.
	 */
	private int mMaxReceive = 10;
	/**
	 * Both remaining counts start at zero, so both actions are refused until setProgress or
	 * updateData supplies real values.
	 */
	private int mResidueReceive = 0;
	private int mResidueSend = 0;

	public interface PresentCallback {
		void onPresent(List<String> friendFbIdList);

		void onReceive(List<String> friendFbIdList);
	}

	public PresentView(Context context, List<Friend> inGameFriendsList, PresentCallback listener) {
		super(context);
		mContext = context;
		mInGameFriendsList.clear();
		mInGameFriendsList.addAll(inGameFriendsList);
		mListener = listener;
		initView();
	}

	// status 1 collects friends to present to, any other value friends to receive from
	private List<String> getFriendListFromStatus(int status) {
		List<String> result = new ArrayList<String>();
		int friendsCount = mInGameFriendsList.size();
		// The cap is the remaining count for that action. For example, with mResidueSend 2 and
		// friend states [3, 0, 2, 3], status 1 returns the ids of the first and third friends and
		// stops before the fourth.
		int count = (status == 1 ? mResidueSend : mResidueReceive);
		if (friendsCount == 0) {
			return result;
		}
		
		for (int i = 0; i < friendsCount; i++) {
			Friend friend = mInGameFriendsList.get(i);
			// The cap is checked before the state test, so a cap of zero returns an empty list
			// without looking at any friend.
			if (result.size() >= count) {
				break;
			}
			int state = friend.getState();
			if (status == 1) {
				if (3 == state || 2 == state) {
					result.add(friend.getFbId());
				}
			} else {
				if (1 == state || 2 == state) {
					result.add(friend.getFbId());
				}
			}
		}

		return result;
	}

	private void initView() {
		View dialogView = View.inflate(mContext, ResourceUtils.getLayoutId(mContext,
				"i1_sdk_fb_social_present_friends_layout"), this);
		mGvFriends = (GridView) dialogView.findViewById(ResourceUtils.getResourceId(mContext,
				"gv_sendable_firends"));
		mTvFirendsEmpty = (TextView) dialogView.findViewById(ResourceUtils.getResourceId(mContext,
				"tv_firends_empty"));
		// The adapter is built over mInGameFriendsList itself, so later in-place changes to that
		// list show up after notifyDataSetChanged.
		if (mAdapter == null) {
			mAdapter = new FriendsListAdapter(mContext, mInGameFriendsList, ResourceUtils.getLayoutId(
					mContext, "i1_sdk_fb_social_friends_item_view")) {
				@Override
				public void convert(ViewHolder helper, Friend item, int position) {
					TextView tvNameView = (TextView) helper.findView(ResourceUtils.getResourceId(
							mContext, "tv_friends_name"));
					ImageView avtarView = (ImageView) helper.findView(ResourceUtils.getResourceId(
							mContext, "iv_friends_avtar"));
					CheckBox checkBox = (CheckBox) helper.findView(ResourceUtils.getResourceId(mContext,
							"cb_friends_selector"));
					ImageView stateView = (ImageView) helper.findView(ResourceUtils.getResourceId(
							mContext, "iv_friends_state"));

					tvNameView.setText(item.getName());
					ImageLoader.getInstance(mContext).displayImage(item.getPicture(), avtarView);
					// This grid offers no selection; the state icon takes the checkbox's place in
					// every cell.
					checkBox.setVisibility(View.GONE);
					stateView.setVisibility(View.VISIBLE);
					setFriendViewFromState(item.getState(), stateView);
				}
			};
		}
		mGvFriends.setAdapter(mAdapter);
		updateEmptyTips();

		// this.findViewById works here because the layout was inflated with this view as its root.
		mPresentBtn = (Button) this.findViewById(ResourceUtils.getResourceId(mContext,
				"btn_social_present_gift"));
		mReceiveBtn = (Button) this.findViewById(ResourceUtils.getResourceId(mContext,
				"btn_social_receive_gift"));
		mPresentBtn.setOnClickListener(this);
		mReceiveBtn.setOnClickListener(this);

		mPbReceiveProgress = (ProgressBar) this.findViewById(ResourceUtils.getResourceId(mContext,
				"pb_receive_progress"));
		mTvReceiveProgress = (TextView) this.findViewById(ResourceUtils.getResourceId(mContext,
				"tv_receive_progress"));
		// This runs after the progress views are found, so the null check in setProgress passes.
		// On a fresh view both counts are zero, which gives the text 10/10 and draws both buttons
		// with the disabled background.
		setProgress(mResidueReceive, mResidueSend);
	}

	/**
	 * Status 1 tests the send count and any other value tests the receive count; only a count of
	 * zero blocks the action.
	 */
	private boolean judgeStatus(int status) {
		int count = (status == 1 ? mResidueSend : mResidueReceive);
		if (count == 0) {
			return false;
		}
		return true;
	}

	private void present() {
		if (judgeStatus(1)) {
			if (mListener != null) {
				mListener.onPresent(getFriendListFromStatus(1));
			}
		} else {
			ToastUtil.toastByResName(mContext, "i1_sdk_fb_social_toast_no_send_gift");
		}
	}

	private void receive() {
		if (judgeStatus(0)) {
			if (mListener != null) {
				mListener.onReceive(getFriendListFromStatus(0));
			}
		} else {
			ToastUtil.toastByResName(mContext, "i1_sdk_fb_social_toast_no_receive_gift");
		}
	}

	/**
	 * This only swaps the background drawable and the button stays clickable, so a press on a
	 * button drawn disabled still reaches judgeStatus and gets the toast.
	 */
	private void setButtonStatus(boolean enable, Button view) {
		if (view == null) {
			return;
		}

		if (enable) {
			view.setBackgroundResource(ResourceUtils.getDrawableId(mContext, "i1_sdk_fb_social_btn"));
		} else {
			view.setBackgroundResource(ResourceUtils.getDrawableId(mContext,
					"i1_sdk_fb_social_btn_disable"));
		}
	}

	private void setFriendViewFromState(int state, ImageView view) {
		if (view == null) {
			return;
		}

		switch (state) {
		case 1:
		case 2:
			view.setImageResource(ResourceUtils.getDrawableId(mContext,
					"i1_sdk_fb_social_gift_receivable"));
			break;
		case 3:
			view.setImageResource(ResourceUtils.getDrawableId(mContext,
					"i1_sdk_fb_social_gift_sendable"));
			break;
		default:
			view.setImageResource(ResourceUtils.getDrawableId(mContext,
					"i1_sdk_fb_social_gift_invaild"));
			break;
		}
	}

	private void updateEmptyTips() {
		if (mInGameFriendsList == null || mInGameFriendsList.size() == 0) {
			mGvFriends.setVisibility(View.GONE);
			mTvFirendsEmpty.setVisibility(View.VISIBLE);
		} else {
			mGvFriends.setVisibility(View.VISIBLE);
			mTvFirendsEmpty.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		RiverDataMonitor.getInstance().trackViewClick(this, v);
		// The click is tracked first, for every view, before it is dispatched to receive or
		// present.
		if (v.equals(mReceiveBtn)) {
			receive();
		} else if (v.equals(mPresentBtn)) {
			present();
		}

	}

	/**
	 * 设置赠送进度
	 */
	public void setProgress(int residue_receive, int residue_send) {
		// The counts are stored even when the progress views are absent, so later judgeStatus
		// calls still see them.
		mResidueReceive = residue_receive;
		mResidueSend = residue_send;
		if (mPbReceiveProgress != null && mTvReceiveProgress != null) {
			// For example, residue_receive 3 with mMaxReceive 10 gives received 7, a progress
			// value of 7 and the text "7/10".
			int received = mMaxReceive - residue_receive;
			mPbReceiveProgress.setProgress(received);
			String progressTextString = (received) + "/" + mMaxReceive;
			mTvReceiveProgress.setText(progressTextString);
			setButtonStatus(judgeStatus(0), mReceiveBtn);
			setButtonStatus(judgeStatus(1), mPresentBtn);
		}
	}

	public void updateData(int residueReceive, int residueSend, List<Friend> inGameFriendsList) {
		setProgress(residueReceive, residueSend);
		// A null or empty list keeps the current friends on screen, and only the counts change.
		if (inGameFriendsList != null && inGameFriendsList.size() > 0) {
			mInGameFriendsList.clear();
			mInGameFriendsList.addAll(inGameFriendsList);
			updateEmptyTips();
			mAdapter.notifyDataSetChanged();
		}
	}
}
