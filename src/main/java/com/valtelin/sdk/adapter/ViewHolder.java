/*
 * Inflates a list item layout once and caches its child views by id, so repeated lookups skip
 * findViewById. The holder stores itself as the inflated view's tag, and obtain reads it back when
 * an adapter passes a recycled convertView.
 */
package com.valtelin.sdk.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewHolder {

    private SparseArray<View> views;
    private View itemView;
    private String tag;

    private ViewHolder(Context context, ViewGroup parent, int resId, int position) {
        views = new SparseArray<View>();
        itemView = LayoutInflater.from(context).inflate(resId, parent, false);
        itemView.setTag(this);
    }

    public static ViewHolder obtain(Context context, View convertView, ViewGroup parent, int resId, int position) {
        if (convertView == null) {
            return new ViewHolder(context, parent, resId, position);
        }
        // A non-null convertView must be one inflated here, so its tag is a ViewHolder; any other
        // tag makes this cast fail.
        return (ViewHolder) convertView.getTag();
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int resId) {
        // The first lookup of an id searches the item view tree, and later lookups for the same id
        // read the cache.
        View view = views.get(resId);
        if (view == null) {
            view = itemView.findViewById(resId);
            views.put(resId, view);
        }
        return (T) view;
    }

    public View getItemView() {
        return itemView;
    }
}
