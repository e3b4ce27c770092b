/*
 * Shows a five-star rating popup whose look and texts come from a remote config in dialogParams.
 * Construction only inflates the layout and binds the views. loadData must be called afterwards to
 * apply the colors, fonts, images and texts; any exception it hits is logged and reported instead
 * of thrown. The first star tap fixes the score, compares it with the goodScore threshold and
 * switches to either a store-rating prompt or a complaint prompt. The confirm button then hands
 * the matching ScoreFlowHandler to the OperationResultListener, while cancel, close and back call
 * onCancel.
 */
package com.valtelin.sdk.core.score.view

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.core.login.adapter.AbsRecyclerAdapter
import com.valtelin.sdk.core.login.adapter.BaseAdapterHelper
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.core.score.RateStarData
import com.valtelin.sdk.core.view.BaseDialog
import com.valtelin.sdk.event.ScoreViewModel
import com.valtelin.sdk.popup2.ComplainHandler
import com.valtelin.sdk.popup2.PopupScoreManager
import com.valtelin.sdk.popup2.ScoreFlowHandler
import com.valtelin.sdk.popup2.StoreRateHandler

/**
 * dialogParams is nullable, so almost every read below goes through a safe-call chain and falls
 * back to an empty string, 0 or a default.
 */
class PopupScoreDialog(val activity: Activity, val dialogParams: ScoreViewModel?) :
    BaseDialog(activity), View.OnClickListener {
    private lateinit var ctReviewContainer: ConstraintLayout
    private lateinit var imgReviewMaterial: ImageView
    private var ivClose: ImageView? = null
    private var tvGameReviewTitle: TextView? = null
    private var tvGameReviewTip: TextView? = null
    private var tvGameReviewStarTip: TextView? = null
    private var rvRateStar: RecyclerView? = null
    private var llGameReviewButtonContainer: LinearLayout? = null
    private var btnCancelBtn: TextView? = null
    private var btnConfirmBtn: TextView? = null
    private var rateStarAdapter: RateStarAdapter? = null
    /**
     * Decides which handler confirm passes on; stays true until a star tap scores below the
     * threshold.
     */
    private var isSelectGoodScore = true
    /**
     * Holds the tapped star count as text, from "1" to "5"; it is sent with the score tracking
     * event and given to ComplainHandler.
     */
    private var scoreStar: String = "5"

    /**
     * Halves the configured size with integer division, so 28 becomes "g1_sp_14" and 27 becomes
     * "g1_sp_13". Callers resolve that name to a dimen resource and apply its pixel size with
     * COMPLEX_UNIT_PX.
     */
    private fun getFontDimenId(fontSize: Int): String {
        return "g1_sp_" + fontSize / 2
    }

    /**
     * A null goodScore gives 0, and a non-numeric one makes toInt throw, which is caught and also
     * gives 0. With a threshold of 0, every tap counts as a good score.
     */
    private fun getGoodScore(): Int {
        var goodScore = 0
        try {
            goodScore = dialogParams?.content?.goodScore?.toInt() ?: 0
        } catch (e: Exception) {
            //do nothing
        }
        return goodScore
    }

    /**
     * Applies the config in this order: background, both buttons, star row, close icon, then
     * texts. Color.parseColor throws on a null or malformed color; the exception goes up to
     * loadData, and every step after the failing one is skipped.
     */
    private fun initData() {
        // Only the exact value "color" picks a solid background; any other value, including null,
        // loads an image background.
        if (dialogParams?.uiConfig?.popupBgType == "color") {
            setPopupBgColor()
        } else {
            setPopupBgImage()
        }
        setConfirmBtnStyle()
        setCancelBtnStyle()

        setRateStarAdapter()

        // Only "light" selects the light close icon; every other theme value, including null, gets
        // the dark one.
        if (dialogParams?.uiConfig?.theme == "light") {
            ivClose?.setImageResource(
                ResourceUtils.getDrawableId(
                    context,
                    "r1_sdk_review_light_close"
                )
            )
        } else {
            ivClose?.setImageResource(
                ResourceUtils.getDrawableId(
                    context, "r1_sdk_review_dark_close"
                )
            )
        }
        // This is the title shown before a tap; showRateLayout or showComplaintsLayout replaces it
        // once a star is chosen.
        tvGameReviewTitle?.text = dialogParams?.showInfo?.rate_game ?: ""
        tvGameReviewTitle?.setTextColor(Color.parseColor(dialogParams?.uiConfig?.popupTitleColor))
        // A missing popupTitleFont becomes 0, which resolves the dimen name "g1_sp_0".
        tvGameReviewTitle?.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            context.resources.getDimensionPixelSize(
                ResourceUtils.getDimenId(
                    context,
                    getFontDimenId(dialogParams?.uiConfig?.popupTitleFont?.toInt() ?: 0)
                )
            ).toFloat()
        )
        tvGameReviewTitle?.typeface =
            if (dialogParams?.uiConfig?.popupTitleWeight == "bold") Typeface.defaultFromStyle(//加粗
                Typeface.BOLD
            ) else Typeface.defaultFromStyle(Typeface.NORMAL)

        tvGameReviewStarTip?.setTextColor(Color.parseColor(dialogParams?.uiConfig?.popupContentColor))
        tvGameReviewStarTip?.typeface =
            if (dialogParams?.uiConfig?.popupContentWeight == "bold") Typeface.defaultFromStyle(//加粗
                Typeface.BOLD
            ) else Typeface.defaultFromStyle(Typeface.NORMAL)
        tvGameReviewStarTip?.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            context.resources.getDimensionPixelSize(
                ResourceUtils.getDimenId(
                    context, getFontDimenId(dialogParams?.uiConfig?.popupContentFont?.toInt() ?: 0)
                )
            ).toFloat()
        )
        // The star hint stays visible only until the first tap, when both layout switches hide it.
        tvGameReviewStarTip?.visibility = View.VISIBLE
        tvGameReviewStarTip?.text = dialogParams?.showInfo?.tap_to_rate ?: ""
        // The secondary tip is styled here, before any tap, so it is ready when a layout switch
        // shows it; it uses the same content font, weight and color as the star hint.
        tvGameReviewTip?.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            context.resources.getDimensionPixelSize(
                ResourceUtils.getDimenId(
                    context, getFontDimenId(dialogParams?.uiConfig?.popupContentFont?.toInt() ?: 0)
                )
            ).toFloat()
        )
        tvGameReviewTip?.typeface =
            if (dialogParams?.uiConfig?.popupContentWeight == "bold") Typeface.defaultFromStyle(//加粗
                Typeface.BOLD
            ) else Typeface.defaultFromStyle(Typeface.NORMAL)
        tvGameReviewTip?.setTextColor(Color.parseColor(dialogParams?.uiConfig?.popupContentColor))
    }

    /**
     * Runs from init, before loadData. It configures the window, inflates the layout and finds
     * each view by its resource name through ResourceUtils.
     */
    private fun initView() {
        setBackgroundAlpha(0.8f)
        // Outside touches do not dismiss the dialog, so it closes only through the buttons, the
        // close icon or back.
        setCanceledOnTouchOutside(false)
        setHardwareAccelerated()

        val contentView = LayoutInflater.from(context)
            .inflate(
                ResourceUtils.getLayoutId(
                    context, "r1_sdk_popup_score_dialog_layout"
                ), null
            )
        setContentView(contentView)

        ctReviewContainer = contentView.findViewById<ConstraintLayout>(
            ResourceUtils.getResourceId(
                context, "ct_sdk_review_container"
            )
        )
        imgReviewMaterial = contentView.findViewById<ImageView>(
            ResourceUtils.getResourceId(
                context, "img_sdk_review_material"
            )
        )
        ivClose = contentView.findViewById(
            ResourceUtils.getResourceId(
                context, "iv_sdk_dialog_close"
            )
        )
        tvGameReviewTitle = contentView.findViewById(
            ResourceUtils.getResourceId(
                context, "tv_sdk_game_review_title"
            )
        )
        tvGameReviewTip = contentView.findViewById(
            ResourceUtils.getResourceId(
                context, "tv_sdk_game_review_tip"
            )
        )
        tvGameReviewStarTip = contentView.findViewById(
            ResourceUtils.getResourceId(
                context, "tv_sdk_game_review_star_tip"
            )
        )
        llGameReviewButtonContainer = contentView.findViewById(
            ResourceUtils.getResourceId(
                context, "ll_sdk_game_review_button_container"
            )
        )
        btnCancelBtn = contentView.findViewById(
            ResourceUtils.getResourceId(
                context, "btn_dialog_cancel"
            )
        )
        btnConfirmBtn = contentView.findViewById(
            ResourceUtils.getResourceId(
                context, "btn_dialog_confirm"
            )
        )

        rvRateStar = contentView.findViewById(
            ResourceUtils.getResourceId(
                context, "rv_sdk_game_review_star"
            )
        )
        // All three views share this listener; onClick tells them apart by reference identity.
        ivClose?.setOnClickListener(this)
        btnCancelBtn?.setOnClickListener(this)
        btnConfirmBtn?.setOnClickListener(this)
    }

    /**
     * In "color" mode the background is set right away. Otherwise Glide loads the image
     * asynchronously and sets it as the background only when it is ready, after initData has
     * returned. onLoadCleared does nothing, so the drawable stays in place.
     */
    private fun setCancelBtnStyle() {
        if (dialogParams?.uiConfig?.popupDefaultBtnBgType == "color") {
            btnCancelBtn?.setBackgroundColor(Color.parseColor(dialogParams?.uiConfig?.popupDefaultBtnBgColor))
        } else {
            // Glide.with(activity) ties the request to the activity's lifecycle.
            val requestManager = Glide.with(activity)
            requestManager.load(dialogParams?.uiConfig?.popupDefaultBtnBgImage)
                .into(object : CustomTarget<Drawable>() {
                    override fun onResourceReady(
                        resource: Drawable, transition: Transition<in Drawable>?
                    ) {
                        btnCancelBtn?.background = resource
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {

                    }
                })
        }
        btnCancelBtn?.setTextColor(Color.parseColor(dialogParams?.uiConfig?.popupDefaultBtnColor))
        btnCancelBtn?.typeface =
            if (dialogParams?.uiConfig?.popupDefaultBtnWeight == "bold") Typeface.defaultFromStyle(
                //加粗
                Typeface.BOLD
            ) else Typeface.defaultFromStyle(Typeface.BOLD)
        btnCancelBtn?.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            context.resources.getDimensionPixelSize(
                ResourceUtils.getDimenId(
                    context,
                    getFontDimenId(dialogParams?.uiConfig?.popupDefaultBtnFont?.toInt() ?: 0)
                )
            ).toFloat()
        )
    }

    /**
     * Mirrors setCancelBtnStyle but reads the popupPrimaryBtn* keys for the confirm button.
     */
    private fun setConfirmBtnStyle() {
        if (dialogParams?.uiConfig?.popupPrimaryBtnBgType == "color") {
            btnConfirmBtn?.setBackgroundColor(Color.parseColor(dialogParams?.uiConfig?.popupPrimaryBtnBgColor))
        } else {
            val requestManager = Glide.with(activity)
            requestManager.load(dialogParams?.uiConfig?.popupPrimaryBtnBgImage)
                .into(object : CustomTarget<Drawable>() {
                    override fun onResourceReady(
                        resource: Drawable, transition: Transition<in Drawable>?
                    ) {
                        btnConfirmBtn?.background = resource
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {

                    }
                })
        }
        btnConfirmBtn?.setTextColor(Color.parseColor(dialogParams?.uiConfig?.popupPrimaryBtnColor))
        btnConfirmBtn?.typeface =
            if (dialogParams?.uiConfig?.popupPrimaryBtnWeight == "bold") Typeface.defaultFromStyle(
                //加粗
                Typeface.BOLD
            ) else Typeface.defaultFromStyle(Typeface.BOLD)
        btnConfirmBtn?.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            context.resources.getDimensionPixelSize(
                ResourceUtils.getDimenId(
                    context,
                    getFontDimenId(dialogParams?.uiConfig?.popupPrimaryBtnFont?.toInt() ?: 0)
                )
            ).toFloat()
        )
    }

    /**
     * Sets the hardware-acceleration flag on the dialog's own window, where the value and the mask
     * are the same flag.
     */
    private fun setHardwareAccelerated() {
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )
    }

    /**
     * Color mode paints the container with popupBgColor, or "#e9e9e7" when none is set, and shows
     * the material image view on top. imageLoaderListener.loaded fires at once when there is no
     * image URL; otherwise it fires when Glide delivers the image.
     */
    private fun setPopupBgColor() {
        var popupBgColor = dialogParams?.uiConfig?.popupBgColor ?: "#e9e9e7"
        ctReviewContainer.setBackgroundColor(Color.parseColor(popupBgColor))
        imgReviewMaterial.visibility = View.VISIBLE
        if (dialogParams?.uiConfig?.popupBgImage.isNullOrEmpty()) {
            imageLoaderListener?.loaded()
        } else {
            Glide.with(context)
                .load(dialogParams?.uiConfig?.popupBgImage).into(object : CustomTarget<Drawable>() {
                    override fun onResourceReady(
                        resource: Drawable,
                        transition: Transition<in Drawable>?
                    ) {
                        // The listener is notified before the drawable is placed into the view.
                        imageLoaderListener?.loaded()
                        imgReviewMaterial.setImageDrawable(resource)
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                    }
                })
        }
    }

    /**
     * Image mode uses popupBgImage, or an empty string when it is null, as the whole container
     * background. Here loaded is called only from onResourceReady.
     */
    private fun setPopupBgImage() {
        Glide.with(activity)
            .load(dialogParams?.uiConfig?.popupBgImage ?: "")
            .into(object : CustomTarget<Drawable>() {
                override fun onResourceReady(
                    resource: Drawable, transition: Transition<in Drawable>?
                ) {
                    imageLoaderListener?.loaded()
                    ctReviewContainer.background = resource
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
        // The material view is hidden at once, without waiting for the background load.
        imgReviewMaterial.visibility = View.GONE
    }

    /**
     * Builds a horizontal row of star items that all start unrated, with the scored and unscored
     * image URLs taken from the config.
     */
    private fun setRateStarAdapter() {
        val scoredStarImage: String = dialogParams?.uiConfig?.scoredStarImage ?: ""
        val noScoredStarImage: String = dialogParams?.uiConfig?.noScoredStarImage ?: ""
        rateStarAdapter = RateStarAdapter(context, scoredStarImage, noScoredStarImage)
        // The row always has exactly five stars, matching the 1 to 5 score range.
        for (i in 0 until 5) {
            rateStarAdapter?.add(RateStarData(false))
        }
        rvRateStar?.adapter = rateStarAdapter
        rvRateStar?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        rateStarAdapter?.setOnItemClickListener(object : AbsRecyclerAdapter.OnItemClickListener {
            // Marks every item up to and including the tapped index as rated. For example, tapping
            // position 2 rates items 0, 1 and 2 and gives a rate of 3.
            override fun onItemClick(holder: RecyclerView.ViewHolder, view: View, position: Int) {
                // Guards against an empty list, so a tap with no data changes nothing.
                if ((rateStarAdapter?.data?.size ?: 0) <= 0) {
                    return
                }
                val length: Int = rateStarAdapter?.data?.size ?: 0
                for (i in 0 until length) {
                    rateStarAdapter?.data?.get(i)?.isRate = i <= position
                }
                val rate = position + 1
                // Example with goodScore "4": a rate of 4 or 5 shows the rating prompt and keeps
                // isSelectGoodScore true; a rate of 3 shows the complaint prompt and sets it
                // false.
                isSelectGoodScore = if (rate >= getGoodScore()) {
                    showRateLayout()
                    true
                } else {
                    //展示投诉界面
                    showComplaintsLayout()
                    false
                }
                // Rebinds every star so that onUpdate reloads each one's filled or empty image.
                rateStarAdapter?.notifyDataSetChanged()
                // Removing the listener makes only the first tap count, so the score and the
                // chosen layout cannot change afterwards.
                rateStarAdapter?.setOnItemClickListener(null)
                scoreStar = rate.toString()
                // Reports the chosen score under the "score" event.
                PopupScoreManager.trackScoreClick(dialogParams, "score", scoreStar)
            }

        })
    }

    /**
     * Switches to the complaint texts and shows the tip and the button row; confirm is labelled
     * with the suggestion text.
     */
    private fun showComplaintsLayout() {
        tvGameReviewStarTip?.visibility = View.GONE
        tvGameReviewTip?.visibility = View.VISIBLE
        llGameReviewButtonContainer?.visibility = View.VISIBLE
        tvGameReviewTitle?.text = dialogParams?.showInfo?.thanks_feedback ?: ""
        tvGameReviewTip?.text = dialogParams?.showInfo?.leave_opinion ?: ""
        btnCancelBtn?.text = dialogParams?.showInfo?.maybe_later ?: ""
        btnConfirmBtn?.text = dialogParams?.showInfo?.suggestion ?: ""
    }

    /**
     * Switches to the store-review texts; the same views change as in the complaint layout, but
     * confirm is labelled go_now.
     */
    private fun showRateLayout() {
        tvGameReviewStarTip?.visibility = View.GONE
        tvGameReviewTip?.visibility = View.VISIBLE
        llGameReviewButtonContainer?.visibility = View.VISIBLE
        tvGameReviewTitle?.text = dialogParams?.showInfo?.thanks_positive ?: ""
        tvGameReviewTip?.text = dialogParams?.showInfo?.leave_review ?: ""
        btnCancelBtn?.text = dialogParams?.showInfo?.maybe_later ?: ""
        btnConfirmBtn?.text = dialogParams?.showInfo?.go_now ?: ""
    }

    /**
     * Public entry point that must be called after construction, because init only builds the
     * views. Failures are logged, reported as a "score_log" failure with the exception message,
     * and printed.
     */
    fun loadData() {
        try {
            initData()
        } catch (e: Exception) {
            LogHelper.e(TAG, "initData error: ${e.message}")
            PopupScoreManager.trackFailure(dialogParams, "score_log", e.message ?: "")
            e.printStackTrace()
        }
    }

    /**
     * Notified when the background image is ready, or right away in color mode when there is no
     * image.
     */
    private var imageLoaderListener: ImageLoaderListener? = null

    /**
     * Receives the outcome through the confirm, cancel, close or back paths.
     */
    private var operationResultListener: OperationResultListener? = null

    fun setImageLoaderListener(listener: ImageLoaderListener?) {
        imageLoaderListener = listener
    }

    fun setOperationResultListener(listener: OperationResultListener?) {
        operationResultListener = listener
    }

    /**
     * Reports the cancel before the default back handling runs.
     */
    override fun onBackPressed() {
        operationResultListener?.onCancel()
        super.onBackPressed()
    }

    /**
     * The "display" event is tracked before the dialog is actually shown.
     */
    override fun show() {
        PopupScoreManager.trackScoreClick(dialogParams, "display")
        super.show()
    }

    /**
     * Every click first goes to the data monitor. Confirm dismisses the dialog and passes a
     * StoreRateHandler for a good score, or a ComplainHandler carrying the star count otherwise.
     * Cancel and close both dismiss, call onCancel and track a "close" event.
     */
    override fun onClick(v: View) {
        RiverDataMonitor.getInstance().trackViewClick(this, v)
        if (v === btnConfirmBtn) {
            dismiss()
            operationResultListener?.onConfirm(if (isSelectGoodScore) StoreRateHandler() else ComplainHandler(scoreStar))

        } else if (v === btnCancelBtn || v === ivClose) {
            dismiss()
            operationResultListener?.onCancel()
            PopupScoreManager.trackScoreClick(dialogParams, "close")
        }
    }

    /**
     * Binds each star item. It loads the scored or unscored image URL depending on isRate, and
     * falls back to a bundled drawable when the load fails.
     */
    class RateStarAdapter(
        val context: Context,
        private val scoredStarUrl: String?,
        private val noScoredStarUrl: String?
    ) : AbsRecyclerAdapter<RateStarData>(context) {
        override fun getLayoutResId(item: RateStarData): Int {
            return ResourceUtils.getLayoutId(
                context,
                "r1_sdk_item_review_star"
            )
        }

        /**
         * When the star image view cannot be found in the item, the item is left unbound.
         */
        override fun onUpdate(helper: BaseAdapterHelper?, item: RateStarData?, position: Int) {
            val rateStarImage = helper?.getView(
                ResourceUtils.getResourceId(
                    context,
                    "img_review_star"
                )
            ) as ImageView?
            if (rateStarImage == null) {
                return
            }
            if (item?.isRate == true) {
                val starDrawable: Int = ResourceUtils.getDrawableId(context, "r1_sdk_review_rate_star")
                Glide.with(context).load(scoredStarUrl)
                    .apply(RequestOptions().error(starDrawable)).into(
                        rateStarImage
                    )
            } else {
                val nostarDrawable: Int = ResourceUtils.getDrawableId(context, "r1_sdk_review_no_rate_star")
                Glide.with(context).load(noScoredStarUrl)
                    .apply(RequestOptions().error(nostarDrawable)).into(
                        rateStarImage
                    )
            }
        }

    }

    /**
     * onConfirm receives the flow handler chosen by the score; onCancel covers cancel, the close
     * icon and back.
     */
    interface OperationResultListener {
        fun onConfirm(handler: ScoreFlowHandler)
        fun onCancel()
    }

    /**
     * Single callback that signals the popup background is ready.
     */
    interface ImageLoaderListener {
        fun loaded()
    }

    companion object {
        const val TAG: String = "PopupScoreDialog"
    }

    /**
     * Kotlin runs property initializers and init blocks in the order they appear. Placing this
     * block last means fields such as ivClose get their null initializers before initView binds
     * them. If it were moved above them, those later initializers would run afterwards and
     * overwrite the bound views.
     */
    init {
        initView()
    }
}
