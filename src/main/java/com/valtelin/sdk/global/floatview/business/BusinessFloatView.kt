/*
 * The float lives as a child of the activity's decor view. show either puts it at a saved (left,
 * top) or places it by the config's position gravity. Touches under the slop count as a click, and
 * larger moves drag it inside the parent. After a drag, or after 3 s without touches, clingToEdge
 * animates it to the nearer side. savePosition then turns the animated offset into layout margins
 * and reports (left, top), which a caller can pass back as initialPos next time. One main-looper
 * Handler and a single clingRunnable carry the delayed cling; touch down, dismiss and detach
 * cancel it.
 */
package com.valtelin.sdk.global.floatview.business

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.valtelin.sdk.common.log.LogHelper
import kotlin.math.abs

/**
 * 业务浮窗 View：展示业务图标（可带红点与关闭按钮），可拖动，松手后贴边。
 *
 * 点击图标回调 [onFloatClick]，点击关闭回调 [onClose]，拖动结束回调 [onPositionChanged]（left, top）。
 */
@SuppressLint("ViewConstructor")
class BusinessFloatView(
    private val activity: Activity,
    private val onFloatClick: () -> Unit,
    private val onClose: () -> Unit,
    private val onPositionChanged: (Int, Int) -> Unit
) : FrameLayout(activity) {

    companion object {
        private const val TAG = "BusinessFloatView"
        private const val ICON_SIZE_DP = 56f
        private const val CLOSE_SIZE_DP = 18f
        private const val RED_DOT_SIZE_DP = 10f
        /**
         * Idle time before the float snaps to a side, restarted by every call to scheduleCling.
         */
        private const val CLING_DELAY_MS = 3_000L
    }

    /**
     * Bound to the main looper, so the cling animation always runs on the UI thread, wherever
     * scheduleCling is called from.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val ivIcon = ImageView(activity)
    private val ivClose = ImageView(activity)
    private val redDot = View(activity)

    private var touchStartX = 0f
    private var touchStartY = 0f
    private var viewStartX = 0f
    private var viewStartY = 0f
    private var dragged = false
    /**
     * The slop is converted once at construction. At density 2.0 it is 8 px, and a touch that
     * moves no more than that on either axis is a click.
     */
    private val touchSlop = dp(4f)

    /**
     * A single instance, so removeCallbacks can cancel exactly the pending cling.
     */
    private val clingRunnable = Runnable { clingToEdge() }

    /**
     * The icon is centred, the close button sits in the top-end corner, and the red dot sits in
     * the top-start corner, hidden until updateRedDot(true).
     */
    init {
        val iconSize = dp(ICON_SIZE_DP).toInt()
        ivIcon.scaleType = ImageView.ScaleType.CENTER_CROP
        addView(ivIcon, LayoutParams(iconSize, iconSize, Gravity.CENTER))

        val closeSize = dp(CLOSE_SIZE_DP).toInt()
        ivClose.setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
        ivClose.setOnClickListener { onClose() }
        addView(ivClose, LayoutParams(closeSize, closeSize, Gravity.TOP or Gravity.END))

        val dotSize = dp(RED_DOT_SIZE_DP).toInt()
        redDot.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(Color.RED)
        }
        redDot.visibility = View.GONE
        addView(redDot, LayoutParams(dotSize, dotSize, Gravity.TOP or Gravity.START))
    }

    /**
     * 挂到 activity 的 decorView 上展示。initialPos 为上次拖动后的 (left, top)；为 null 时按
     * config.floatPosition 放在默认位置。
     */
    fun show(config: BusinessFloatConfig, initialPos: Pair<Int, Int>?) {
        // With no window, or a decor view that is not a ViewGroup, show does nothing and schedules
        // no cling.
        val decorView = activity.window?.decorView as? ViewGroup ?: return
        (parent as? ViewGroup)?.removeView(this)

        // An empty URL leaves whatever image the icon already shows.
        if (config.iconUrl.isNotEmpty()) {
            Glide.with(activity.applicationContext).load(config.iconUrl).into(ivIcon)
        }
        updateRedDot(config.showRedDot)

        // The frame is the icon plus half the close button. At density 3 that is 168 + 27 = 195 px
        // square, so the close button overlaps the icon's corner.
        val size = (dp(ICON_SIZE_DP) + dp(CLOSE_SIZE_DP) / 2).toInt()
        val params = LayoutParams(size, size)
        // A saved position is applied as top-start margins. Without one, the config's position
        // picks the gravity and no margins are set.
        if (initialPos != null) {
            params.gravity = Gravity.TOP or Gravity.START
            params.leftMargin = initialPos.first
            params.topMargin = initialPos.second
        } else {
            params.gravity = gravityOf(config.floatPosition)
        }
        decorView.addView(this, params)
        visibility = View.VISIBLE
        LogHelper.i(TAG, "show: tcaActionId=${config.tcaActionId} position=${config.floatPosition} initialPos=$initialPos")
        // The float snaps to a side after the delay even if it is never touched.
        scheduleCling()
    }

    fun dismiss() {
        // The pending cling is cancelled before removal so that it cannot animate a detached view.
        cancelCling()
        (parent as? ViewGroup)?.removeView(this)
    }

    fun updateRedDot(show: Boolean) {
        redDot.visibility = if (show) View.VISIBLE else View.GONE
    }

    /** 一段时间无操作后贴到最近的左右边缘 */
    fun scheduleCling() {
        // Removing first keeps at most one cling queued, so each call restarts the full delay.
        handler.removeCallbacks(clingRunnable)
        handler.postDelayed(clingRunnable, CLING_DELAY_MS)
    }

    fun cancelCling() {
        handler.removeCallbacks(clingRunnable)
    }

    /** 浮窗中心的屏幕坐标；未挂载或未布局时为 null */
    fun currentCenterOnScreen(): PointF? {
        // For example, a 195 px view with its top-left at (100, 200) on screen has its centre at
        // (197.5, 297.5).
        if (!isAttachedToWindow || width == 0 || height == 0) return null
        val location = IntArray(2)
        getLocationOnScreen(location)
        return PointF(location[0] + width / 2f, location[1] + height / 2f)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Every event is consumed, which makes this view receive the whole gesture after
        // ACTION_DOWN.
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                cancelCling()
                touchStartX = event.rawX
                touchStartY = event.rawY
                // x and y include translation, so a drag starts from where the view is drawn, not
                // from its layout position.
                viewStartX = x
                viewStartY = y
                dragged = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = event.rawX - touchStartX
                val dy = event.rawY - touchStartY
                // Once the slop is passed on either axis, dragged stays true for the rest of the
                // gesture, even if the finger comes back near its start.
                if (dragged || abs(dx) > touchSlop || abs(dy) > touchSlop) {
                    dragged = true
                    // The new position is the start plus the finger's movement, clamped to the
                    // parent. For example, a start x of 0 and a move of 50 px puts the view at x
                    // 50.
                    x = clampX(viewStartX + dx)
                    y = clampY(viewStartY + dy)
                }
            }
            MotionEvent.ACTION_UP -> {
                if (dragged) {
                    // After a drag the float snaps at once, with no delay.
                    clingToEdge()
                } else {
                    onFloatClick()
                    scheduleCling()
                }
            }
            // A cancelled gesture does not snap now; it only restarts the idle timer.
            MotionEvent.ACTION_CANCEL -> scheduleCling()
        }
        return true
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // The close button keeps its own clicks; every other touch drags or clicks the float.
        return false
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Also covers removal by the parent, so no cling runs on a view that is no longer
        // attached.
        cancelCling()
    }

    private fun clingToEdge() {
        val parentView = parent as? View ?: return
        // The view's centre is compared with the parent's midline. In a 1080 px parent with a 195
        // px view, x 300 gives a centre of 397.5, so it goes to 0; x 600 gives 697.5, so it goes
        // to 885.
        val targetX = if (x + width / 2f < parentView.width / 2f) 0f else (parentView.width - width).toFloat()
        // The position is saved and reported only at the end of the animation.
        animate().x(targetX).setDuration(200).withEndAction { savePosition() }.start()
    }

    /** 位置以 (left, top) 落到 layout params，便于下次恢复 */
    private fun savePosition() {
        val params = layoutParams as? LayoutParams ?: return
        // x is left plus translationX, so moving it into the margin and zeroing translation keeps
        // the view on screen where it was. For example, x 885 and y 400 become margins 885 and
        // 400.
        val left = x.toInt()
        val top = y.toInt()
        // The gravity is forced to top-start because the margins are now counted from the
        // top-left, even for a float first placed by an END or BOTTOM gravity.
        params.gravity = Gravity.TOP or Gravity.START
        params.leftMargin = left
        params.topMargin = top
        translationX = 0f
        translationY = 0f
        layoutParams = params
        onPositionChanged(left, top)
    }

    private fun clampX(value: Float): Float {
        val parentView = parent as? View ?: return value
        // coerceAtLeast(0) keeps the range valid when the parent is smaller than the view;
        // coerceIn would throw on a maximum below 0. For a 1080 px parent and a 195 px view, the
        // range is 0 to 885, so -20 becomes 0.
        return value.coerceIn(0f, (parentView.width - width).coerceAtLeast(0).toFloat())
    }

    private fun clampY(value: Float): Float {
        val parentView = parent as? View ?: return value
        return value.coerceIn(0f, (parentView.height - height).coerceAtLeast(0).toFloat())
    }

    /**
     * Any position string not listed here, including an empty one, places the float at the start
     * edge, centred vertically.
     */
    private fun gravityOf(position: String): Int = when (position) {
        BusinessFloatConfig.POSITION_LEFT_TOP -> Gravity.START or Gravity.TOP
        BusinessFloatConfig.POSITION_LEFT_BOTTOM -> Gravity.START or Gravity.BOTTOM
        BusinessFloatConfig.POSITION_RIGHT_TOP -> Gravity.END or Gravity.TOP
        BusinessFloatConfig.POSITION_RIGHT_CENTER -> Gravity.END or Gravity.CENTER_VERTICAL
        BusinessFloatConfig.POSITION_RIGHT_BOTTOM -> Gravity.END or Gravity.BOTTOM
        else -> Gravity.START or Gravity.CENTER_VERTICAL
    }

    private fun dp(value: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics)
}
