/*
 * Overrides the pressed-state hook so the view's alpha follows the touch: half opacity while
 * pressed, full opacity on release.
 */
package com.valtelin.sdk.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that dims while pressed, so a tap on an icon button shows.
 */
public class ClickEffectedImageView extends ImageView {

    private static final float PRESSED_ALPHA = 0.5f;

    public ClickEffectedImageView(Context context) {
        super(context);
    }

    public ClickEffectedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // Release always sets alpha back to 1, so any other alpha set on this view is lost after a
        // tap.
        setAlpha(pressed ? PRESSED_ALPHA : 1f);
    }
}
