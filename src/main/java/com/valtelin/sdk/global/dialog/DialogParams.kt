/*
 * Holds the settings for one dialog: title, icon, message text and styling, an optional custom
 * content view, button labels and layout, and click callbacks. Every property is private and
 * mutable, so callers chain the set methods, each of which returns the same instance through
 * apply, and read values back through the matching get...Value methods. The nested enums and
 * listener interfaces define the allowed button layouts, text alignments and the callbacks.
 */
package com.valtelin.sdk.global.dialog

import android.graphics.drawable.Drawable
import android.view.View

/**
 * Because this is a data class, equals, hashCode, toString and copy cover every constructor
 * property, including the Drawable, the View and the listeners. A setter call therefore changes
 * the hash code, so an instance should not be mutated while it sits in a hash-based collection.
 * copy is shallow: the copy shares the same Drawable, View and listener objects.
 */
data class DialogParams(
    private var titleColor: Int = 0,
    private var iconResId: Int = 0,
    private var iconDrawable: Drawable? = null,
    private var titleContent: String = "",
    private var titleBold: Boolean = false,
    private var messageContent: String = "",
    private var lineSpacing: Float = 0f,
    private var messageColor: Int = 0,
    private var messageSize: Float = 0f,
    private var textGravity: TextGravity = TextGravity.CENTER,
    private var highLightText: String = "",
    private var customContentView: View? = null,

    private var labelContent: String = "",
    private var confirmContent: String = "",
    private var cancelContent: String = "",
    private var bottomTipsContent: String = "",
    private var buttonStyle: ButtonStyle = ButtonStyle.BOTH,

    private var confirmListener: ConfirmListener? = null,
    private var cancelListener: CancelListener? = null,
    private var closeListener: CloseListener? = null,

    private var showCloseBtn: Boolean = false,
    private var confirmBtnClickable: Boolean = true
) {
    /** Setters return this object for chaining; getters read the stored value. */
    fun setTitleColor(titleColor: Int) = apply { this.titleColor = titleColor }
    /**
     * Getters add a Value suffix, and boolean getters also an Is prefix, such as
     * getIsTitleBoldValue.
     */
    fun getTitleColorValue(): Int = titleColor
    fun setIconResId(iconResId: Int) = apply { this.iconResId = iconResId }
    fun getIconResIdValue(): Int = iconResId
    fun setIconDrawable(iconDrawable: Drawable?) = apply { this.iconDrawable = iconDrawable }
    fun getIconDrawableValue(): Drawable? = iconDrawable
    fun setTitleContent(titleContent: String) = apply { this.titleContent = titleContent }
    fun getTitleContentValue(): String = titleContent
    fun setTitleBold(titleBold: Boolean) = apply { this.titleBold = titleBold }
    fun getIsTitleBoldValue(): Boolean = titleBold
    fun setMessageContent(messageContent: String) = apply { this.messageContent = messageContent }
    fun getMessageContentValue(): String = messageContent
    fun setLineSpacing(lineSpacing: Float) = apply { this.lineSpacing = lineSpacing }
    fun getLineSpacingValue(): Float = lineSpacing
    fun setMessageColor(messageColor: Int) = apply { this.messageColor = messageColor }
    fun getMessageColorValue(): Int = messageColor
    fun setMessageSize(messageSize: Float) = apply { this.messageSize = messageSize }
    fun getMessageSizeValue(): Float = messageSize
    fun setTextGravity(textGravity: TextGravity) = apply { this.textGravity = textGravity }
    fun getTextGravityValue(): TextGravity = textGravity
    fun setHighLightText(highLightText: String) = apply { this.highLightText = highLightText }
    fun getHighLightTextValue(): String = highLightText
    fun setCustomContentView(customContentView: View?) = apply { this.customContentView = customContentView }
    fun getCustomContentViewValue(): View? = customContentView
    fun setLabelContent(labelContent: String) = apply { this.labelContent = labelContent }
    fun setConfirmContent(confirmContent: String) = apply { this.confirmContent = confirmContent }
    fun getConfirmContentValue(): String = confirmContent
    fun setCancelContent(cancelContent: String) = apply { this.cancelContent = cancelContent }
    fun getCancelContentValue(): String = cancelContent
    fun setBottomTipsContent(bottomTipsContent: String) = apply { this.bottomTipsContent = bottomTipsContent }
    fun setButtonStyle(buttonStyle: ButtonStyle) = apply { this.buttonStyle = buttonStyle }
    fun getButtonStyleValue(): ButtonStyle = buttonStyle
    fun setConfirmListener(confirmListener: ConfirmListener?) = apply { this.confirmListener = confirmListener }
    fun getConfirmListenerValue(): ConfirmListener? = confirmListener
    fun setCancelListener(cancelListener: CancelListener?) = apply { this.cancelListener = cancelListener }
    fun getCancelListenerValue(): CancelListener? = cancelListener
    fun setCloseListener(closeListener: CloseListener?) = apply { this.closeListener = closeListener }
    fun getCloseListenerValue(): CloseListener? = closeListener
    fun setShowCloseBtn(showCloseBtn: Boolean) = apply { this.showCloseBtn = showCloseBtn }
    fun getIsShowCloseBtnValue(): Boolean = showCloseBtn
    fun setConfirmBtnClickable(confirmBtnClickable: Boolean) = apply { this.confirmBtnClickable = confirmBtnClickable }
    fun getIsConfirmBtnClickableValue(): Boolean = confirmBtnClickable


    enum class ButtonStyle {
        BOTH,                    // 显示确定和取消按钮
        ONLY_CONFIRM,         // 仅确定按钮
        ONLY_CANCEL               // 仅取消按钮
    }

    /**
     * The alignment of the message text, defaulting to CENTER.
     */
    enum class TextGravity {
        START,
        CENTER,
        END
    }

    /**
     * These are declared with plain interface rather than fun interface. Kotlin callers must
     * therefore pass an object expression such as object : ConfirmListener { override fun
     * onConfirm() {} } instead of a lambda.
     */
    interface ConfirmListener {
        fun onConfirm()
    }

    interface CancelListener {
        fun onCancel()
    }

    interface CloseListener {
        fun onClose()
    }
}
