/*
 * Adapter-style row holder. It inflates a layout once and stores itself as the root view's tag, so
 * a later call with a recycled convertView recovers the same holder from that tag. getView caches
 * findViewById results by id in a SparseArray.
 */
package com.valtelin.sdk.viewholder;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewHolder {
    private SparseArray<View> views;
    private View itemView;
    private String tag;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    private ViewHolder (Context context , ViewGroup viewGroup, int layoutId, int position) {
        this.views = new SparseArray<>();
        itemView = LayoutInflater.from(context).inflate(layoutId, viewGroup, false);
        // get() depends on this tag, so replacing itemView's tag breaks recycling. The holder's
        // own String tag is a separate field.
        itemView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup viewGroup, int layoutId, int position) {
        ViewHolder helper;
        if (convertView == null) {
            helper = new ViewHolder(context,viewGroup,layoutId, position);
        } else {
            // Position and layoutId are ignored here, so convertView must come from this class.
            helper = (ViewHolder) convertView.getTag();
        }
        return helper;
    }


    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            // A null lookup result is stored too, but it reads back as null, so that id is
            // searched again on each call.
            views.put(viewId, view);
        }
        return (T) view;
    }
    public View getItemView() {
        return itemView;
    }
}
