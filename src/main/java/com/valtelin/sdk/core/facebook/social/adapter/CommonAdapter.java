/*
 * Base for list adapters. The list, context and row layout are fixed at construction. getView asks
 * ViewHolder.obtain for a holder on the recycled or new row, passes it with the item to the
 * subclass's convert, and returns the holder's view. The list is the caller's own object, not a
 * copy, so changes to it show after a refresh.
 */
package com.valtelin.sdk.core.facebook.social.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valtelin.sdk.adapter.ViewHolder;

import java.util.List;

/**
 * List adapter over a list the caller owns: each row is inflated from one item layout, kept in a
 * ViewHolder for reuse, and filled by convert. Callers change the list in place and then call
 * notifyDataSetChanged.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected final Context mContext;
    protected final List<T> mDatas;
    private final int mItemLayoutResId;

    public CommonAdapter(Context context, List<T> datas, int itemLayoutResId) {
        this.mContext = context;
        this.mDatas = datas;
        this.mItemLayoutResId = itemLayoutResId;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so a ListView asks for no rows and getItem is never reached
        // with it.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when items are inserted or removed and do not stay
        // stable across changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.obtain(mContext, convertView, parent, mItemLayoutResId, position);
        // convert must set every view it uses on every call, because convertView may be a recycled
        // row that still shows another item.
        convert(holder, getItem(position), position);
        return holder.getItemView();
    }

    public abstract void convert(ViewHolder helper, T item, int position);
}
