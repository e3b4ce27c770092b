/*
 * Adapts a list of MenuItem entries to list rows, one row per item, each with an icon, a label, a
 * selection marker and a red-point badge. Every layout, view, drawable, string and colour is
 * resolved by name through ResourceUtils at bind time rather than through generated ids. The list
 * passed in is kept as is, so changes to it show only after the owner refreshes the adapter.
 */
package com.valtelin.sdk.core.facebook.social.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.model2.MenuItem;

import java.util.List;

public class SocialItemListAdapter extends BaseAdapter {

    public static final String TAG = "SocialItemListAdapter";

    private Context mContext;

    private List<MenuItem> mItemViewParamsList;

    public SocialItemListAdapter(Context context,List<MenuItem> list) {
        mContext = context;
        mItemViewParamsList = list;
    }

    @Override
    public int getCount() {
        return mItemViewParamsList.size();
    }

    @Override
    public Object getItem(int position) {
        return mItemViewParamsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is fully rebound below, since every styled property is set in both
        // branches.
        View view = convertView;
        MenuItem viewParams = mItemViewParamsList.get(position);
        if (view == null) {
            view = View.inflate(mContext, ResourceUtils.getLayoutId(mContext, "i1_sdk_fb_social_item_view"), null);
        }

        FrameLayout flItem = (FrameLayout) view.findViewById(ResourceUtils.getResourceId(mContext, "fl_item"));
        ImageView iconIv = (ImageView) view.findViewById(ResourceUtils.getResourceId(mContext,"iv_icon"));
        TextView itemTv = (TextView) view.findViewById(ResourceUtils.getResourceId(mContext, "tv_item_text"));
        ImageView selectorIv = (ImageView) view.findViewById(ResourceUtils.getResourceId(mContext, "iv_item_selector"));
        ImageView redpointIv = (ImageView) view.findViewById(ResourceUtils.getResourceId(mContext, "iv_red_point"));

        // The item holds resource names, which are turned into ids here; the label is fetched as a
        // string resource.
        iconIv.setImageResource(ResourceUtils.getDrawableId(mContext,viewParams.getItemIconRes()));
        itemTv.setText(ResourceUtils.getString(mContext,viewParams.getItemNameRes()));

        // A checked item gets the content-area background, the checked text colour and a visible
        // selector; otherwise it gets a white background, the normal text colour and a hidden
        // selector.
        if (viewParams.isChecked()) {
            flItem.setBackgroundColor(mContext.getResources().getColor(
                            ResourceUtils.getColorId(mContext, "i1_sdk_fb_social_fl_fb_content_area_bg")));
            itemTv.setTextColor(mContext.getResources().getColor(
                    ResourceUtils.getColorId(mContext, "i1_sdk_fb_social_item_text_checked")));
            selectorIv.setVisibility(android.view.View.VISIBLE);
        } else {
            flItem.setBackgroundColor(mContext.getResources().getColor(
                    ResourceUtils.getColorId(mContext, "i1_sdk_fb_social_white")));
            itemTv.setTextColor(mContext.getResources().getColor(
                    ResourceUtils.getColorId(mContext, "i1_sdk_fb_social_item_text_normal")));
            // INVISIBLE keeps the selector's space, so the row layout does not shift with
            // selection.
            selectorIv.setVisibility(android.view.View.INVISIBLE);
        }

        if (viewParams.isShowRedpoint()) {
            redpointIv.setVisibility(android.view.View.VISIBLE);
        } else {
            redpointIv.setVisibility(android.view.View.INVISIBLE);
        }

        // The item's tag is put on the row so code holding only the row view can tell which entry
        // it shows.
        view.setTag(viewParams.getViewTag());

        return view;
    }
}
