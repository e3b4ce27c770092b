/*
 * Mutable holder for one floating-menu item's look: background and red-point resource names, a
 * red-point size value, item spacing and a click listener. Setters store values with no checks, so
 * any int, negative included, is kept as given.
 */
package com.valtelin.sdk.floatview.params;

import android.view.View;

public class FloatItemParams {

    private String bgResName;

    // 默认5
    private int redPointParams = 5;
    private String redPointPicResName;

    // item间距,默认3
    private int itemMargin = 3;

    /**
     * Null until set, and the getter then returns null.
     */
    private View.OnClickListener clickListener;

    public String getBgResName() {
        return bgResName;
    }

    public void setRedPointPicResName(String redPointPicResName) {
        this.redPointPicResName = redPointPicResName;
    }

    public int getRedPointParams() {
        return redPointParams;
    }

    public int getItemMargin() {
        return itemMargin;
    }

    public String getRedPointPicResName() {
        return redPointPicResName;
    }

    public void setBgResName(String bgResName) {
        this.bgResName = bgResName;
    }

    public void setRedPointParams(int redPointParams) {
        this.redPointParams = redPointParams;
    }

    public void setItemMargin(int itemMargin) {
        this.itemMargin = itemMargin;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

}
