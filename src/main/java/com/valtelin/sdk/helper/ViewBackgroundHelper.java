/*
 * Gives a view a background that shows its color normally and a darker shade of that color while
 * pressed, through one shared instance.
 */
package com.valtelin.sdk.helper;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import com.valtelin.sdk.common.log.LogHelper;

/**
 * A helper class for managing view backgrounds.
 *
 */

public final class ViewBackgroundHelper {

    public static final ViewBackgroundHelper INSTANCE = new ViewBackgroundHelper();

    private ViewBackgroundHelper() {
    }

    public final void applyPressedBackground(View view, int backgroundColor) {
        try {
            StateListDrawable drawable = new StateListDrawable();

            ColorDrawable normalDrawable = new ColorDrawable(backgroundColor);
            ColorDrawable pressedDrawable = new ColorDrawable(ColorUtils.darkenColor(backgroundColor, 0.8f));

            // StateListDrawable uses the first entry that matches, and an empty state set matches
            // every state, so the pressed entry must be added before the normal one.
            drawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
            drawable.addState(new int[]{}, normalDrawable);

            view.setBackground(drawable);
        } catch (Exception e) {
            // Any failure, such as a null view, is only logged, and the view keeps its old
            // background.
            LogHelper.e("setViewBackColor", e.getMessage());
        }
    }
}
