/*
 * Wraps an inflated hidden-bar layout in a frame and exposes its inner area. Callers can read the
 * area's measured size or switch its background between transparent and a drawable resource.
 */
package com.valtelin.sdk.global.floatview.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.valtelin.sdk.common.utils.ResourceUtils;

public final class GlobalHiddenBar extends FrameLayout {

    private View mHiddenArea;

    public GlobalHiddenBar(Context context) {
        super(context);
        View hiddenBar = View.inflate(context, ResourceUtils.getLayoutId(context,
                "g1_sdk_floatview_hidden_bar"), null);
        mHiddenArea = hiddenBar.findViewById(ResourceUtils.getResourceId(context, "rl_content"));

        addView(hiddenBar);
    }

    /**
     * The height comes from the frame itself, but the width comes from the inner area. Both are 0
     * until a measure pass has run.
     */
    public int getHiddenAreaHeight() {
        return getMeasuredHeight();
    }

    public int getHiddenAreaWidth() {
        return mHiddenArea.getMeasuredWidth();
    }

    public View getHideView() {
        return mHiddenArea;
    }

    public void hideBackground() {
        mHiddenArea.setBackgroundColor(Color.TRANSPARENT);
    }

    public void showBackground() {
        mHiddenArea.setBackgroundResource(ResourceUtils.getDrawableId(getContext(), "g1_sdk_floatview_hidden_area_bg"));
    }

}
