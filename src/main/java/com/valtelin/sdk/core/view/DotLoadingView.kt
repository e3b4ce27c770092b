/*
 * Draws eight white dots on a ring, with opacity and size growing with their index, and rotates
 * the whole ring in 45-degree jumps. An infinite ValueAnimator, started on attach and stopped on
 * detach, updates rotateAngle and requests redraws. onDraw reads that angle and sizes everything
 * from the shorter half-side of the view.
 */
package com.valtelin.sdk.core.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * 圆点加载 Loading View
 */
internal class DotLoadingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.FILL
    }

    private var rotateAngle = 0f
    private var animator: ValueAnimator? = null

    // 按45度步进一跳
    private val angleStep = 360f / 8

    /**
     * The guard keeps a second animator from being created while one is running. One 0-to-360 pass
     * takes ANIMATION_DURATION, so the snapped angle changes eight times per second.
     */
    private fun startAnimation() {
        if (animator?.isRunning == true) return
        animator = ValueAnimator.ofFloat(0f, 360f).apply {
            duration = ANIMATION_DURATION
            interpolator = LinearInterpolator()
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener {
                val animatedValue = it.animatedValue as? Float ?: return@addUpdateListener
                // Snaps down to the last whole step: a value of 100 gives 100 / 45 = 2.22, which
                // is truncated to 2, so the angle is 90 degrees.
                rotateAngle = (animatedValue / angleStep).toInt() * angleStep
                postInvalidateOnAnimation()
            }
            start()
        }
    }

    private fun stopAnimation() {
        // The listener is removed and the reference dropped, so a later attach builds a fresh
        // animator.
        animator?.removeAllUpdateListeners()
        animator?.cancel()
        animator = null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startAnimation()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAnimation()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val centerX = width / 2f
        val centerY = height / 2f
        // For a 100 x 80 view the shorter half-side is 40, giving a ring radius of 30 and a
        // largest dot radius of 8.8.
        val radius = min(centerX, centerY) * CIRCLE_RADIUS_RATIO
        val maxDotRadius = min(centerX, centerY) * MAX_DOT_RADIUS_RATIO

        canvas.save()
        canvas.rotate(rotateAngle, centerX, centerY)

        for (i in 0 until DOT_COUNT) {
            // ratio runs 0, 0.125 … 0.875, so dot 0 gets alpha 50 and 0.4 of the maximum radius,
            // while dot 7 gets alpha 229 and 0.925 of the maximum radius.
            val ratio = i / (DOT_COUNT.toFloat())

            // 透明度：从 50 起按序号递增
            paint.alpha = (MIN_ALPHA + ALPHA_RANGE * ratio).toInt()
            // 圆点大小：maxDotRadius * [0.4,1.0)
            val dotRadius = maxDotRadius * (MIN_DOT_SIZE_RATIO + DOT_SIZE_RANGE * ratio)

            // 计算每个圆点的位置
            val angle = (2 * PI * i / DOT_COUNT)
            // Dot i sits at i times 45 degrees on the ring, before the canvas rotation is applied.
            val dotX = centerX + radius * cos(angle).toFloat()
            val dotY = centerY + radius * sin(angle).toFloat()

            canvas.drawCircle(dotX, dotY, dotRadius, paint)
        }

        canvas.restore()
    }

    companion object {
        private const val DOT_COUNT = 8
        private const val ANIMATION_DURATION = 1000L
        private const val ALPHA_RANGE = 205  // 255-50
        private const val MIN_ALPHA = 50
        private const val CIRCLE_RADIUS_RATIO = 0.75f  // 圆点旋转半径占View短边一半的比例
        private const val MAX_DOT_RADIUS_RATIO = 0.22f   // 圆点最大半径占View短边一半的比例
        private const val DOT_SIZE_RANGE = 0.6f      // 圆点大小变化范围
        private const val MIN_DOT_SIZE_RATIO = 0.4f    // 圆点最小大小占最大大小的比例
    }
}
