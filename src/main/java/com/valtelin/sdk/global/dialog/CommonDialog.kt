/*
 * Shows a modal confirm/cancel dialog built from an inflated layout whose views are looked up by
 * resource name through ResourceUtils. The chained setters only record values into one
 * DialogParams instance, and nothing reaches the views until show() runs. show() first lets the
 * base dialog create itself, which runs onCreate and binds the lateinit views. It then fills in
 * defaults for unset values and copies every setting onto the views. Settings changed after show()
 * take effect only on the next call to show().
 */
package com.valtelin.sdk.global.dialog

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.core.view.BaseDialog

/**
 * The theme defaults to the style named g1_common_dialog_style, resolved at construction time from
 * the same context the dialog uses.
 */
class CommonDialog(
    private val contextDialog: Context,
    themeResId: Int = ResourceUtils.getStyleId(contextDialog, "g1_common_dialog_style")
) : BaseDialog(contextDialog, themeResId) {
    /**
     * The lateinit view fields are bound only in initView; reading them before the dialog has been
     * created throws UninitializedPropertyAccessException.
     */
    private lateinit var mIconView: ImageView
    private lateinit var mCloseView: ImageView
    private lateinit var mTitleText: TextView
    private lateinit var mContentText: TextView
    private lateinit var mConfirmBtn: Button
    private lateinit var mCancelBtn: Button
    /**
     * Container that receives a caller-supplied view; show() casts it to ViewGroup, so the layout
     * must declare a ViewGroup under this id.
     */
    private lateinit var mCustomView: View
    /**
     * Holds the standard title and message area, which is hidden when a custom view is supplied.
     */
    private lateinit var mContentLayout: View

    /**
     * Resource name, not a value; show() resolves it to pixels as the message's top margin when an
     * icon is shown.
     */
    private val DIALOG_CONTENT_MARGIN_TOP = "g1_dp_20"
    private val DIALOG_CONTENT_DEFAULT_SIZE = "g1_sp_12"
    /**
     * Single store for all configuration, written by the setters and read only in show().
     */
    private var mDialogParams: DialogParams = DialogParams()

    /**
     * Every id is looked up by name at runtime, so a renamed layout id turns into a failed lookup
     * rather than a compile error.
     */
    private fun initView() {
        val view = View.inflate(
                contextDialog,
                ResourceUtils.getLayoutId(contextDialog, "g1_sdk_dialog_common_layout"),
                null
        )
        setContentView(view)
        // The dialog can't be dismissed by back press or outside touch, so only the close icon or
        // the caller's button listeners can end it.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        mIconView = view.findViewById<ImageView>(ResourceUtils.getResourceId(contextDialog, "iv_sdk_dialog_icon"))
        mCloseView = view.findViewById<ImageView>(ResourceUtils.getResourceId(contextDialog, "iv_sdk_dialog_close"))
        mTitleText = view.findViewById<TextView>(ResourceUtils.getResourceId(contextDialog, "tv_sdk_dialog_title"))
        mContentText = view.findViewById<TextView>(ResourceUtils.getResourceId(contextDialog, "tv_sdk_dialog_content"))
        mContentLayout = view.findViewById<View>(ResourceUtils.getResourceId(contextDialog, "ll_sdk_dialog_content"))
        mConfirmBtn = view.findViewById<Button>(ResourceUtils.getResourceId(contextDialog, "btn_dialog_confirm"))
        mCancelBtn = view.findViewById<Button>(ResourceUtils.getResourceId(contextDialog, "btn_dialog_cancel"))
        mCustomView = view.findViewById<View>(ResourceUtils.getResourceId(contextDialog, "layout_sdk_custom_view"))
    }

    /**
     * Android's Dialog.show() runs onCreate before first display, which is what makes the views
     * ready when show() reads them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
    }

    /**
     * 设置提示文字
     *
     * @param tipsContent 提示文字
     */
    fun setBottomTipsContent(tipsContent: String) = apply {
        // Like every setter below, this returns the dialog itself through apply so calls can be
        // chained before show().
        this.mDialogParams.setBottomTipsContent(tipsContent)
    }

    /**
     * 设置按钮类型
     *
     * @param buttonStyle 按钮类型
     */

    fun setButtonStyle(buttonStyle: DialogParams.ButtonStyle) = apply {
        this.mDialogParams.setButtonStyle(buttonStyle)
    }

    /**
     * 设置取消按钮文字
     *
     * @param content 取消按钮文字
     */
    fun setCancelContent(content: String) = apply {
        this.mDialogParams.setCancelContent(content)
    }

    /**
     * 设置取消按钮点击事件监听器
     *
     * @param listener 取消按钮点击事件监听器
     */
    fun setCancelListener(listener: DialogParams.CancelListener) = apply {
        this.mDialogParams.setCancelListener(listener)
    }

    /**
     * 设置关闭按钮点击事件监听器
     *
     * @param listener 关闭按钮点击事件监听器
     */
    fun setCloseListener(listener: DialogParams.CloseListener) = apply {
        this.mDialogParams.setCloseListener(listener)
    }

    /**
     * 设置确定按钮是否可点击
     *
     * @param isClickable 确定按钮是否可点击
     */
    fun setConfirmBtnClickable(isClickable: Boolean) = apply {
        // When false, show() sets the confirm button unclickable after attaching its listener, so
        // taps do not reach onConfirm.
        this.mDialogParams.setConfirmBtnClickable(isClickable)
    }

    /**
     * 设置确定按钮文字
     *
     * @param content 确定按钮文字
     */
    fun setConfirmContent(content: String) = apply {
        this.mDialogParams.setConfirmContent(content)
    }

    /**
     * 设置确定按钮点击事件监听器
     *
     * @param listener 确定按钮点击事件监听器
     */
    fun setConfirmListener(listener: DialogParams.ConfirmListener) = apply {
        this.mDialogParams.setConfirmListener(listener)
    }

    /**
     * 设置自定义View
     *
     * @param view 自定义View
     */
    fun setCustomContentView(view: View) = apply {
        // The view is added into the custom container by show(), and it must not already have a
        // parent, since ViewGroup.addView rejects a view that has one.
        this.mDialogParams.setCustomContentView(view)
    }

    /**
     * 设置弹框内容文字的高亮字符串
     *
     * @param highLightText 弹框内容文字的高亮字符串
     */
    fun setHighLightText(highLightText: String) = apply {
        // Only the first occurrence inside the message content is coloured, and an empty string
        // disables highlighting.
        this.mDialogParams.setHighLightText(highLightText)
    }

    /**
     * 设置弹框图标（drawable）
     *
     * @param iconDrawable 弹框图标（drawable）
     */

    fun setIconDrawable(iconDrawable: Drawable) = apply {
        this.mDialogParams.setIconDrawable(iconDrawable)
    }

    /**
     * 设置弹框图标（id）
     *
     * @param iconResId 弹框图标（id）
     */

    fun setIconResId(iconResId: Int) = apply {
        // If a drawable is also set, show() applies it after this id, so the drawable is what
        // appears.
        this.mDialogParams.setIconResId(iconResId)
    }

    /**
     * 设置Label文本内容
     *
     * @param labelContent Label文本内容
     */
    fun setLabelContent(labelContent: String) = apply {
        this.mDialogParams.setLabelContent(labelContent)
    }

    /**
     * 设置弹框内容文字颜色
     *
     * @param color 弹框内容文字颜色
     */
    fun setMessageColor(color: Int) = apply {
        // A value of 0 is treated as unset, and show() replaces it with the configured text
        // colour.
        this.mDialogParams.setMessageColor(color)
    }

    /**
     * 设置弹框内容的文字
     *
     * @param message 弹框内容的文字
     */
    fun setMessageContent(message: String) = apply {
        this.mDialogParams.setMessageContent(message)
    }

    /**
     * 设置弹框内容文字对齐方式
     *
     * @param textGravity 弹框内容文字对齐方式
     */
    fun setMessageGravity(textGravity: DialogParams.TextGravity) = apply {
        this.mDialogParams.setTextGravity(textGravity)
    }

    /**
     * 设置弹窗内容文本行距
     *
     * @param lineSpacing 弹窗内容文本行距
     */
    fun setMessageLineSpacing(lineSpacing: Float) = apply {
        this.mDialogParams.setLineSpacing(lineSpacing)
    }

    /***
     * 设置弹框内容文字字号
     *
     * @param size 弹框内容文字字号
     */

    fun setMessageSize(size: Float) = apply {
        // The size is applied in pixels (COMPLEX_UNIT_PX), and any value below 1 is replaced by
        // the g1_sp_12 dimension.
        this.mDialogParams.setMessageSize(size)
    }

    /**
     * 设置是否显示关闭按钮
     *
     * @param isShow 是否显示关闭按钮
     */

    fun setShowCloseBtn(isShow: Boolean) = apply {
        this.mDialogParams.setShowCloseBtn(isShow)
    }

    /**
     * 设置弹框标题文字是否加粗
     *
     * @param isBold 弹框标题文字是否加粗
     */

    fun setTitleBold(isBold: Boolean) = apply {
        this.mDialogParams.setTitleBold(isBold)
    }

    /**
     * 设置弹框标题文字颜色
     *
     * @param color 弹框标题文字颜色
     */

    fun setTitleColor(color: Int) = apply {
        this.mDialogParams.setTitleColor(color)
    }

    /**
     * 设置弹框标题的文字
     *
     * @param content 弹框标题的文字
     */

    fun setTitleContent(content: String) = apply {
        this.mDialogParams.setTitleContent(content)
    }

    /**
     * All configuration errors are swallowed by the catch below, so a failure partway leaves the
     * dialog visible with only the steps before it applied.
     */
    override fun show() {
        try {
            // Called first so onCreate has bound the views before any of them is touched.
            super.show()
            // A colour of 0 counts as unset, so a caller who passes 0 explicitly also gets the
            // default colour.
            if (mDialogParams.getTitleColorValue() == 0) {
                mDialogParams.setTitleColor(
                        contextDialog.resources.getColor(
                                ResourceUtils.getColorId(
                                        contextDialog,
                                        "g1_sdk_text_color_config"
                                )
                        )
                )
            }
            if (mDialogParams.getMessageColorValue() == 0) {
                mDialogParams.setMessageColor(
                        contextDialog.resources.getColor(
                                ResourceUtils.getColorId(
                                        contextDialog,
                                        "g1_sdk_text_color_config"
                                )
                        )
                )
            }
            // getDimension returns pixels already scaled for density, which matches the
            // COMPLEX_UNIT_PX used when the size is applied below.
            if (mDialogParams.getMessageSizeValue() < 1) {
                mDialogParams.setMessageSize(
                        contextDialog.resources.getDimension(
                                ResourceUtils.getDimenId(
                                        contextDialog,
                                        DIALOG_CONTENT_DEFAULT_SIZE
                                )
                        )
                )
            }
            // Default button labels are written back into the params, so the checks further down
            // always find text unless the resource string itself is empty.
            if (TextUtils.isEmpty (mDialogParams.getConfirmContentValue())) {
                mDialogParams.setConfirmContent(
                        ResourceUtils.getString(
                                contextDialog,
                                "r1_sdk_confirm"
                        )
                )
            }
            if (TextUtils.isEmpty (mDialogParams.getCancelContentValue())) {
                mDialogParams.setCancelContent(
                        ResourceUtils.getString(
                                contextDialog,
                                "g1_sdk_cancel_text"
                        )
                )
            }
            // The icon view is made visible only here and is never hidden again by show().
            if (mDialogParams.getIconResIdValue() != 0 || mDialogParams.getIconDrawableValue() != null) {
                if (mDialogParams.getIconResIdValue() != 0) {
                    mIconView.setImageResource(mDialogParams.getIconResIdValue())
                }
                // Runs after setImageResource, so when both are set the drawable replaces the
                // resource image.
                if (mDialogParams.getIconDrawableValue() != null) {
                    mIconView.setImageDrawable(mDialogParams.getIconDrawableValue())
                }
                mIconView.visibility = View.VISIBLE
                // The content text sits in a FrameLayout (ll_sdk_dialog_content in the layout).
                val params = mContentText.layoutParams as FrameLayout.LayoutParams
                // Pushes the message down by the g1_dp_20 dimension so it clears the icon; the
                // cast above throws if the parent layout changes type.
                params.topMargin = contextDialog.resources.getDimension(
                        ResourceUtils.getDimenId(
                                contextDialog,
                                DIALOG_CONTENT_MARGIN_TOP
                        )
                ).toInt()
                mContentText.layoutParams = params
            }

            // If the flag is false, the close icon keeps whatever visibility the layout gives it.
            if (mDialogParams.getIsShowCloseBtnValue()) {
                mCloseView.visibility = View.VISIBLE
                mCloseView.setOnClickListener {
                    // Dismisses before notifying, so onClose runs with the dialog already closing.
                    this.dismiss()
                    if (mDialogParams.getCloseListenerValue() != null) {
                        mDialogParams.getCloseListenerValue()!!.onClose()
                    }
                }
            }
            mTitleText.text = mDialogParams.getTitleContentValue()
            // An empty or null title collapses the view instead of leaving a blank line.
            mTitleText.visibility =
                    if (TextUtils.isEmpty(mDialogParams.getTitleContentValue())) View.GONE else View.VISIBLE
            mTitleText.setTextColor(mDialogParams.getTitleColorValue())
            // Bold is only ever turned on; setting false does not reset a typeface left bold by an
            // earlier show().
            if (mDialogParams.getIsTitleBoldValue()) {
                mTitleText.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }
            // The first occurrence of the highlight string in the message is drawn in the main color.
            val message = SpannableString(mDialogParams.getMessageContentValue())
            // indexOf returns 0 for an empty string, which is why emptiness is checked separately
            // below. For message "Pay 10 coins" with highlight "10", the start is 4 and the span
            // covers 4 to 6.
            val highLightStart = message.indexOf(mDialogParams.getHighLightTextValue())
            if (mDialogParams.getHighLightTextValue().isNotEmpty() && highLightStart >= 0) {
                message.setSpan(
                        ForegroundColorSpan(contextDialog.resources.getColor(ResourceUtils.getColorId(contextDialog, "g1_sdk_main_color"))),
                        highLightStart,
                        highLightStart + mDialogParams.getHighLightTextValue().length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            mContentText.text = message
            mContentText.visibility =
                    if (TextUtils.isEmpty(mDialogParams.getMessageContentValue())) View.GONE else View.VISIBLE
            mContentText.setTextColor(mDialogParams.getMessageColorValue())
            // Interprets the stored size as raw pixels, both for the default dimension and for
            // values from setMessageSize.
            mContentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDialogParams.getMessageSizeValue().toFloat())
            // Zero means unset; otherwise the value is extra spacing added to the normal line
            // height, with the multiplier left at 1.
            if (mDialogParams.getLineSpacingValue() != 0f) {
                mContentText.setLineSpacing(mDialogParams.getLineSpacingValue(), 1f)
            }

            // A gravity value matching none of these branches leaves the layout's own gravity
            // unchanged.
            if (mDialogParams.getTextGravityValue() == DialogParams.TextGravity.CENTER) {
                mContentText.gravity = Gravity.CENTER
            } else if (mDialogParams.getTextGravityValue() == DialogParams.TextGravity.START) {
                mContentText.gravity = Gravity.START
            } else if (mDialogParams.getTextGravityValue() == DialogParams.TextGravity.END) {
                mContentText.gravity = Gravity.END
            }

            if (!TextUtils.isEmpty(mDialogParams.getConfirmContentValue())) {
                mConfirmBtn.text = mDialogParams.getConfirmContentValue()
            }
            // The confirm handler does not dismiss the dialog; the listener must call dismiss
            // itself if it wants the dialog closed.
            mConfirmBtn.setOnClickListener {
                if (mDialogParams.getConfirmListenerValue() != null) {
                    mDialogParams.getConfirmListenerValue()!!.onConfirm()
                }
            }
            // Set after the listener, which makes the button clickable again.
            mConfirmBtn.isClickable = mDialogParams.getIsConfirmBtnClickableValue()

            if (!TextUtils.isEmpty(mDialogParams.getCancelContentValue())) {
                mCancelBtn.text = mDialogParams.getCancelContentValue()
            }
            // As with confirm, the cancel handler does not dismiss the dialog.
            mCancelBtn.setOnClickListener {
                if (mDialogParams.getCancelListenerValue() != null) {
                    mDialogParams.getCancelListenerValue()!!.onCancel()
                }
            }

            // Any style other than BOTH or ONLY_CONFIRM falls through to the else branch, which
            // shows only the cancel button.
            if (mDialogParams.getButtonStyleValue() == DialogParams.ButtonStyle.BOTH) {
                mConfirmBtn.visibility = View.VISIBLE
                mCancelBtn.visibility = View.VISIBLE
            } else if (mDialogParams.getButtonStyleValue() == DialogParams.ButtonStyle.ONLY_CONFIRM) {
                mConfirmBtn.visibility = View.VISIBLE
                mCancelBtn.visibility = View.GONE
            } else {
                mConfirmBtn.visibility = View.GONE
                mCancelBtn.visibility = View.VISIBLE
            }
            // A custom view takes the place of the standard title and message area rather than
            // appearing beside it.
            if (mDialogParams.getCustomContentViewValue() != null) {
                mContentLayout.visibility = View.GONE
                // Clearing the container first means a repeated show() holds only the current
                // custom view instead of adding a duplicate.
                mCustomView.visibility = View.VISIBLE
                (mCustomView as ViewGroup).removeAllViews()
                (mCustomView as ViewGroup).addView(mDialogParams.getCustomContentViewValue())
            }
        } catch (e: Exception) {
            // Exceptions are only printed, so callers get no signal that configuration failed.
            e.printStackTrace()
        }
    }
}
