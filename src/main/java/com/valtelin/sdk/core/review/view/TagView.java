/*
 * Keeps the five colours and the selected flag, and rebuilds its rounded background whenever
 * either changes, so the look always follows the last setColors or setIsViewSelected call.
 */
package com.valtelin.sdk.core.review.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * One selectable tag of a TagContainerLayout: a rounded label whose colours follow its selected
 * state.
 */
public class TagView extends TextView {

    /** Clicks on a tag, reported by the TagContainerLayout with the tag's position and text. */
    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);

        void onSelectedTagDrag(int position, String text);

        void onTagCrossClick(int position);
    }

    /**
     * False at first, so a new tag shows the unselected colours.
     */
    private boolean viewSelected;
    private int backgroundColor;
    private int borderColor;
    private int textColor;
    private int selectedBackgroundColor;
    private int selectedTextColor;

    public TagView(Context context, String text) {
        super(context);
        setText(text);
        setGravity(Gravity.CENTER);
        int padH = dp(12);
        int padV = dp(6);
        setPadding(padH, padV, padH, padV);
    }

    public boolean getIsViewSelected() {
        return viewSelected;
    }

    public void setIsViewSelected(boolean selected) {
        this.viewSelected = selected;
        applyStyle();
    }

    void setColors(int backgroundColor, int borderColor, int textColor,
                   int selectedBackgroundColor, int selectedTextColor) {
        this.backgroundColor = backgroundColor;
        this.borderColor = borderColor;
        this.textColor = textColor;
        this.selectedBackgroundColor = selectedBackgroundColor;
        this.selectedTextColor = selectedTextColor;
        // Repaints at once, so restyling takes effect without reselecting the tag.
        applyStyle();
    }

    void setTagTextSizePx(float px) {
        // Sizes of 0 or less are ignored, so the container's unset size leaves the default text
        // size.
        if (px > 0) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
        }
    }

    private void applyStyle() {
        GradientDrawable bg = new GradientDrawable();
        // Corner radius is 15 dp; at density 2 that is 15*2+0.5 = 30.5, stored as 30 px.
        bg.setCornerRadius(dp(15));
        bg.setColor(viewSelected ? selectedBackgroundColor : backgroundColor);
        // The 1 dp border uses the same colour whether selected or not; only the fill and text
        // colour change.
        bg.setStroke(dp(1), borderColor);
        setBackground(bg);
        setTextColor(viewSelected ? selectedTextColor : textColor);
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
