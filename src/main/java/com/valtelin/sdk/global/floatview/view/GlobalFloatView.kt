/*
 * Shows a draggable floating logo above an activity by adding itself and a hidden bar to a shared
 * full-screen container attached to the window's decor view. Dragging moves the logo through its
 * layout margins, clamped to the screen. On release the logo snaps to the nearer side edge and its
 * position is saved through the presenter. If it is released over the bar's area at the top
 * centre, it hides itself instead, and a short tap triggers the configured function. A main-thread
 * handler runs a timer that puts the logo into its edge state CLING_TIME after the last action.
 * Touches, shows and snaps cancel and restart this timer. A size watcher and configuration changes
 * keep the screen width current. On API 28+ landscape with a display cutout, an orientation
 * listener switches the logo's side.
 */
package com.valtelin.sdk.global.floatview.view

import android.animation.ValueAnimator
import android.app.Activity
import android.content.res.Configuration
import android.hardware.SensorManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.MotionEvent
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.FrameLayout

import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.common.utils.DisPlayUtil
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.core.floatview.model.FunctionInfo
import com.valtelin.sdk.core.floatview.view.FloatLogo
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.viewsize.ViewSizeListener
import com.valtelin.sdk.viewsize.ViewSizeWatcher
import com.valtelin.sdk.floatmenu.GlobalFloatViewPresenter

import kotlin.math.abs

/**
 * The view attaches itself to the decor view during construction but stays GONE until show().
 * location picks the starting side when it is nonzero. functionInfo supplies the icon URL, the
 * function run on tap and the red-dot decision.
 */
class GlobalFloatView(val activity: Activity, val location: Int, private val functionInfo: FunctionInfo?) : FrameLayout(activity), ViewSizeListener {

    private val TAG = "GlobalFloatView"

    private lateinit var mFloatViewParams: FrameLayout.LayoutParams

    private lateinit var mFloatLogo: FloatLogo //悬浮logo

    private var mIsMove = false //logo是否正在移动

    private var mIsCling = false //logo是否贴边居中

    private var mIsShowing = false

    /**
     * Reads and saves the last x/y position, reports menu state and runs the tap action.
     * Reassigned once more in init.
     */
    private var mPresenter: GlobalFloatViewPresenter = GlobalFloatViewPresenter()

    private lateinit var mRootView: FrameLayout

    private val mHiddenBar = GlobalHiddenBar(activity)

    /**
     * Set from the content view's size, with width and height swapped where needed so the width
     * always runs along the current orientation. Later widths can come from onViewSizeChanged.
     */
    private var mScreenHeight = 0

    private var mScreenWidth = 0 //屏幕最大宽度

    private val handler = Handler(Looper.getMainLooper())

    private val CLING_TIME = 5000L //悬浮球贴边居中等待时间

    private val UP_DISTANCE = 10 //点击logo时上下抖动允许的最大距离 单位:px

    private lateinit var mActivityContentView: ViewGroup

    /**
     * Raw screen coordinates of the last ACTION_DOWN. Drag deltas and the tap test are measured
     * from here.
     */
    private var mTouchStartX = -1f

    private var mTouchStartY = 0f

    /**
     * Raw coordinates of the latest touch event, written on every event before it is dispatched.
     */
    private var mNowX = 0f

    private var mNowY = 0f

    private var mWatcher: ViewSizeWatcher? = null

    /**
     * Margins at ACTION_DOWN. A drag sets the new margin to this value plus the finger's delta, so
     * the logo does not jump to the finger.
     */
    private var initStartMargin = 0

    private var initTopMargin = 0

    /**
     * A pair of top margins recorded by moveLogo. -1 means none is pending. show() plays them back
     * in reverse, and ACTION_MOVE clears them.
     */
    private var mMoveStartY = -1

    private var mMoveEndY = -1

    /**
     * 1 means the logo rests at marginStart 0, and 2 means marginStart = mScreenWidth -
     * logoLength. Both are measured from the start side, so in RTL they map to the opposite
     * physical edges.
     */
    private var mPosition = 1

    private var needAdaptNorchScreen = false//是否需要适配刘海屏

    private var orientationEventListener: OrientationEventListener? = null

    private fun getFloatViewContentView(decorView: FrameLayout): FrameLayout {
        // A container with this id may already exist in the decor view, so several float views
        // share one container instead of stacking several.
        val view = decorView.findViewById<ViewGroup?>(
            ResourceUtils.getResourceId(
                activity,
                "g1_floatview_contentview_id"
            )
        )
        if (view != null) {
            return view as FrameLayout
        }
        // The new container is returned detached. addAllViews attaches it only after the logo has
        // been positioned.
        val frameLayout = FrameLayout(activity)
        frameLayout.id = ResourceUtils.getResourceId(activity, "g1_floatview_contentview_id")
        val params =
            LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        // Insets the container by the visible status and navigation bars, so a margin of 0 sits
        // just below or above them.
        if (DisPlayUtil.isStatusBarVisible(activity)) {
            params.topMargin = DisPlayUtil.getStatusHeight(activity)
        }
        if (DisPlayUtil.isSupportNavBar(activity) && DisPlayUtil.isNavBarVisible(activity)) {
            params.bottomMargin = DisPlayUtil.getNavBarHeight(activity)
        }
        frameLayout.layoutParams = params
        return frameLayout
    }

    private fun addAllViews(location: Int){
        val decorView = activity.window.decorView as FrameLayout
        // mRootView must be set before judgeNeedAdaptNorchScreen reads its insets and before
        // initHiddenBar adds to it.
        mRootView = getFloatViewContentView(decorView)
        judgeNeedAdaptNorchScreen()
        //添加隐藏区域的view
        initHiddenBar()
        //添加悬浮球到rootView上
        mFloatViewParams =
            LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            )

        mRootView.addView(this, mFloatViewParams)

        // initLogo must run before setFloatViewPosition, which reads mFloatLogo.params for the
        // logo size.
        initLogo()

        // A nonzero value is used as-is. setFloatViewPosition ignores any value other than 1 or 2.
        val logoPosition: Int = if (location != 0) {
            LogHelper.i(TAG, "use AndroidManifest.xml position:$location")
            location
        } else {
            //判断悬浮球的位置(左侧/右侧)
            calculatePosition(mPresenter.getLastXPosition(activity), mScreenWidth)
        }
        setFloatViewPosition(logoPosition)
        if (mRootView.parent == null) {
            decorView.addView(mRootView)
        }
    }

    private fun calculatePosition(lastX: Int, screenWidth: Int): Int{
        // For example, with width 1080, a lastX of 540 gives 1 and 541 gives 2. A left-side cutout
        // forces 2.
        return if (lastX <= screenWidth / 2 && !needAdjustToRight()) 1 else 2
    }

    private fun disposeWatcher() {
        mWatcher?.dispose()
        mWatcher = null
    }

    private var RADIUS = 100f

    /**
     * Runs after the property initializers above, so handler, mHiddenBar and RADIUS already exist.
     * clingBoundaryRunnable is declared below and is not assigned yet, and nothing on this path
     * posts it.
     */
    init {
        visibility = View.GONE
        RADIUS = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110f, resources.displayMetrics)
        mPresenter = GlobalFloatViewPresenter()
        //获取Activity中的contentView
        getScreenSize()

        addAllViews(location)
    }

    private fun getScreenSize() {
        try {
            mActivityContentView =
                activity.window.decorView.findViewById<ViewGroup>(android.R.id.content)
            val viewWidth = mActivityContentView.width
            val viewHeight = mActivityContentView.height
            val isPortrait = DisPlayUtil.isScreenPortrait(activity)
            // Swaps when the view's shape disagrees with the reported orientation. For example,
            // landscape with a 1080x2340 view gives width 2340 and height 1080.
            if (!isPortrait && viewWidth < viewHeight) {
                mScreenWidth = viewHeight
                mScreenHeight = viewWidth
            } else if (isPortrait && viewWidth > viewHeight) {
                mScreenWidth = viewHeight
                mScreenHeight = viewWidth
            } else {
                mScreenWidth = viewWidth
                mScreenHeight = viewHeight
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(TAG, "getSreenSize error:" + e.message)
            val realScreenSize =
                DisPlayUtil.getRealScreenSize(activity)
            mScreenWidth = realScreenSize[0]
            mScreenHeight = realScreenSize[1]
        }
    }

    private fun initHiddenBar() {
        val params =
            LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        mRootView.addView(mHiddenBar, params)
        // The bar stays GONE until a drag starts (showBar). It is hidden again on release or
        // hide().
        mHiddenBar.visibility = View.GONE
    }

    private fun handleLogoClick() {
        // A tap on a logo in its edge state only restores state 1, and the function is not run.
        // The next tap runs it.
        if (mIsCling) {
            mIsCling = false
            mFloatLogo.setState(1)
        } else {
            //自动埋点
            RiverDataMonitor.getInstance().trackViewClick(this, this)
            mPresenter.triggerFunction(activity, functionInfo)
        }
    }

    private fun initLogo() {
        mFloatLogo = FloatLogo.Builder()
            .setLogoResName("g1_sdk_floatview_logo")
            .setLogoParams(50)
            .setHideLeftLogoResName("g1_sdk_floatview_logo_hide_left")
            .setHideRightLogoResName("g1_sdk_floatview_logo_hide_right")
            .setRedPointPicResName("g1_sdk_floatview_redpoint")
            .setRedPointMargin(5)
            .setRedPointParams(7)
            .setLogoImgUrl(functionInfo?.sdk_icon ?: "")
            .build(activity)
        addView((mFloatLogo))
    }

    /**
     * Creates the watcher only once per show. hide() disposes it, so the next show() builds a new
     * one on the content view.
     */
    private fun initWatcher() {
        if (mWatcher == null) {
            mWatcher = ViewSizeWatcher(mActivityContentView)
            mWatcher?.let {
                it.setSizeChangedListener(this)
                it.setup()
            }
        }
    }

    fun show() {
        // Cancels any pending edge timer before posting a fresh one below, so only one timer is
        // queued.
        removeRunnable()
        visibility = View.VISIBLE

        setLogoRedPointState()

        mFloatLogo.setState(1)
        mIsCling = false
        mIsShowing = true

        mFloatLogo.show()
        handler.postDelayed(clingBoundaryRunnable, CLING_TIME)

        initWatcher()

        //上次移动回来后,开启时移动动画
        if (mMoveStartY != -1 && mMoveEndY != -1) {
            moveLogo(mMoveEndY, mMoveStartY)
            mMoveStartY = -1
            mMoveEndY = -1
        }
    }

    fun hide() {
        hideBar()
        removeRunnable()
        mIsMove = false
        mIsShowing = false
        visibility = View.GONE

        mFloatLogo.hide()
        disposeWatcher()
    }

    /**
     * Detaches the container and stops the orientation listener. After this, show() would only
     * change this view's state while it is no longer in the decor view.
     */
    fun destroy() {
        hide()
        //从DecorView中移除rootView
        removeRootViewFromDecorView()
        clearAnimation()
        mFloatLogo.clearAnimation()
        mHiddenBar.clearAnimation()
        mIsMove = false
        mIsCling = false
        mIsShowing = false
        orientationEventListener?.disable()
        removeRunnable()

    }

    private fun removeRootViewFromDecorView() {
        val decorView = activity.window.decorView as ViewGroup
        val view = decorView.findViewById<ViewGroup>(
            ResourceUtils.getResourceId(
                activity,
                "g1_floatview_contentview_id"
            )
        )
        // Removes this view, then the whole container, including the hidden bar and any other
        // child of the container.
        view?.let {
            it.removeView(this)
            decorView.removeView(it)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LogHelper.d(TAG, "onConfigurationChanged")
        // isHideLogo enables the menu, so after the logo is hidden through the bar, configuration
        // changes do not show it again.
        if (mPresenter.isMenuEnabled()) {
            return
        }
        // show() posts the edge timer, so it is cancelled here and posted again at the end, after
        // the new layout is applied.
        show()
        removeRunnable()

        getScreenSize()

        val logoSize = mFloatLogo.params.getLogoParams()
        val logoLength =
            DisPlayUtil.toDp(activity, logoSize)

        var startMargin = mFloatViewParams.marginStart
        var topMargin = mFloatViewParams.topMargin

        // For example, topMargin 2000 from portrait becomes mScreenHeight - logoLength once
        // landscape height is 1080.
        if (topMargin > mScreenHeight) {
            topMargin = mScreenHeight - logoLength
        }

        when (newConfig.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                if (mPosition == 2) {
                    mFloatViewParams.marginStart = mScreenWidth - logoLength
                    mFloatViewParams.topMargin = topMargin
                } else {
                    mFloatViewParams.marginStart = startMargin
                    mFloatViewParams.topMargin = topMargin
                }
            }
            Configuration.ORIENTATION_LANDSCAPE -> {
                if (mPosition == 2) {
                    mFloatViewParams.marginStart = mScreenWidth - logoLength
                    mFloatViewParams.topMargin = topMargin
                } else {
                    mFloatViewParams.marginStart = startMargin
                    mFloatViewParams.topMargin = topMargin
                }
            }
        }
        layoutParams = mFloatViewParams
        handler.postDelayed(clingBoundaryRunnable, CLING_TIME)
    }

    /**
     * Every event is consumed, so touches on the logo never reach views beneath it.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        mNowX = event.rawX
        mNowY = event.rawY
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                removeRunnable()
                mIsMove = false
                mTouchStartX = event.rawX
                mTouchStartY = event.rawY
                initStartMargin = mFloatViewParams.marginStart
                initTopMargin = mFloatViewParams.topMargin

            }
            MotionEvent.ACTION_MOVE -> {

                mMoveStartY = -1
                mMoveEndY = -1

                // The bar becomes visible on the first move, and showBar also highlights it when
                // the logo is over the hide area.
                showBar()

                mFloatLogo.setState(1)

                mIsMove = true

                updateViewPosition()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // suspendMoveEnd clears mIsCling, so the pre-release value is kept here and
                // restored before the click is handled.
                val wasCling = mIsCling

                // 先判断悬浮球的位置(左侧/右侧) (修正异常松手位置)
                judgeLogoPosition()

                //移动到隐藏区域松手,执行关闭悬浮球操作
                if (isHideLogo()) {
                    return true
                } else {
                    suspendMoveEnd()
                }
                // 最后隐藏多余的View
                hideBar()

                mIsMove = false

                // A release more than UP_DISTANCE away on either axis counts as a drag. For
                // example, 8px in x and 12px in y is a drag, so no click happens.
                if (isOverSmallDistance(event)) {
                    return true
                }
                mIsCling = wasCling
                handleLogoClick()
            }
        }

        return true
    }

    /**
     * Only the width is taken from the watcher, and the height passed in is ignored. The logo is
     * re-snapped only while shown.
     */
    override fun onViewSizeChanged(view: View, width: Int, height: Int) {
        mScreenWidth = width
        if (!mIsShowing) {
            return
        }
        suspendMoveEnd()
    }

    private val clingBoundaryRunnable = Runnable { suspendClingBoundary() }

    /**
     * State 2 is used when the logo sits on the physical left edge (position 1 in LTR, position 2
     * in RTL), and state 3 otherwise.
     */
    private fun suspendClingBoundary() {
        if (mPosition == 1 && DisPlayUtil.isLTR(
                activity
            ) ||
            mPosition == 2 && !DisPlayUtil.isLTR(
                activity
            )
        ) {
            mFloatLogo.setState(2)
        } else {
            mFloatLogo.setState(3)
        }
        mFloatLogo.refresh(mPosition)
        layoutParams = mFloatViewParams
        mIsCling = true
    }

    private fun judgeLogoPosition() {
        // For example, with width 1080, a marginStart below 540 gives 1, and 540 or more gives 2.
        mPosition = if (mScreenWidth / 2 > mFloatViewParams.marginStart)
            1
        else
            2
    }

    private fun judgeNeedAdaptNorchScreen(){
        // Runs only on API 28+ in landscape. If the root has no window insets, or there is no
        // cutout, no listener is created and needAdaptNorchScreen stays false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !DisPlayUtil.isScreenPortrait(activity)) {
            val rootWindowInsets: WindowInsets = mRootView.rootWindowInsets ?: return
            val cutout = rootWindowInsets.displayCutout
            cutout?.let {
                // A cutout on the left (safeInsetLeft > 0) puts the logo at position 2, and
                // otherwise at position 1.
                mPosition = if (it.safeInsetLeft > 0)
                    2
                else
                    1
                needAdaptNorchScreen = true
                orientationEventListener = object : OrientationEventListener(activity, SensorManager.SENSOR_DELAY_NORMAL) {
                    private var floatLogoPosition = mPosition
                    private var lastPosition = floatLogoPosition
                    override fun onOrientationChanged(orientation: Int) {
                        // ORIENTATION_UNKNOWN is ignored. Degrees 1 to 179 select position 1, and
                        // 0 or 180 to 359 select position 2. Only a change of side moves the logo.
                        when(orientation){
                            ORIENTATION_UNKNOWN -> return
                            in 1..179 -> floatLogoPosition = 1
                            else -> floatLogoPosition = 2
                        }
                        if (lastPosition != floatLogoPosition) {
                            setFloatViewPosition(floatLogoPosition)
                        }
                        lastPosition = floatLogoPosition
                    }
                }

                if (orientationEventListener!!.canDetectOrientation()) {
                    LogHelper.d(TAG, "Can detect orientation")
                    orientationEventListener!!.enable()
                } else {
                    LogHelper.d(TAG, "Cannot detect orientation")
                    orientationEventListener!!.disable()
                }
            }
        }
    }

    /**
     * Animates topMargin from startY to endY over 800ms and records both, so show() can play the
     * move back. Reaching endY while in the edge state restores state 1.
     */
    private fun moveLogo(startY: Int, endY: Int) {
        mMoveStartY = startY
        mMoveEndY = endY
        val animator = ValueAnimator.ofInt(startY, endY)
        animator.addUpdateListener { animation ->
            val value = animation.animatedValue as Int
            mFloatViewParams.topMargin = value
            layoutParams = mFloatViewParams
            if (value == endY && mIsCling) {
                mIsCling = false
                mFloatLogo.setState(1)
            }
        }
        animator.duration = 800L
        animator.setTarget(this)
        animator.start()
    }

    private fun setFloatViewPosition(position: Int) {
        LogHelper.d(TAG, "setFloatViewPosition:$position")
        // Values other than 1 or 2 leave the layout unchanged.
        if (position != 1 && position != 2) {
            return
        }
        val logoSize = mFloatLogo.params.getLogoParams()
        val logoLength = DisPlayUtil.toDp(activity, logoSize)

        // Both margins start from the saved position. For position 2, the horizontal margin is
        // then replaced by the end-edge value.
        val x = mPresenter.getLastXPosition(activity)
        val y = mPresenter.getLastYPosition(activity)

        mFloatViewParams.marginStart = x
        mFloatViewParams.topMargin = y

        when (position) {
            1 -> {
                mFloatViewParams.marginStart= x
            }
            2 -> {
                mFloatViewParams.marginStart = mScreenWidth - logoLength
            }
        }
        // The logo is redrawn only when it is in the edge state and the side changes. Position 1
        // in LTR gives state 2, and any other case gives state 3.
        if (mIsCling && mPosition != position) {
            if (position == 1 && DisPlayUtil.isLTR(
                    activity
                )
            ) {
                mFloatLogo.setState(2)
            } else {
                mFloatLogo.setState(3)
            }
            mFloatLogo.refresh(position)
        }

        mPosition = position
        layoutParams = mFloatViewParams
    }

    private fun isOverSmallDistance(event: MotionEvent) = (abs(event.rawX - mTouchStartX) > UP_DISTANCE || abs(event.rawY - mTouchStartY) > UP_DISTANCE)

    /**
     * 悬浮view移动时调用
     */
    private fun updateViewPosition() {
        // In RTL, marginStart counts from the right, so the x delta is negated. For example,
        // moving from rawX 100 to 160 adds 60 in LTR and subtracts 60 in RTL.
        val deltaX = if (DisPlayUtil.isLTR(activity)) {
            (mNowX - mTouchStartX).toInt()
        } else {
            (mTouchStartX - mNowX).toInt()
        }

        val deltaY = (mNowY - mTouchStartY).toInt()
        mFloatViewParams.marginStart = initStartMargin + deltaX
        mFloatViewParams.topMargin = initTopMargin + deltaY
        viewMoveRestrict()
        layoutParams = mFloatViewParams
    }

    /**
     * 设置View移动范围,免得view移出屏幕
     */
    private fun viewMoveRestrict() {
        // Clamps marginStart to 0..mScreenWidth-logoLength and topMargin to
        // 0..mScreenHeight-logoLength.
        val logoSize = mFloatLogo.params.getLogoParams()
        val logoLength = DisPlayUtil.toDp(activity, logoSize)
        if (mFloatViewParams.marginStart > mScreenWidth - logoLength)
            mFloatViewParams.marginStart = mScreenWidth - logoLength
        else if (mFloatViewParams.marginStart <= 0)
            mFloatViewParams.marginStart = 0

        if (mFloatViewParams.topMargin >= mScreenHeight - logoLength)
            mFloatViewParams.topMargin = mScreenHeight - logoLength
        else if (mFloatViewParams.topMargin <= 0)
            mFloatViewParams.topMargin = 0
    }

    /**
     * 处理松手时自动补齐到屏幕边缘
     */
    private fun suspendMoveEnd() {
        // The cutout checks come first. A left cutout forces the end edge, and a right cutout or a
        // start-half position forces marginStart 0. For example, with width 1080, marginStart 500
        // goes to 0 and 600 goes to the end edge.
        if (needAdjustToRight()) {
            val logoSize = mFloatLogo.params.getLogoParams()
            val logoLength = DisPlayUtil.toDp(activity, logoSize)
            mFloatViewParams.marginStart = mScreenWidth - logoLength
            mIsCling = false
            mPosition = 2
            mFloatLogo.setState(1)
            mFloatLogo.refresh(mPosition)
        }else if (mScreenWidth / 2 > mFloatViewParams.marginStart || needAdjustToLeft()) {
            mFloatViewParams.marginStart = 0
            mIsCling = false
            mPosition = 1
            mFloatLogo.setState(1)
            mFloatLogo.refresh(mPosition)
        }else{
            val logoSize = mFloatLogo.params.getLogoParams()
            val logoLength = DisPlayUtil.toDp(activity, logoSize)
            mFloatViewParams.marginStart = mScreenWidth - logoLength
        }
        layoutParams = mFloatViewParams

        // Restarts the edge timer and stores the snapped margins, which setFloatViewPosition and
        // calculatePosition read back later.
        timerAgain()
        saveMovePosition()
    }

    private fun needAdjustToRight(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            // Reads this view's own insets, and only when cutout adaptation was enabled in
            // judgeNeedAdaptNorchScreen.
            if (needAdaptNorchScreen && rootWindowInsets.displayCutout?.safeInsetLeft ?: 0 > 0){
                return true
            }
        }
        return false
    }

    private fun needAdjustToLeft(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            if (needAdaptNorchScreen && rootWindowInsets.displayCutout?.safeInsetRight ?: 0 > 0){
                return true
            }
        }
        return false
    }

    /**
     * 处理完动作后重新开始倒计时
     */
    private fun timerAgain() {
        handler.removeCallbacks(clingBoundaryRunnable)
        handler.postDelayed(clingBoundaryRunnable, CLING_TIME)
    }

    /**
     * The hide area is centred on the screen width and runs from the top down to the bar height.
     * For example, with width 1080 and hiddenAreaWidth 200, marginStart must be 440..640.
     */
    private fun inHideLogoPosition() =
        mFloatViewParams.marginStart >= mScreenWidth / 2 - mHiddenBar.hiddenAreaWidth / 2 &&
                mFloatViewParams.marginStart <= mScreenWidth / 2 + mHiddenBar.hiddenAreaWidth / 2 &&
                mFloatViewParams.topMargin >= 0 &&
                mFloatViewParams.topMargin <= mHiddenBar.hiddenAreaHeight

    /**
     * 判断是否在关闭区,在关闭区松手,执行关闭图标操作
     */
    private fun isHideLogo(): Boolean {
        if (inHideLogoPosition()) {
            //隐藏logo
            hide()
            // Enabling the menu makes onConfigurationChanged return early from then on.
            mPresenter.enableMenu()
            //隐藏logo 埋点
            mPresenter.setupFloatLogo(
                activity,
                "1",
                "\u9690\u85cf\u56fe\u6807",
                "hide_window"
            )
            return true
        }
        return false
    }

    private fun removeRunnable() {
        this.handler.removeCallbacks(clingBoundaryRunnable)
    }

    /**
     * 保存数据
     */
    private fun saveMovePosition() {
        val x = mFloatViewParams.marginStart
        val y = mFloatViewParams.topMargin
        mPresenter.saveLastPosition(activity, x, y)
    }

    private fun hideBar() {
        mHiddenBar.visibility = View.GONE
    }

    private fun showBar() {
        mHiddenBar.visibility = View.VISIBLE
        setHiddenBarTopMarginIfNeed()
        if (inHideLogoPosition()) {
            mHiddenBar.showBackground()
        } else {
            mHiddenBar.hideBackground()
        }
    }

    private fun setHiddenBarTopMarginIfNeed() {
        // Runs only on API 28+ in portrait. The bar is pushed below the cutout by safeInsetTop if
        // its hide view's screen position falls inside the first cutout rectangle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && DisPlayUtil.isScreenPortrait(activity)) {
            val hiddenBarParams =
                mHiddenBar.layoutParams as LayoutParams
            val rootWindowInsets: WindowInsets = mRootView.rootWindowInsets ?: return
            val cutout = rootWindowInsets.displayCutout
            cutout?.let {
                if (it.boundingRects.size == 0) return
                val array = IntArray(2)
                mHiddenBar.getHideView().getLocationOnScreen(array)
                // A 0 on either axis skips the check, so a zero location never moves the bar.
                if (array[0] == 0 || array[1] == 0) {
                    return
                }
                if (it.boundingRects[0].contains(array[0], array[1])) {
                    hiddenBarParams.topMargin = it.safeInsetTop
                }
            }
        }
    }

    /**
     * Sets the red dot directly. The overload below asks the presenter whether functionInfo can be
     * shown.
     */
    fun setLogoRedPointState(hasRedDot: Boolean){
        mFloatLogo.setRedPointState(hasRedDot)
    }

    fun setLogoRedPointState(){
        mFloatLogo.setRedPointState(mPresenter.canShowFunction(functionInfo))
    }

}
