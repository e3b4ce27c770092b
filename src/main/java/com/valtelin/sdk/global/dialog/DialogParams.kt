package com.valtelin.sdk.global.dialog

import android.graphics.drawable.Drawable
import android.view.View

/**
 * Data-class equality and hashCode cover every var, including views, drawables and listeners, so
 * changing a field changes the hash; don't mutate one held in a hash-based collection.
 */
data class DialogParams(
    var titleColor: Int = 0,
    var iconResId: Int = 0,
    var iconDrawable: Drawable? = null,
    var titleContent: String = "",
    var titleBold: Boolean = false,
    var messageContent: String = "",
    var lineSpacing: Float = 0f,
    var messageColor: Int = 0,
    var messageSize: Float = 0f,
    var textGravity: TextGravity = TextGravity.CENTER,
    var highLightText: String = "",
    var customContentView: View? = null,

    var labelContent: String = "",
    var confirmContent: String = "",
    var cancelContent: String = "",
    var bottomTipsContent: String = "",
    var buttonStyle: ButtonStyle = ButtonStyle.BOTH,

    var confirmListener: ConfirmListener? = null,
    var cancelListener: CancelListener? = null,
    var closeListener: CloseListener? = null,

    var showCloseBtn: Boolean = false,
    var confirmBtnClickable: Boolean = true
) {

    enum class ButtonStyle {
        BOTH,                    // 显示确定和取消按钮
        ONLY_CONFIRM,         // 仅确定按钮
        ONLY_CANCEL               // 仅取消按钮
    }

    enum class TextGravity {
        START,
        CENTER,
        END
    }

    /**
     * Plain interfaces, not fun interfaces, so Kotlin callers must pass an object expression
     * rather than a lambda.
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
