/*
 * Draws twelve rounded bars around the center, each more opaque than the one before, and spins
 * them smoothly. An infinite ValueAnimator created on attach sets rotateAngle and requests
 * redraws, and it is canceled on detach. onDraw rotates the canvas once for the whole ring and
 * again for each bar, so every bar is drawn straight above the center.
 */
package com.valtelin.sdk.core.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import kotlin.math.min

/**
 * SpinnerLoadingView
 *
 * 通过 Canvas 绘制的一圈渐变消失的 loading 样式
 */
internal class SpinnerLoadingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.FILL
    }

    private var animator: ValueAnimator? = null

    private var rotateAngle = 0f

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        animator = ValueAnimator.ofFloat(0f, 360f).apply {
            duration = ANIMATION_DURATION
            interpolator = LinearInterpolator()
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener {
                // Unlike the stepped dot view, the raw animated value is used, so the rotation is
                // continuous at one turn per ANIMATION_DURATION.
                rotateAngle = it.animatedValue as Float
                postInvalidateOnAnimation()
            }
            start()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animator?.cancel()
        animator = null
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cx = width / 2f
        val cy = height / 2f

        // 比例：线长0.28，线宽0.08，半径0.35
        val dimension = min(cx, cy)
        // For a 100 x 100 view, dimension is 50: bars are 4 wide and 14 long, start 17.5 from the
        // center, and have a corner radius of 2.
        val lineWidth = dimension * 0.08f
        val lineHeight = dimension * 0.28f
        val radius = dimension * 0.35f
        val cornerRadius = lineWidth / 2f

        // 整体旋转
        canvas.save()
        canvas.rotate(rotateAngle, cx, cy)

        for (i in 0 until LINE_COUNT) {
            // 渐变透明度，按序号递增
            val alpha = (255 * (i + 1) / LINE_COUNT.toFloat()).toInt()
            paint.alpha = alpha

            // The nested save and restore undo each bar's extra rotation, so the next bar starts
            // from the shared ring rotation.
            canvas.save()
            // 每条线旋转角度
            val angle = 360f / LINE_COUNT * i
            canvas.rotate(angle, cx, cy)

            // 在中心点正上方绘制矩形（水平居中）
            val left = cx - lineWidth / 2
            val top = cy - radius - lineHeight
            val right = cx + lineWidth / 2
            val bottom = cy - radius

            val rect = RectF(left, top, right, bottom)
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)

            canvas.restore()
        }

        canvas.restore()
    }

    /**
     * 设置 Loading 颜色
     */
    fun setColor(color: Int) {
        // Only the color's RGB part shows, because onDraw overwrites the paint alpha for every
        // bar.
        paint.color = color
        invalidate()
    }

    private companion object {
        const val ANIMATION_DURATION = 1200L
        const val LINE_COUNT = 12
    }
}
