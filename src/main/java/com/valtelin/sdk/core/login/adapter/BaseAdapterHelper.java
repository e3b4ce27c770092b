/*
 * Wraps one inflated row view and caches lookups of its child views by id, so repeated binds skip
 * findViewById. The root view's tag holds the helper, which is how get finds it again when a
 * recycled view is passed back in. The setters look up a child with findView, cast it to the
 * widget type they need, apply one change and return the helper so calls can be chained. A
 * position of -1 marks a helper made without a known position, and the tag field carries whatever
 * object the owning adapter binds to the row.
 */
package com.valtelin.sdk.core.login.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.util.Linkify;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

public class BaseAdapterHelper {
    /**
     * Child views keyed by view id, filled lazily by findView.
     */
    private final SparseArray<View> views;
    private final Context context;
    private View convertView;
    /**
     * AbsRecyclerAdapter stores the bound item here through setTag2.
     */
    Object tag;
    private int layoutId;
    private int position;

    protected BaseAdapterHelper(Context context, ViewGroup parent, int layoutId, int position) {
        this.context = context;
        this.position = position;
        this.layoutId = layoutId;
        this.views = new SparseArray<>();
        // Passing parent with attachToRoot false gives the row its parent's layout params without
        // adding it to the parent.
        this.convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // get relies on this tag to recover the helper from a recycled view.
        this.convertView.setTag(this);
    }

    public static BaseAdapterHelper get(Context context, View convertView, ViewGroup parent, int layoutId) {
        return get(context, convertView, parent, layoutId, -1);
    }

    /**
     * Reuse needs a convertView whose tag is a BaseAdapterHelper, since any other tag fails the
     * cast. A different layout id inflates a new view and leaves the old one alone, while a reused
     * helper has its position updated.
     */
    static BaseAdapterHelper get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new BaseAdapterHelper(context, parent, layoutId, position);
        } else {
            BaseAdapterHelper existingHelper = (BaseAdapterHelper) convertView.getTag();
            if (existingHelper.layoutId != layoutId) {
                return new BaseAdapterHelper(context, parent, layoutId, position);
            } else {
                existingHelper.position = position;
                return existingHelper;
            }
        }
    }

    public BaseAdapterHelper setBackgroundRes(int viewId, int backgroundRes) {
        View view = this.findView(viewId);
        view.setBackgroundResource(backgroundRes);
        return this;
    }

    public BaseAdapterHelper setImageRes(int viewId, int imageResId) {
        ImageView view = (ImageView) this.findView(viewId);
        view.setImageResource(imageResId);
        return this;
    }

    public BaseAdapterHelper setProgressMax(int viewId, int max) {
        ProgressBar view = (ProgressBar) this.findView(viewId);
        view.setMax(max);
        return this;
    }

    /**
     * textColor is a color value, not a resource id; setTextColorRes takes a resource id.
     */
    public BaseAdapterHelper setTextColor2(int viewId, int textColor) {
        TextView view = (TextView) this.findView(viewId);
        view.setTextColor(textColor);
        return this;
    }

    public BaseAdapterHelper setVisible(int viewId, boolean visible) {
        View view = this.findView(viewId);
        // Hidden views use GONE, so they take no space in the layout.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public BaseAdapterHelper setProgress2(int viewId, int progress) {
        ProgressBar view = (ProgressBar) this.findView(viewId);
        view.setProgress(progress);
        return this;
    }

    public View getConvertView() {
        return this.convertView;
    }

    /**
     * The cast is unchecked, so asking for the wrong widget type fails with ClassCastException
     * where the result is used. A null lookup is stored, but SparseArray.get reads it back as
     * absent, so a missing id is searched again on every call.
     */
    protected <T extends View> T findView(int viewId) {
        View viewHolder = this.views.get(viewId);
        if (viewHolder == null) {
            viewHolder = this.convertView.findViewById(viewId);
            this.views.put(viewId, viewHolder);
        }

        return (T) viewHolder;
    }

    public BaseAdapterHelper setTextColorRes(int viewId, int textColorRes) {
        TextView view = (TextView) this.findView(viewId);
        // Resolves the resource to a color with the helper's context before applying it.
        view.setTextColor(this.context.getResources().getColor(textColorRes));
        return this;
    }

    public BaseAdapterHelper linkify(int viewId) {
        TextView view = (TextView) this.findView(viewId);
        // 15 is the mask for web URLs, email addresses, phone numbers and map addresses, the value
        // of Linkify.ALL.
        Linkify.addLinks(view, 15);
        return this;
    }

    public BaseAdapterHelper setRating2(int viewId, float rating) {
        RatingBar view = (RatingBar) this.findView(viewId);
        view.setRating(rating);
        return this;
    }

    public int getPosition() {
        // -1 comes from get without a position, including every helper AbsRecyclerAdapter creates.
        if (this.position == -1) {
            throw new IllegalStateException("Use BaseAdapterHelper constructor with position if you need to retrieve the position.");
        } else {
            return this.position;
        }
    }

    public <T extends View> T getView(int viewId) {
        return this.findView(viewId);
    }

    public BaseAdapterHelper setText2(int viewId, String value) {
        TextView view = (TextView) this.findView(viewId);
        view.setText(value);
        return this;
    }

    public BaseAdapterHelper setText3(int viewId, CharSequence value) {
        TextView view = (TextView) this.findView(viewId);
        view.setText(value);
        return this;
    }

    public BaseAdapterHelper setBackgroundColor2(int viewId, int color) {
        View view = this.findView(viewId);
        view.setBackgroundColor(color);
        return this;
    }

    public BaseAdapterHelper setImageDrawable2(int viewId, Drawable drawable) {
        ImageView view = (ImageView) this.findView(viewId);
        view.setImageDrawable(drawable);
        return this;
    }

    public BaseAdapterHelper setImageBitmap2(int viewId, Bitmap bitmap) {
        ImageView view = (ImageView) this.findView(viewId);
        view.setImageBitmap(bitmap);
        return this;
    }

    public BaseAdapterHelper setAlpha2(int viewId, float value) {
        View view = this.findView(viewId);
        view.setAlpha(value);
        return this;
    }

    public BaseAdapterHelper setTypeface(int viewId, Typeface typeface) {
        TextView view = (TextView) this.findView(viewId);
        view.setTypeface(typeface);
        // OR-ing in 128, Paint.SUBPIXEL_TEXT_FLAG, turns on subpixel text positioning and keeps
        // the other paint flags.
        view.setPaintFlags(view.getPaintFlags() | 128);
        return this;
    }

    /**
     * Every id must name a TextView; the typeface and the 128 paint flag are applied to each in
     * turn.
     */
    public BaseAdapterHelper setTypefaceForViews(Typeface typeface, int... viewIds) {
        int count = viewIds.length;

        for (int index = 0; index < count; ++index) {
            int viewId = viewIds[index];
            TextView view = (TextView) this.findView(viewId);
            view.setTypeface(typeface);
            view.setPaintFlags(view.getPaintFlags() | 128);
        }

        return this;
    }

    public BaseAdapterHelper setProgressAndMax(int viewId, int progress, int max) {
        ProgressBar view = (ProgressBar) this.findView(viewId);
        // Max is set first so progress is clamped against the new max: with an old max of 100,
        // setting 150 before raising max to 200 would leave 100.
        view.setMax(max);
        view.setProgress(progress);
        return this;
    }

    public BaseAdapterHelper setRatingAndMax(int viewId, float rating, int max) {
        RatingBar view = (RatingBar) this.findView(viewId);
        // Max goes first, as in setProgressAndMax, so the rating is applied against the new max.
        view.setMax(max);
        view.setRating(rating);
        return this;
    }

    public BaseAdapterHelper setOnClickListener2(int viewId, View.OnClickListener listener) {
        View view = this.findView(viewId);
        view.setOnClickListener(listener);
        return this;
    }

    public BaseAdapterHelper setOnTouchListener2(int viewId, View.OnTouchListener listener) {
        View view = this.findView(viewId);
        view.setOnTouchListener(listener);
        return this;
    }

    public BaseAdapterHelper setOnLongClickListener2(int viewId, View.OnLongClickListener listener) {
        View view = this.findView(viewId);
        view.setOnLongClickListener(listener);
        return this;
    }

    public BaseAdapterHelper setOnItemClickListener2(int viewId, AdapterView.OnItemClickListener listener) {
        // viewId must name an AdapterView such as a ListView, or the cast fails.
        AdapterView view = (AdapterView) this.findView(viewId);
        view.setOnItemClickListener(listener);
        return this;
    }

    public BaseAdapterHelper setOnItemLongClickListener2(int viewId, AdapterView.OnItemLongClickListener listener) {
        AdapterView view = (AdapterView) this.findView(viewId);
        view.setOnItemLongClickListener(listener);
        return this;
    }

    public BaseAdapterHelper setOnItemSelectedListener2(int viewId, AdapterView.OnItemSelectedListener listener) {
        AdapterView view = (AdapterView) this.findView(viewId);
        view.setOnItemSelectedListener(listener);
        return this;
    }

    public BaseAdapterHelper setViewTag(int viewId, Object tag) {
        View view = this.findView(viewId);
        view.setTag(tag);
        return this;
    }

    /**
     * The keyed form lets several tags share one view; View.setTag requires the key to be a
     * resource id.
     */
    public BaseAdapterHelper setViewTag(int viewId, int key, Object tag) {
        View view = this.findView(viewId);
        view.setTag(key, tag);
        return this;
    }

    public BaseAdapterHelper setChecked2(int viewId, boolean checked) {
        // Any view implementing Checkable works, such as a CheckBox or Switch.
        Checkable view = (Checkable) this.findView(viewId);
        view.setChecked(checked);
        return this;
    }

    public BaseAdapterHelper setAdapter2(int viewId, Adapter adapter) {
        AdapterView view = (AdapterView) this.findView(viewId);
        view.setAdapter(adapter);
        return this;
    }

    public Object getTag() {
        return this.tag;
    }

    /**
     * Called by AbsRecyclerAdapter on each bind, so after a bind getTag returns that row's current
     * item.
     */
    public void setTag2(Object associatedObject) {
        this.tag = associatedObject;
    }
}
