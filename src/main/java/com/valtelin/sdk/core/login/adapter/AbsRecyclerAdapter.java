/*
 * Keeps a list of items behind a RecyclerView and gives subclasses one hook, onUpdate, to fill
 * each row. Every mutation edits the ArrayList and then sends the matching RecyclerView
 * notification, so list and view stay in step only while callers change data through these
 * methods. Each item's view type is the layout id that getLayoutResId returns for it, and
 * onCreateViewHolder inflates that id through BaseAdapterHelper. The reverse flag sends new items
 * to the front of the list instead of the end. Row clicks and long clicks are forwarded with the
 * holder's current adapter position.
 */
package com.valtelin.sdk.core.login.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.valtelin.sdk.core.monitor.RiverDataMonitor;
import com.valtelin.sdk.data.ItemBinder;
import com.valtelin.sdk.data.MutableDataList;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsRecyclerAdapter<T> extends RecyclerView.Adapter
        implements ItemBinder<T>, MutableDataList<T> {
    /**
     * Display order: index 0 is the first row on screen.
     */
    protected ArrayList<T> data;
    protected final Context context;
    /**
     * When true, add and addAll put new items at index 0, and a batch keeps its own order inside
     * that block.
     */
    protected boolean reverse;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    /**
     * Only stored and returned here; stays -1 until setClickPostion is called.
     */
    private int clickPosition = -1;

    public AbsRecyclerAdapter(Context context) {
        this(context, false);
    }

    public AbsRecyclerAdapter(Context context, boolean reverse) {
        this.data = new ArrayList<>();


        this.context = context;
        this.reverse = reverse;
    }

    /**
     * 添加一个元素
     */
    @Override
    public void add(T elem) {
        // In reverse mode single adds stack up at the front, so adding A then B shows B above A.
        if (reverse) {
            data.add(0, elem);
            notifyItemInserted(0);
        } else {
            data.add(elem);
            notifyItemInserted(data.size() - 1);
        }
    }

    /**
     * 往Adapter中添加一个集合
     */
    @Override
    public void addAll(List<T> elem) {
        // Null or empty input leaves the list and the view untouched.
        if (elem == null || elem.size() == 0) {
            return;
        }

        //如果需要反转，就把新来的数据加入到旧数据前面
        if (reverse) {
            // Walking the batch backwards and inserting each item at 0 keeps its order: for [A, B,
            // C] the inserts are C, B, A, leaving A, B, C ahead of the old rows.
            for (int i = elem.size() - 1; i >= 0; i--) {
                T item = elem.get(i);
                data.add(0, item);
            }
            notifyItemRangeInserted(0, elem.size());
        } else {
            data.addAll(elem);
            // The new block starts at the old size: with 4 rows and 3 added, the size becomes 7
            // and the inserted range is 4 to 6.
            notifyItemRangeInserted(data.size() - elem.size(), elem.size());
        }


    }

    @Override
    public void clear() {
        data.clear();
        // Every row is dropped, so the whole set is reported as changed.
        notifyDataSetChanged();
    }

    /**
     * 是否包含该元素
     */
    @Override
    public boolean contains(T elem) {
        return data.contains(elem);
    }

    public int getClickPosition() {
        return this.clickPosition;
    }

    /**
     * 获得Adapter中的集合对象
     *
     */
    public ArrayList<T> getData() {
        // Returns the live list, not a copy; edits made through it send no notification, so the
        // view stays out of date until one is sent.
        return data;
    }

    /**
     * 获得该位置上的数据对象
     *
     */
    public T getItem(int position) {
        // Out-of-range positions give null instead of throwing.
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    /**
     * 获得Adapter中的条目数
     */
    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so it shifts when rows are inserted or removed above an item.
        return i;
    }

    /**
     * 得到该位置上数据类型所对应的布局ID
     *
     */
    @Override
    public int getItemViewType(int position) {
        // An out-of-range position passes null to getLayoutResId.
        return getLayoutResId(getItem(position));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BaseAdapterHelper helper = ((RecyclerViewHolder) holder).adapterHelper;
        // The tag is set before onUpdate, so code inside onUpdate can read the bound item back
        // from the helper.
        helper.setTag2(getItem(position));
        onUpdate(helper, this.getItem(position), position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the layout id from getItemViewType; with a null convertView a new view is
        // always inflated, and position -1 makes getPosition on this helper throw.
        BaseAdapterHelper helper = BaseAdapterHelper.get(context, null, parent, viewType, -1);
        RecyclerViewHolder holder = new RecyclerViewHolder(helper.getConvertView(), helper);
        // Runs once per new holder, before any bind, so setup done in an override is not repeated
        // on every bind.
        onCreateView(holder, helper);
        return holder;
    }

    public void onCreateView(RecyclerView.ViewHolder holder, BaseAdapterHelper adapterHelper) {

    }

    /**
     * 删除一个元素
     *
     */
    @Override
    public void remove(T elem) {
        // The index is read before removal, because afterwards the element is gone; data.remove
        // drops only the first equal element.
        int indexOf = data.indexOf(elem);
        data.remove(elem);
        notifyItemRemoved(indexOf);
    }

    /**
     * 先清空Adapter，然后往Adapter中添加一个集合
     *
     */
    @Override
    public void replaceAll(List<T> elem) {
        setAll(elem);
    }

    /**
     * 给该位置上的数据重新赋值
     *
     */
    @Override
    public void set(int position, T elem) {
        // Out-of-range positions and null elements are ignored; set(oldElem, newElem) relies on
        // this when indexOf returns -1.
        if (position < 0 || position >= data.size() || elem == null) {
            return;
        }
        data.set(position, elem);
        notifyItemChanged(position);
    }

    /**
     * 给该元素重新赋值
     *
     */
    @Override
    public void set(T oldElem, T newElem) {
        set(data.indexOf(oldElem), newElem);
    }

    /**
     * 先清空Adapter，然后往Adapter中添加一个集合
     *
     */
    @Override
    public void setAll(List<T> elem) {
        // Null or empty input clears the adapter instead of keeping the old rows.
        if (elem == null || elem.size() == 0) {
            clear();
            return;
        }

        data.clear();

        if (reverse) {
            // The list is empty at this point, so the loop yields the batch in its given order and
            // reverse makes no difference to setAll.
            for (int i = elem.size() - 1; i >= 0; i--) {
                T item = elem.get(i);
                data.add(0, item);
            }
        } else {
            data.addAll(elem);
        }

        notifyDataSetChanged();
    }


    /**
     * 删除该位置上的元素
     *
     */
    @Override
    public void remove(int position) {
        // position must be in range, or ArrayList.remove throws IndexOutOfBoundsException.
        data.remove(position);
        notifyItemRemoved(position);
    }

    public void setClickPostion(int position) {
        clickPosition = position;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(RecyclerView.ViewHolder holder, View view, int position);
    }

    /**
     * Non-static, so its click handlers read the adapter's listener fields at click time, and
     * listeners set after holders exist still take effect.
     */
    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        BaseAdapterHelper adapterHelper;

        public RecyclerViewHolder(View itemView, BaseAdapterHelper adapterHelper) {
            super(itemView);
            this.adapterHelper = adapterHelper;
            itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The click is reported to the monitor whether or not a listener is set.
                    RiverDataMonitor.getInstance().trackViewClick(this, v);
                    if (onItemClickListener != null) {
                        // getAdapterPosition gives the row's position at click time, which can
                        // differ from the bind position, and is RecyclerView.NO_POSITION while an
                        // update is pending.
                        onItemClickListener.onItemClick(RecyclerViewHolder.this, v, RecyclerViewHolder.this.getAdapterPosition());
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    if (onItemLongClickListener != null) {
                        onItemLongClickListener.onItemLongClick(RecyclerViewHolder.this, v, RecyclerViewHolder.this.getAdapterPosition());
                        // Returning true consumes the long press; without a listener, false lets
                        // normal handling continue.
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }

        public BaseAdapterHelper getBaseAdapterHelper() {
            return this.adapterHelper;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerView.ViewHolder holder, View view, int position);
    }

}
