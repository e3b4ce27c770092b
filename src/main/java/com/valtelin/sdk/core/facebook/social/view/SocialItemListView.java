/*
 * A menu list of MenuItem rows: tapping an unchecked row moves the check mark to it and reports
 * its position and view tag through ItemClickCallback. The list passed to init or update is kept
 * by reference and shared with the adapter, so hideItem removes entries from the caller's own
 * list. init has to run before selectItem or hideItem, because both use mAdapter.
 */
package com.valtelin.sdk.core.facebook.social.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.core.facebook.social.adapter.SocialItemListAdapter;
import com.valtelin.sdk.model2.MenuItem;
import com.valtelin.sdk.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SocialItemListView extends ListView implements android.widget.AdapterView.OnItemClickListener {

	public interface ItemClickCallback {
		void onItemClick(int position, String tag);
	}

	public static final String TAG = "SocialItemListView";

	private List<MenuItem> mViewParamsList = new ArrayList<MenuItem>();
	private SocialItemListAdapter mAdapter;
	private ItemClickCallback mOnItemClickCallback;

	public SocialItemListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SocialItemListView(Context context) {
		super(context);
	}


	public void init(List<MenuItem> paramsList) {
		mViewParamsList = paramsList;
		mAdapter = new SocialItemListAdapter(getContext(), mViewParamsList);
		setAdapter(mAdapter);
		setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps on an already-checked row are ignored, and nothing gets selected at all while no
		// callback is set.
		if (mViewParamsList != null && mViewParamsList.size() >= position) {
			if (mOnItemClickCallback != null) {
				MenuItem tag = mViewParamsList.get(position);
				if (!tag.isChecked()) {
					selectItem(tag.getViewTag());
					mOnItemClickCallback.onItemClick(position, tag.getViewTag());
				}
			}
		}
	}
	
	public void hideItem(String tag) {
		if(StringUtils.isNotEmpty(tag)){
			for(MenuItem menuItem : mViewParamsList){
				if(tag.equals(menuItem.getViewTag())){
					// The loop breaks right after the removal, so the for-each iterator never
					// advances over the changed list; only the first row with the tag is removed.
					mViewParamsList.remove(menuItem);
					mAdapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}

	public void selectItem(String tag) {

		// tag must be non-null because equals is called on it. Every row whose tag matches is
		// checked, so duplicate tags would leave several rows checked.
		for (int i = 0; i < mViewParamsList.size(); i++) {
			MenuItem item = mViewParamsList.get(i);
			if (tag.equals(item.getViewTag())) {
				item.setChecked(true);
			} else {
				item.setChecked(false);
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	public void setOnItemClickCallback(ItemClickCallback callback) {
		mOnItemClickCallback = callback;
	}

	public void setRedPointState(String viewTag) {
		if(StringUtils.isNotEmpty(viewTag)){
		// findViewWithTag searches only the row views currently attached to this list, so a row
		// that is not on screen is left unchanged.
		View subView = this.findViewWithTag(viewTag);
			if(subView instanceof ViewGroup){
				ImageView imageView = (ImageView) ((ViewGroup)subView).findViewById(ResourceUtils.getResourceId(getContext(), "iv_red_point"));
				imageView.setVisibility(View.INVISIBLE);
			}
		}
	}


	public void update(List<MenuItem> viewParams) {
		mViewParamsList = viewParams;
		mAdapter = new SocialItemListAdapter(getContext(), mViewParamsList);
		// The item click listener set in init stays on the list, so it keeps working with the new
		// adapter.
		setAdapter(mAdapter);
	}
}
