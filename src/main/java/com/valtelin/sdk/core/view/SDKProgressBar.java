/*
 * setProgress clamps and stores the value, then triggers a redraw. onDraw paints the full-width
 * rounded track, then reuses the same rectangle, cut to the progress fraction, for the filled
 * part.
 */
package com.valtelin.sdk.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal bar showing a known progress from 0 to 100: a light track with the loaded part
 * drawn over it in the loading colour.
 */
public class SDKProgressBar extends View {

    private static final int MAX = 100;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int progress;

    public SDKProgressBar(Context context) {
        this(context, null);
    }

    public SDKProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.parseColor("#33000000"));
        progressPaint.setColor(Color.parseColor("#FF8800"));
    }

    public void setProgress(int progress) {
        // Out-of-range values are clamped: 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /** Colour string such as "#FF8800"; an unreadable string keeps the current colour. */
    public void setProgressLoadingColor(String color) {
        try {
            progressPaint.setColor(Color.parseColor(color));
        } catch (IllegalArgumentException e) {
            // Color.parseColor throws IllegalArgumentException on strings it cannot read.
            // Returning here skips the redraw, since nothing changed.
            return;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the height as the corner radius gives pill-shaped ends.
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        // For a 200 px wide bar at progress 40, the fill ends at 200 * 40 / 100 = 80 px; the float
        // division keeps fractions.
        rect.right = getWidth() * progress / (float) MAX;
        canvas.drawRoundRect(rect, radius, radius, progressPaint);
    }
}
