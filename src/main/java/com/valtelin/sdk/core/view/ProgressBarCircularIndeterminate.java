/*
 * The animation lives in onDraw. Each frame draws a 270-degree arc, moves the start angle on by 8
 * degrees and asks for the next frame, so a full turn takes 45 frames.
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
 * A spinning arc for a wait of unknown length. The arc is drawn in the view's background colour
 * (setBackgroundColor sets it), the view itself stays transparent.
 */
public class ProgressBarCircularIndeterminate extends View {

    private static final float SWEEP = 270f;
    private static final float STEP = 8f;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float startAngle;

    public ProgressBarCircularIndeterminate(Context context) {
        this(context, null);
    }

    public ProgressBarCircularIndeterminate(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.parseColor("#1E88E5"));
        // The super call is needed because the overriding setBackgroundColor below only recolours
        // the arc and never touches the real background.
        super.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void setBackgroundColor(int color) {
        arcPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is a tenth of the shorter side, at least 2 px, and the arc's box is inset by
        // it. A 48 by 48 view gets a 4.8 px stroke inside a box from 4.8 to 43.2.
        float stroke = Math.max(2f, Math.min(getWidth(), getHeight()) / 10f);
        arcPaint.setStrokeWidth(stroke);
        rect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        canvas.drawArc(rect, startAngle, SWEEP, false, arcPaint);
        startAngle = (startAngle + STEP) % 360f;
        // Frames are requested only while the view is visible and attached, so a hidden or
        // detached view stops animating.
        if (getVisibility() == VISIBLE && isAttachedToWindow()) {
            postInvalidateOnAnimation();
        }
    }
}
