package com.valtelin.sdk.iap

import android.app.Activity
import com.valtelin.sdk.account.GlobalJSPresenter
import com.valtelin.sdk.core.popup.TriggerPopupInfo
import com.valtelin.sdk.floatpopup.GlobalBasePopupManager

/**
 * Activity 参数策略上下文。
 */
data class IAPActivityStrategyContext(
    val activity: Activity?,
    val presenter: GlobalJSPresenter,
    val triggerPopupInfo: TriggerPopupInfo?,
    val popupMgr: GlobalBasePopupManager?,
    val buildErrorResponse: (statusCode: Int, message: String) -> String,
    val callbackToJS: (callbackId: String, module: String, responseJson: String) -> Unit,
    /** 是否从浮层恢复执行。 */
    val isResumedFromFloat: Boolean = false
)
