/*
 * Keeps the tag list and the style to apply. setTags rebuilds one TagView per text, wires its
 * clicks to the listener with its position and paints it, and getTagView and toggleSelectTagView
 * work by that same position. onMeasure and onLayout walk the visible children in the same order
 * with the same spacing and wrap rule, so the rows that are measured are the rows that are placed.
 */
package com.valtelin.sdk.core.review.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out TagViews left to right, wrapping to a new row when a tag does not fit. The colour and
 * size setters are kept and applied by setTags and updateTagStyle.
 */
public class TagContainerLayout extends ViewGroup {

    /**
     * Parallel to the child views in index order; positions given to the listener index into this
     * list.
     */
    private final List<TagView> tagViews = new ArrayList<>();
    private TagView.OnTagClickListener onTagClickListener;
    private int tagBackgroundColor = Color.WHITE;
    private int tagBorderColor = Color.TRANSPARENT;
    private int tagTextColor = Color.DKGRAY;
    private int selectedTagBackgroundColor = Color.LTGRAY;
    private int selectedTagTextColor = Color.DKGRAY;
    /**
     * 0 until set; TagView ignores sizes that are not positive, so tags keep their default text
     * size.
     */
    private float tagTextSize;
    private final int spacing;

    public TagContainerLayout(Context context) {
        this(context, null);
    }

    public TagContainerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagContainerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The 8 dp gap is used both between tags in a row and between rows; at density 2 it is 16
        // px.
        spacing = (int) (8 * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setTagBackgroundColor(int color) {
        this.tagBackgroundColor = color;
    }

    public void setTagBorderColor(int color) {
        this.tagBorderColor = color;
    }

    public void setTagTextColor(int color) {
        this.tagTextColor = color;
    }

    public void setSelectedTagBackgroundColor(int color) {
        this.selectedTagBackgroundColor = color;
    }

    public void setSelectedTagTextColor(int color) {
        this.selectedTagTextColor = color;
    }

    public void setTagTextSize(float size) {
        this.tagTextSize = size;
    }

    public void setOnTagClickListener(TagView.OnTagClickListener listener) {
        this.onTagClickListener = listener;
    }

    /** Replaces the tags with one TagView per text. */
    public void setTags(List<String> tags) {
        // Old views and the list are cleared first, so a null list leaves the container empty.
        removeAllViews();
        tagViews.clear();
        if (tags == null) {
            return;
        }
        for (int i = 0; i < tags.size(); i++) {
            final int position = i;
            final String text = tags.get(i);
            TagView tagView = new TagView(getContext(), text);
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onTagClickListener != null) {
                        onTagClickListener.onTagClick(position, text);
                    }
                }
            });
            tagView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onTagClickListener != null) {
                        onTagClickListener.onTagLongClick(position, text);
                    }
                    // Returning true consumes the long press, so the tag's normal click does not
                    // also fire.
                    return true;
                }
            });
            tagViews.add(tagView);
            addView(tagView);
        }
        // Styles new tags with the colours stored so far; later setter calls need updateTagStyle.
        updateTagStyle();
    }

    /** Applies the current colours and text size to every tag. */
    public void updateTagStyle() {
        for (TagView tagView : tagViews) {
            tagView.setColors(tagBackgroundColor, tagBorderColor, tagTextColor,
                    selectedTagBackgroundColor, selectedTagTextColor);
            tagView.setTagTextSizePx(tagTextSize);
        }
    }

    public TagView getTagView(int position) {
        return tagViews.get(position);
    }

    public void toggleSelectTagView(int position) {
        TagView tagView = tagViews.get(position);
        tagView.setIsViewSelected(!tagView.getIsViewSelected());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0;
        int lineHeight = 0;
        int totalHeight = 0;
        int usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            // A tag starts a new row only if the row already holds one. With 300 px free, 8 px
            // spacing and tags of 100, 120 and 90 px, the rows are 100+8+120 = 228 and then 90,
            // since 228+8+90 = 326 > 300. A single tag wider than the space still gets its own
            // row.
            if (lineWidth > 0 && lineWidth + spacing + cw > maxWidth) {
                totalHeight += lineHeight + spacing;
                usedWidth = Math.max(usedWidth, lineWidth);
                lineWidth = cw;
                lineHeight = ch;
            } else {
                lineWidth += (lineWidth > 0 ? spacing : 0) + cw;
                lineHeight = Math.max(lineHeight, ch);
            }
        }
        // The last row never reaches the wrap branch, so its height and width are added after the
        // loop.
        totalHeight += lineHeight;
        usedWidth = Math.max(usedWidth, lineWidth);
        // EXACTLY takes the parent's width, AT_MOST shrinks to the widest row plus padding within
        // the limit, and UNSPECIFIED uses the widest row plus padding.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : Math.min(usedWidth + getPaddingLeft() + getPaddingRight(),
                widthMode == MeasureSpec.AT_MOST ? widthSize : Integer.MAX_VALUE);
        int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            // Same rule as onMeasure: x already includes the row's tags and gaps, so x + cw >
            // maxRight means lineWidth + spacing + cw exceeds the free width.
            if (x > getPaddingLeft() && x + cw > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + cw, y + ch);
            x += cw + spacing;
            lineHeight = Math.max(lineHeight, ch);
        }
    }
}
