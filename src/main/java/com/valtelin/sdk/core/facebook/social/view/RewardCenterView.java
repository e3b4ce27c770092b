/*
 * Displays reward tiers in a grid, each showing its name, its target text, and a checked mark and
 * a got mark according to its reward state. The constructor copies the rewards and derives
 * mDataList from their target counts, then inflates and binds the grid. setProgress feeds a
 * DotProgressBar with the accepted count and those targets. It can only be called after
 * construction, because it looks the progress bar up inside the inflated layout. updateData
 * refreshes the grid in place when given a non-empty list.
 */
package com.valtelin.sdk.core.facebook.social.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtelin.sdk.adapter.ViewHolder;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.core.facebook.social.adapter.CommonAdapter;
import com.valtelin.sdk.core.monitor.RiverDataMonitor;
import com.valtelin.sdk.model2.RewardItem;

import java.util.ArrayList;
import java.util.List;

public class RewardCenterView extends BaseView implements AdapterView.OnItemClickListener {
	private Context mContext;
	private int mAcceptNum = 0;
	private View mRewardCenterArea;
	/**
	 * Holds the target count of each reward, in the same order as mRewardList, as Doubles for
	 * DotProgressBar.setAwardNumList.
	 */
	private List<Double> mDataList = new ArrayList<Double>();
	private CommonAdapter<RewardItem> mAdapter;
	private List<RewardItem> mRewardList = new ArrayList<RewardItem>();
	private GridView mRewardsView;

	public RewardCenterView(Context context, int acceptNum, List<RewardItem> rewardList) {
		super(context);
		mContext = context;
		mAcceptNum = acceptNum;
		mRewardList.clear();
		mRewardList.addAll(rewardList);
		// This reads mRewardList, so it has to come after the rewards are copied.
		initDoubleList();
		initView();
	}

	private void initDoubleList() {
		mDataList.clear();
		for (RewardItem item : mRewardList) {
			mDataList.add(Double.valueOf(item.getTargetCount()));
		}

	}

	private void initView() {
		mRewardCenterArea = View.inflate(mContext, ResourceUtils.getLayoutId(mContext,
				"i1_sdk_fb_social_rewards_center_layout"), this);
		mRewardsView = (GridView) mRewardCenterArea.findViewById(ResourceUtils.getResourceId(mContext,
				"gw_rewards"));

		mAdapter = new CommonAdapter<RewardItem>(mContext, mRewardList, ResourceUtils.getLayoutId(mContext,
				"i1_sdk_fb_social_reward_item_view")) {

			@Override
			public void convert(ViewHolder helper, RewardItem item, int position) {
				TextView contentView = (TextView) helper.findView(ResourceUtils.getResourceId(mContext,
						"tv_reward_content"));
				TextView targetView = (TextView) helper.findView(ResourceUtils.getResourceId(mContext,
						"tv_target_content"));

				ImageView checkedView = (ImageView) helper.findView(ResourceUtils.getResourceId(mContext,
						"iv_reward_checked"));
				ImageView gotView = (ImageView) helper.findView(ResourceUtils.getResourceId(mContext,
						"iv_reward_got"));

				String contentString = item.getRewardName();
				// Every whitespace character becomes a line break, so a name such as "Gift Card
				// 10" shows as three lines.
				String contentReplaceStr = contentString.replaceAll("\\s", "\n");
				contentView.setText(contentReplaceStr);

				String targetStr = item.getRewardText();
				String targetReplace = targetStr.replaceAll("\\s", "\n");
				targetView.setText(targetReplace);

				// State 0 hides both marks, 1 shows only the check, and 2 shows both the check and
				// the got mark. Any other value leaves whatever visibility the recycled cell
				// already had.
				switch (item.getRewardState()) {
				case 0:
					checkedView.setVisibility(View.GONE);
					gotView.setVisibility(View.GONE);
					break;
				case 1:// not get
					checkedView.setVisibility(View.VISIBLE);
					gotView.setVisibility(View.GONE);
					break;
				case 2:
					checkedView.setVisibility(View.VISIBLE);
					gotView.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}

			}
		};

		mRewardsView.setAdapter(mAdapter);
		mRewardsView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		RiverDataMonitor.getInstance().trackViewClick(this, v);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		RewardItem item = mRewardList.get(position);

	}

	public void setProgress() {
 		// The progress bar is looked up on each call rather than kept. mRewardCenterArea is this
 		// view itself, because inflate was given this as the root.
 		DotProgressBar progressDot = (DotProgressBar) mRewardCenterArea.findViewById(ResourceUtils.getResourceId(mContext, "progressbar_dot"));
		progressDot.setCurrentInvitedNum(mAcceptNum);
		progressDot.setAwardNumList(mDataList);
		progressDot.invalidate();
	}

	public void updateData(List<RewardItem> rewardList) {
		// 更新Adapter数据
		if (rewardList != null && rewardList.size() > 0) {
			mRewardList.clear();
			mRewardList.addAll(rewardList);
			mAdapter.notifyDataSetChanged();
		}
	}
}
