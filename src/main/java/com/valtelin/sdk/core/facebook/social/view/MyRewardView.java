/*
 * Shows the player's reward records in a list, one row per record with date, name, reward type
 * text and state text. The constructor copies the given records into mRewardRecordItemList, and
 * that same list backs the adapter. Because of this, updateData refills the list in place and
 * notifies the adapter rather than building a new one. Tapping a row whose reward type is 2 copies
 * that row's state text to the clipboard and shows a toast; tapping any other row does nothing.
 */
package com.valtelin.sdk.core.facebook.social.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtelin.sdk.adapter.ViewHolder;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.common.utils.ToastUtil;
import com.valtelin.sdk.core.facebook.social.adapter.CommonAdapter;
import com.valtelin.sdk.core.monitor.RiverDataMonitor;
import com.valtelin.sdk.model2.RewardRecordItem;
import com.valtelin.sdk.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class MyRewardView extends BaseView {
	private Context mContext;
	/**
	 * This is the view's own copy of the records, and the adapter holds this same list object, so
	 * it has to be changed in place; reassigning it would leave the adapter showing the old list.
	 */
	private List<RewardRecordItem> mRewardRecordItemList = new ArrayList<RewardRecordItem>();
	private CommonAdapter<RewardRecordItem> mAdapter;
	private ListView mRewardsView;

	public MyRewardView(Context context, List<RewardRecordItem> rewardList) {
		super(context);
		mContext = context;
		mRewardRecordItemList.clear();
		mRewardRecordItemList.addAll(rewardList);
		initView();
	}

	public void initView() {
		// Inflating with this as the root attaches the layout to this view, so the returned view
		// is this view and the lookups below find its children.
		View dialogView = View.inflate(mContext, ResourceUtils.getLayoutId(mContext,
				"i1_sdk_fb_social_rewards_myself_layout"), this);
		mRewardsView = (ListView) dialogView.findViewById(ResourceUtils.getResourceId(mContext, "lv_my_rewards"));

		mAdapter = new CommonAdapter<RewardRecordItem>(mContext, mRewardRecordItemList, ResourceUtils.getLayoutId(
				mContext, "i1_sdk_fb_social_myreward_item_view")) {

			@Override
			public void convert(ViewHolder helper, RewardRecordItem item, int position) {
				TextView tvTime = (TextView) helper.findView(ResourceUtils.getResourceId(mContext, "tv_time"));
				TextView tvName = (TextView) helper.findView(ResourceUtils.getResourceId(mContext, "tv_name"));
				TextView tvGoodType = (TextView) helper.findView(ResourceUtils.getResourceId(mContext, "tv_gottype"));
				// tv_status shows getStateDisplay, which is the same text that gets copied to the
				// clipboard for type 2 rewards.
				TextView tvSN = (TextView) helper.findView(ResourceUtils.getResourceId(mContext, "tv_status"));
				tvTime.setText(item.getDate());
				tvName.setText(item.getName());
				tvGoodType.setText(item.getRewardTypeDisplay());
				tvSN.setText(item.getStateDisplay());
			}
		};

		mRewardsView.setAdapter(mAdapter);

		// 设置item的点击事件
		mRewardsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// No header rows are added to this list, so the click position indexes
				// mRewardRecordItemList directly.
				RewardRecordItem item = mRewardRecordItemList.get(position);

				int rewardType = item.getRewardType();
				// reward type 2 carries a serial number, which is copied on click
				if (rewardType == 2) {
					String serialNumber = item.getStateDisplay();
					CommonUtils.copyToClipboard(mContext, serialNumber);
					ToastUtil.toastByResName(mContext, "i1_sdk_fb_social_copy_serial_num_success");
				}
			}
		});
	}

	public void updateData(List<RewardRecordItem> rewardList) {
		if (mRewardRecordItemList != null) {
			mRewardRecordItemList.clear();
			mRewardRecordItemList.addAll(rewardList);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		RiverDataMonitor.getInstance().trackViewClick(this, v);
	}
}
