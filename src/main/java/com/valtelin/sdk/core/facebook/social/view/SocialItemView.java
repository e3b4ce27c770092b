/*
 * Builds one social menu row from a MenuItem. It inflates the row layout into itself, fills the
 * icon and name through ResourceUtils from the item's resource names, and shows the selected mark
 * and red point according to the item's flags. changeDisplayItemView and setRedPointState later
 * toggle the same views without touching the MenuItem. As a result, the item's flags and what is
 * shown can differ until the row is built again.
 */
package com.valtelin.sdk.core.facebook.social.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.model2.MenuItem;

public class SocialItemView extends FrameLayout {
	
	private ImageView mIvItemIcon;
	private TextView mtvItemName;
	private ImageView mIvItemSelectedIcon;
	private ImageView mIvRedPoint;
	private MenuItem mParams;

	public SocialItemView(Context context, MenuItem item) {
		super(context);
		mParams = item;
		initViewElement(context);
	}

	private void initViewElement(Context context) {
		LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "i1_sdk_fb_social_item_view"),
				this);
		mIvItemIcon = (ImageView) this.findViewById(ResourceUtils.getResourceId(context, "iv_social_item"));
		// The name view is found as a RadioButton but kept as a TextView, which is enough for the
		// text and color calls below.
		mtvItemName = (RadioButton) this.findViewById(ResourceUtils.getResourceId(context,
				"tv_item_text"));
		mIvItemSelectedIcon = (ImageView) this.findViewById(ResourceUtils.getResourceId(context,
				"iv_item_selector"));
		mIvRedPoint = (ImageView) this.findViewById(ResourceUtils.getResourceId(context,
				"iv_red_point"));

		mIvItemIcon.setImageResource(ResourceUtils.getDrawableId(context, mParams.getItemIconRes()));
		mtvItemName.setText(ResourceUtils.getString(context, mParams.getItemNameRes()));

		// Only the mark's visibility follows isChecked here; the text color is set only by
		// changeDisplayItemView.
		if (mParams.isChecked()) {
			mIvItemSelectedIcon.setVisibility(View.VISIBLE);
		}else {
			mIvItemSelectedIcon.setVisibility(View.INVISIBLE);
		}
		
		if (mParams.isShowRedpoint()) {
			mIvRedPoint.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the red point's space, so the row layout doesn't
			// shift when the red point toggles.
			mIvRedPoint.setVisibility(View.INVISIBLE);
		}

	}

	public void changeDisplayItemView(boolean isDisplayed) {

		if (isDisplayed) {
			mtvItemName.setTextColor(getResources().getColor(ResourceUtils.getColorId(getContext(),
					"i1_sdk_fb_social_item_text_checked")));
			mIvItemSelectedIcon.setVisibility(View.VISIBLE);
		} else {
			mtvItemName.setTextColor(getResources().getColor(ResourceUtils.getColorId(getContext(),
					"i1_sdk_fb_social_item_text_normal")));
			mIvItemSelectedIcon.setVisibility(View.INVISIBLE);
		}
	}

	public void setRedPointState(boolean isShow) {
		if(mIvRedPoint == null){
			return;
		}
		
		if(isShow){
			mIvRedPoint.setVisibility(View.VISIBLE);
		}else{
			mIvRedPoint.setVisibility(View.INVISIBLE);
		}
		
	}

}
